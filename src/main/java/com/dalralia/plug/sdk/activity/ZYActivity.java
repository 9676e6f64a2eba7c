/*
 * Host activity that names its shortcut "Ebook", logs when the plugin is ready, and relays a
 * result for request code 500. For that code it copies uid, token and platform from the returned
 * intent into its own result and then finishes.
 */
package com.dalralia.plug.sdk.activity;

import android.content.Intent;

import com.telnovel.util.log.LogUtils;
import com.dalralia.plug.activity.ZYAbsActivity;

public class ZYActivity extends ZYAbsActivity {

    @Override
    protected final ShortcutNameProvider getShortcutProvider() {
        return new ShortcutNameProvider() {

            @Override
            public String getShortcutName() {
                return "Ebook";
            }
        };
    }

    @Override
    protected final void onPluginReady() {
        super.onPluginReady();
        LogUtils.e("iread", "onAccountAuthorize");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass alone. For 500 the activity closes
        // whether or not the result is OK, and on RESULT_OK the data intent must not be null.
        if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                String uid = data.getStringExtra("uid");
                String token = data.getStringExtra("token");
                String platform = data.getStringExtra("platform");
                intent.putExtra("uid", uid);
                intent.putExtra("token", token);
                intent.putExtra("platform", platform);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }
        }
    }

}
