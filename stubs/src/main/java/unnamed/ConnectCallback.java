/* Stand-in for AndroidAsync (an AAR, reached here under other names): the answer to an outgoing connection. */
package unnamed;

public interface ConnectCallback {
    void onConnectCompleted(Exception ex, AsyncSocket socket);
}
