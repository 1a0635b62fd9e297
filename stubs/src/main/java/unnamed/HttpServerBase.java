/* Stand-in that names NanoHTTPD's internals the way the service reaches them (server socket, listener thread, runner), over the real NanoHTTPD and SimpleWebServer. */
package unnamed;

import fi.iki.elonen.SimpleWebServer;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpServerBase extends SimpleWebServer {
    public static final Logger LOG = Logger.getLogger(HttpServerBase.class.getName());

    public volatile ServerSocket serverSocket;
    public volatile Thread serverThread;
    public final ClientRunner asyncRunner = new ClientRunner();

    public HttpServerBase(String host, int port, File root, boolean quiet) {
        super(host, port, root, quiet);
        setAsyncRunner(asyncRunner);
        setServerSocketFactory(() -> serverSocket = new ServerSocket());
    }

    @Override
    protected unnamed.ClientHandler createClientHandler(Socket socket, InputStream inputStream) {
        return new unnamed.ClientHandler(this, inputStream, socket);
    }

    @Override
    protected ServerRunnable createServerRunnable(int timeout) {
        return new ServerRunnable(timeout) {
            @Override
            public void run() {
                serverThread = Thread.currentThread();
                super.run();
            }
        };
    }

    public static void safeClose(Object closeable) {
        try {
            if (closeable instanceof Closeable) {
                ((Closeable) closeable).close();
            } else if (closeable instanceof Socket) {
                ((Socket) closeable).close();
            } else if (closeable instanceof ServerSocket) {
                ((ServerSocket) closeable).close();
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Could not close", e);
        }
    }
}
