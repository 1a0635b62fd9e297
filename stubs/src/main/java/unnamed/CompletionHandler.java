/* Stand-in for AndroidAsync (an AAR, reached here under other names): the callback that says an operation ended, with its error or null. */
package unnamed;

public interface CompletionHandler {
    void onCompleted(Exception ex);

    class Adapter implements CompletionHandler {
        @Override
        public void onCompleted(Exception ex) {
        }
    }
}
