/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android runtime used here no longer
 * ships. It hands every call on to httpclient 4.5's DefaultHttpClient, with a pool of connections
 * so that several threads can share it, as the platform's client allowed.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(PoolingClientConnectionManager connections) {
        super(connections);
        connections.setDefaultMaxPerRoute(20);
        connections.setMaxTotal(40);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient(new PoolingClientConnectionManager());
        client.getParams().setParameter("http.useragent", userAgent);
        HttpConnectionParams.setStaleCheckingEnabled(client.getParams(), true);
        return client;
    }
}
