package http;

/**
 * Callbacks of one download, all on the main thread. onCancel comes first, when the transfer
 * starts (its listeners read it as "download started"); onProgress gives (total, done);
 * onSuccess gives the saved file's path; onFinish comes last, after onSuccess or onError.
 */
public interface DownloadListener {
    void onCancel();

    void onProgress(long total, long done);

    void onSuccess(Object result);

    void onError(DownloadError error);

    void onFinish();
}
