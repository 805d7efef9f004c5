/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android runtime used here no longer
 * ships. It hands every call on to httpclient 4.5's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
        super();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        client.getParams().setParameter("http.useragent", userAgent);
        HttpConnectionParams.setStaleCheckingEnabled(client.getParams(), true);
        return client;
    }
}
