package net;

import com.dalralia.plug.util.PluginLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * use GET method to fetch server response; a failed fetch (no 200 answer, or no connection)
 * answers null
 */

public final class HttpTextFetcher extends HttpFetcher {

    private static String readStream(InputStream is) {
        String result = null;

        byte[] data = new byte[1024];
        int len;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            while ((len = is.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }
            result = new String(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final void fetch(String url, ResponseCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(url).openConnection());
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            int code = conn.getResponseCode();
            PluginLog.log("plugin2 HttpChannel onGet code: " + code);
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                String response = readStream(inputStream);
                callback.onResponse(response);
            } else {
                callback.onResponse(null);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            callback.onResponse(null);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResponse(null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResponse(null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
