/*
 * Response tied to one RequestHandler. onStart marks it ended, clears the socket's end callback,
 * sets the handler's bodySent flag and calls finishIfDone. onError replaces the handler socket's
 * data and end callbacks with adapters, then closes the socket.
 */
package unnamed;

public class ResponseWrapper extends BaseResponse {
    public final RequestHandler requestHandler;

    @Override
    public void onStart() {
        ended = true;
        socket.setEndCallback(null);
        requestHandler.bodySent = true;
        requestHandler.finishIfDone();
    }

    @Override
    public void onError(final Exception e) {
        requestHandler.socket.setCallback(new RequestCallbacks.Adapter());
        requestHandler.socket.setEndCallback(new CompletionHandler.Adapter());
        requestHandler.socket.close();
    }

    public ResponseWrapper(RequestHandler requestHandler, AsyncSocket socket, BaseRequest request) {
        super(socket, request);
        this.requestHandler = requestHandler;
    }
}
