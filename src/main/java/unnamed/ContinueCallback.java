/*
 * Completes the 100 Continue write from onHeaders. It resumes the paused connection, then either
 * reports a failure or sets continued and re-runs onHeaders, which now skips the interim reply.
 */
package unnamed;

public class ContinueCallback implements CompletionHandler {

    public final RequestHandler requestHandler;

    public ContinueCallback(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public void onCompleted(Exception ex) {
        requestHandler.connection.resume();
        if (ex != null) {
            requestHandler.reportError(ex);
            return;
        }
        requestHandler.continued = true;
        requestHandler.onHeaders();
    }
}
