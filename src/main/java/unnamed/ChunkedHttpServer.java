package unnamed;

import java.net.InetSocketAddress;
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
        RequestCallback requestCallback = new RequestCallback() {
                };
        // A single catch-all pattern routes every GET path to this callback.
        StreamHttpServer.Route route = new StreamHttpServer.Route(null);
        route.pattern = Pattern.compile("^/*.*");
        route.callback = requestCallback;
        // Routes are grouped per HTTP method. The map is locked so a concurrent registration
        // cannot create a second list for GET.
        synchronized (httpServer.actions) {
            ArrayList<StreamHttpServer.Route> routes = httpServer.actions.get("GET");
            if (routes == null) {
                routes = new ArrayList<>();
                httpServer.actions.put("GET", routes);
            }
            routes.add(route);
        }
        SocketServer socketServer = SocketServer.defaultServer;
        ListenCallback listenCallback = server.listenCallback;
        SocketServer.ResultHolder holder = new SocketServer.ResultHolder<>(null);
        // Blocks until the listen attempt finishes, so the holder is filled once this returns.
        socketServer.runBlocking(new ListenTask(socketServer, null, installedPort, listenCallback, holder));
        ServerSocketHandle serverSocket = (ServerSocketHandle) holder.value;
    }

    /**
     * Streams data from port + 1 on the listener's host into the response. listener must already
     * be a StreamClientListener, or this fails at once.
     */
    public final void respondChunked(final String mimeType, final ServerResponse response) {
        ((ServerResponseImpl) response).statusCode = 200;
        ServerResponseImpl responseImpl = (ServerResponseImpl) response;
        responseImpl.headers.set("Transfer-Encoding", "Chunked");
        responseImpl.headers.set("Content-Type", mimeType);
        responseImpl.writeHead();

        SocketServer socketServer = SocketServer.defaultServer;
        final String targetHostname = ((StreamClientListener) listener).service.hostAddress;
        int targetPort = port + 1;

        ConnectCallback connectCallback = new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, ClientSocket socket) {
                // On connect failure only the stack trace is printed and the response is left as
                // it is.
                if (ex != null) {
                    ex.printStackTrace();
                } else {
                    // Unwrap the response socket until the underlying network socket is found
                    ClientSocket current = ((ServerResponseImpl) response).socket;
                    // Walks through wrapper sockets. If the chain ends without a NetworkSocket,
                    // client stays null and no add/remove messages are sent.
                    if (!NetworkSocket.class.isInstance(current)) {
                        do {
                            if (!(current instanceof WrappedSocket)) {
                                current = null;
                                break;
                            }
                            current = ((WrappedSocket) current).getInnerSocket();
                        } while (!NetworkSocket.class.isInstance(current));
                    }
                    NetworkSocket client = (NetworkSocket) current;
                    if (client != null) {
                        String clientIP = client.remoteAddress.getAddress().getHostAddress();
                        ClientListener currentListener = ChunkedHttpServer.this.listener;
                        if (currentListener != null) {
                            ((StreamClientListener) currentListener).service.setMessage("CLIENT_ADDED//" + clientIP);
                        }
                    }

                    // Runs when the pump finishes. It reports the removal, then closes the
                    // upstream socket before ending the response.
                    CompletedCallback drainCallback = new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception ex) {
                            if (client != null) {
                                String clientIP = client.remoteAddress.getAddress().getHostAddress();
                                ClientListener currentListener = ChunkedHttpServer.this.listener;
                                if (currentListener != null) {
                                    ((StreamClientListener) currentListener).service.setMessage("CLIENT_REMOVED//" + clientIP);
                                }
                            }

                            socket.close();
                            ((ServerResponseImpl) response).end();
                        }
                    };

                    ((NetworkSocket) socket).endCallback = new ResponseEndCallback(response);
                    SocketCloseCallback closeCallback = new SocketCloseCallback(socket);
                    ServerResponseImpl target = (ServerResponseImpl) response;
                    ResponseSink sink = target.sink;
                    // Without a sink yet, callbacks are parked on the response to be attached
                    // later instead of being lost.
                    if (sink != null) {
                        sink.setCloseCallback(closeCallback);
                    } else {
                        target.pendingCloseCallback = closeCallback;
                    }
                    SocketDataPump pump = new SocketDataPump(socket, target, drainCallback);
                    ((NetworkSocket) socket).dataCallback = pump;
                    PumpWritableCallback writableCallback = new PumpWritableCallback(pump);
                    ResponseSink writableSink = target.sink;
                    if (writableSink != null) {
                        writableSink.setWritableCallback(writableCallback);
                    } else {
                        target.pendingWritableCallback = writableCallback;
                    }
                }
            }
        };

        // createUnresolved never resolves the name, so the host lookup runs on lookupExecutor and
        // the connect follows its result.
        InetSocketAddress address = InetSocketAddress.createUnresolved(targetHostname, targetPort);
        if (address.isUnresolved()) {
            ResultFuture result = new ResultFuture();
            String hostName = address.getHostName();
            ResultFuture lookup = new ResultFuture();
            SocketServer.lookupExecutor.execute(new HostLookupTask(socketServer, hostName, lookup));
            LookupTransform mp = new LookupTransform(socketServer);
            lookup.setCallback(mp);
            result.setParent(mp);
            mp.then(new ResolvedConnectTask(socketServer, connectCallback, result, address));
        } else {
            SocketServer.PendingConnection connection = socketServer.new PendingConnection(null);
            socketServer.post(new ConnectTask(socketServer, connection, connectCallback, address));
        }
    }

    public interface ClientListener {
    }
}
