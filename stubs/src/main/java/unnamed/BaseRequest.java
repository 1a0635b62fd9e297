/* Stand-in for AndroidAsync (an AAR, reached here under other names): an HTTP request read from a connection. Its head arrives line by line through contentLength; after the blank line onHeaders runs, and, as no body follows, onError(null) then marks the request complete. */
package unnamed;

import android.util.Log;

public abstract class BaseRequest implements ServerRequest {
    public final HeaderMap headers = new HeaderMap();
    public String requestLine;
    public String method;
    public AsyncSocket connection;
    public final RequestBody server = new RequestBody();

    /** Takes the head's lines: the request line, the header lines, then the blank line. */
    public final WriteState.LineCallback contentLength = new WriteState.LineCallback() {
        @Override
        public void onLine(String line) {
            if (requestLine == null) {
                if (!line.isEmpty()) {
                    requestLine = line;
                }
            } else if (!line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            } else {
                onHeaders();
                onError(null);
            }
        }
    };

    public abstract void onHeaders();

    /** The request ended: complete when e is null, else failed. */
    public abstract void onError(Exception e);

    public void reportError(Exception e) {
        if (e != null) {
            Log.w("BaseRequest", "request failed", e);
        }
    }
}
