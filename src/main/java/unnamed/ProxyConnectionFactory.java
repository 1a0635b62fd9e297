/*
 * Connection factory that opens the URL directly when no proxy was given, or through the given
 * proxy otherwise.
 */
package unnamed;

import com.google.api.client.http.javanet.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class ProxyConnectionFactory implements ConnectionFactory {

    public final Proxy proxy;


    public ProxyConnectionFactory() {
        this.proxy = null;
    }

    public ProxyConnectionFactory(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        // The cast throws ClassCastException if the URL yields a connection that is not an
        // HttpURLConnection.
        return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
    }
}
