package http;

/**
 * Why a download failed: an HTTP status other than 200, or the I/O error that stopped it.
 */
public class DownloadError extends Exception {

    public DownloadError(String message) {
        super(message);
    }

    public DownloadError(Throwable cause) {
        super(cause);
    }
}
