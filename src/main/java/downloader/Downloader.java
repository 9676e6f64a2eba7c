package downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import http.DownloadError;
import http.DownloadListener;
import http.HttpClient;
import request.DownloadRequest;

/**
 * Fetches a file on its own thread into "<key>.tmp" and renames it to key when complete, so a
 * broken transfer never leaves a partial file under key. Listener calls go to the main thread.
 */
public class Downloader {
    private final HttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Downloader(HttpClient client) {
        this.client = client;
    }

    public DownloadRequest createRequest(String key, String url) {
        return new DownloadRequest(key, url);
    }

    public void download(String key, String url, final DownloadListener listener) {
        final DownloadRequest request = createRequest(key, url);
        new Thread("thread-plugin-download") {
            @Override
            public void run() {
                transfer(request, listener);
            }
        }.start();
    }

    private void transfer(DownloadRequest request, final DownloadListener listener) {
        File target = new File(request.key);
        File temp = new File(request.key + ".tmp");
        HttpURLConnection conn = null;
        try {
            request.prepare();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
            conn = client.open(request);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadError("HTTP " + code + " for " + request.url);
            }
            final long total = conn.getContentLengthLong();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long progress = done;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(total, progress);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            target.delete();
            if (!temp.renameTo(target)) {
                throw new DownloadError("cannot save " + target);
            }
            final String path = target.getAbsolutePath();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(path);
                }
            });
        } catch (Exception e) {
            temp.delete();
            final DownloadError error = e instanceof DownloadError ? (DownloadError) e : new DownloadError(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }
}
