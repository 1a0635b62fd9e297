/* Stand-in that names NanoHTTPD's per-connection handler the way the service reaches it: its input stream and socket. */
package unnamed;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.net.Socket;

public class ClientHandler extends NanoHTTPD.ClientHandler {
    public final InputStream inputStream;
    public final Socket acceptSocket;

    public ClientHandler(NanoHTTPD server, InputStream inputStream, Socket acceptSocket) {
        server.super(inputStream, acceptSocket);
        this.inputStream = inputStream;
        this.acceptSocket = acceptSocket;
    }
}
