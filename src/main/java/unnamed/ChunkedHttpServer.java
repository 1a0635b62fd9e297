package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Serves every GET path on the given port and relays each request as a chunked response.
 */
public class ChunkedHttpServer {
    public int port;
    public StreamHttpServer server;
    public ClientListener listener = null;

    public ChunkedHttpServer(int installedPort, String mimeType) {
        port = installedPort;
        StreamHttpServer httpServer = new StreamHttpServer();
        server = httpServer;
        // The second argument is the www root that the handler serves files from.
        ChunkedHttpServerHandler requestCallback = new ChunkedHttpServerHandler(this, mimeType);
        // A single catch-all pattern routes every GET path to this callback.
        StreamHttpServer.UrlHandlerEntry route = new StreamHttpServer.UrlHandlerEntry();
        route.pattern = Pattern.compile("^/*.*");
        route.handler = requestCallback;
        // Routes are grouped per HTTP method. The map is locked so a concurrent registration
        // cannot create a second list for GET.
        synchronized (httpServer.routes) {
            ArrayList<StreamHttpServer.UrlHandlerEntry> routes = httpServer.routes.get("GET");
            if (routes == null) {
                routes = new ArrayList<>();
                httpServer.routes.put("GET", routes);
            }
            routes.add(route);
        }
        // Blocks until the listen attempt finishes.
        AsyncReactor.defaultInstance.listen(null, installedPort, server.socketHandler);
    }

    /**
     * Streams data from port + 1 on the listener's host into the response. listener must already
     * be a ScreenClientListener, or this fails at once.
     */
    public final void respondChunked(final String mimeType, final ServerResponse response) {
        final BaseResponse responseImpl = (BaseResponse) response;
        responseImpl.statusCode = 200;
        responseImpl.headers.put("Transfer-Encoding", "Chunked");
        responseImpl.headers.put("Content-Type", mimeType);
        responseImpl.writeHead();

        final String targetHostname = ((ScreenClientListener) listener).service.hostAddress;
        int targetPort = port + 1;

        ConnectCallback connectCallback = new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, final AsyncSocket socket) {
                // On connect failure only the stack trace is printed and the response is left as
                // it is.
                if (ex != null) {
                    ex.printStackTrace();
                } else {
                    final AsyncSocket client = responseImpl.socket;
                    if (client.remoteAddress != null) {
                        String clientIP = client.remoteAddress.getAddress().getHostAddress();
                        ClientListener currentListener = ChunkedHttpServer.this.listener;
                        if (currentListener != null) {
                            ((ScreenClientListener) currentListener).service.setMessage("CLIENT_ADDED//" + clientIP);
                        }
                    }

                    // Runs when the stream from the engine ends. It reports the removal, then
                    // closes the upstream socket before ending the response.
                    CompletionHandler drainCallback = new CompletionHandler() {
                        @Override
                        public void onCompleted(Exception ex) {
                            if (client.remoteAddress != null) {
                                String clientIP = client.remoteAddress.getAddress().getHostAddress();
                                ClientListener currentListener = ChunkedHttpServer.this.listener;
                                if (currentListener != null) {
                                    ((ScreenClientListener) currentListener).service.setMessage("CLIENT_REMOVED//" + clientIP);
                                }
                            }

                            socket.close();
                            responseImpl.end();
                        }
                    };
                    socket.setEndCallback(drainCallback);
                    // A client that leaves closes the upstream socket, which ends the pump.
                    client.setEndCallback(new CompletionHandler() {
                        @Override
                        public void onCompleted(Exception ex) {
                            socket.close();
                        }
                    });
                    // Pumps every chunk from the engine into the response.
                    socket.setCallback(new RequestCallbacks() {
                        @Override
                        public void onData(AsyncSocket upstream, ByteBuffer data) {
                            responseImpl.write(data, null);
                        }
                    });
                    socket.resume();
                }
            }
        };

        AsyncReactor.defaultInstance.connectSocket(targetHostname, targetPort, connectCallback);
    }

    public interface ClientListener {
    }
}
