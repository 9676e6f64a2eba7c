package com.dalralia.plug.api;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalralia.plug.ipc.IpcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J90: the host binds the plugin's service, sends the account and hears the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginIpcTest {

    @Test
    public void accountIsSentToTheConnectedPluginAndRefusedOnceUnbound() {
        final List<String> events = new ArrayList<>();
        // The plugin process side: answers an account request (300) with its uid
        Messenger plugin = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add("plugin got " + msg.what);
                if (msg.what == 300) {
                    Message reply = Message.obtain(null, 300);
                    Bundle data = new Bundle();
                    data.putString("KEY_UID", msg.getData().getString("KEY_UID"));
                    reply.setData(data);
                    try {
                        msg.replyTo.send(reply);
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.hzay.market", "PluginService"), plugin.getBinder());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PluginManager.UpdateCheckListener account = new PluginManager.UpdateCheckListener() {
            @Override public void onSuccess() { events.add("account bound"); }
            @Override public void onFailure() { events.add("account failed"); }
        };
        final IpcManager[] ipc = new IpcManager[1];
        ipc[0] = PluginManager.bindAccelerateService(activity, new PluginManager.AccelerateListener() {
            @Override
            public void onFinished(boolean isPluginRunning) {
                events.add("running " + isPluginRunning);
                PluginManager.sendLoginMessage("u1", "u1", "palmplay", ipc[0], account);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("running true", "plugin got 1", "plugin got 300", "account bound"), events);

        events.clear();
        PluginManager.startPluginMain(activity, ipc[0]);
        PluginManager.sendLoginMessage("u1", "u1", "palmplay", ipc[0], account);
        assertEquals(Arrays.asList("account failed"), events);
    }
}
