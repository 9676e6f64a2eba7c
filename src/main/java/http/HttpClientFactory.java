package http;

public final class HttpClientFactory {

    public static HttpClient createClient() {
        return new HttpClient(5000, 15000);
    }
}
