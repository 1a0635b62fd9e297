/* Stand-in for AndroidAsync (an AAR, reached here under other names): what a listening socket reports: that it listens, each accepted connection, or its failure. */
package unnamed;

public interface ServerHandler {
    void onError(Exception error);

    void onServer(AsyncServer server);

    void onSocket(AsyncSocket socket);
}
