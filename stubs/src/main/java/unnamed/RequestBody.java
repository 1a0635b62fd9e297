/* Stand-in for AndroidAsync (an AAR, reached here under other names): a request's body. Requests here have none, so nothing waits for one: isRunning (whether the body must be read before the request is handled) is false. */
package unnamed;

public class RequestBody {
    public boolean isRunning() {
        return false;
    }
}
