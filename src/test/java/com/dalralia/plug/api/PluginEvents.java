package com.dalralia.plug.api;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records what the plugin framework reports to its host, in order. */
class PluginEvents implements PluginManager.InstallCallback, PluginManager.InstallListener {
    final List<String> events = new CopyOnWriteArrayList<>();

    @Override public void onNoPluginFile() { events.add("noPluginFile"); }
    @Override public void onInstallError(int errorCode, String errorMessage) { events.add("installError " + errorCode + " " + errorMessage); }
    @Override public void onInstallFinished(boolean isInstallSuccess) { events.add("installFinished " + isInstallSuccess); }
    @Override public void onStart() { events.add("checkStart"); }
    @Override public void onError(int newVersion) { events.add("hasUpdate " + newVersion); }
    @Override public void onProgress(long total, long current) { events.add("progress " + current + "/" + total); }
    @Override public void onMessage(String message) { events.add("message " + message); }
    @Override public void onFinish() { events.add("noUpdate"); }
    @Override public void onCancel() { events.add("downloadStart"); }
    @Override public void onRetry() { events.add("downloaded"); }

    /** Runs the main looper until the load has released its flag and the condition holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (PluginManager.pluginBlocked || !done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
