// Stand-in for ShareSDK: a share platform; a share reports its outcome to the platform's listener.
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A share needs the platform's client app: when it is installed the share completes
 * (onComplete), otherwise it fails (onError). The outcome arrives on the main looper.
 */
public abstract class Platform {

    static final int ACTION_SHARE = 9;

    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(String clientPackage) {
        this.clientPackage = clientPackage;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final boolean installed = isClientInstalled();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (installed) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_SHARE, clientNotExist());
                }
            }
        });
    }

    /** The error a share reports when the client app is missing. */
    protected Throwable clientNotExist() {
        return new Throwable(getClass().getSimpleName() + " client is not installed");
    }

    private boolean isClientInstalled() {
        // ShareSDK is handed no Context, so the running application's is used.
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            return false;
        }
        try {
            application.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class ShareParams {

        private int shareType;
        private String text;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
