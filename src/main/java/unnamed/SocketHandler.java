/*
 * Handles listener events for one StreamHttpServer. Each reported server joins its servers list.
 * Each socket gets a new RequestHandler, a WriteState data callback seeded with contentLength and
 * an adapter end callback, and is then resumed. finishIfDone re-enters onSocket to reuse
 * keep-alive sockets.
 */
package unnamed;

public class SocketHandler implements ServerHandler {

    public final StreamHttpServer streamServer;

    public SocketHandler(StreamHttpServer streamServer) {
        this.streamServer = streamServer;
    }

    // Server errors are ignored.
    @Override
    public void onError(Exception error) {
    }

    @Override
    public void onServer(AsyncServer server) {
        streamServer.servers.add(server);
    }

    @Override
    public void onSocket(final AsyncSocket socket) {
        RequestHandler request = new RequestHandler(this, socket);
        request.connection = socket;
        WriteState writeState = new WriteState();
        request.connection.setCallback(writeState);
        writeState.length = request.contentLength;
        request.connection.setEndCallback(new CompletionHandler.Adapter());
        socket.resume();
    }

}
