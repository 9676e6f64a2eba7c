package request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One file to fetch: key is the path the file is saved under, url where it comes from.
 */
public class DownloadRequest {
    public final String key;
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public DownloadRequest(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Runs before the transfer starts: makes the folder the file is saved in.
     */
    public void prepare() {
        File parent = new File(key).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
