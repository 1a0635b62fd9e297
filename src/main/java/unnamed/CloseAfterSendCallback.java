/*
 * Request callback that RequestHandler.onError installs on a failed connection. On the next
 * request it ends the given response, then closes the handler's connection.
 */
package unnamed;

public class CloseAfterSendCallback extends RequestCallbacks.Adapter {
    public final RequestHandler requestHandler;

    public CloseAfterSendCallback(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public void onRequest(ServerRequest serverRequest, ServerResponse serverResponse) {
        serverResponse.end();
        requestHandler.connection.close();
    }

}
