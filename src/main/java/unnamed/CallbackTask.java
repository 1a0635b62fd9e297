/*
 * Delivers one payload string to whichever listener type the target turns out to be, then signals
 * the dispatcher's completion.
 */
package unnamed;

public class CallbackTask implements Runnable {

    public final CallbackDispatcher.Completion completion;
    public final Object target;
    public final String payload;
    public final boolean failed;

    public CallbackTask(CallbackDispatcher.Completion completion, Object target, String payload, boolean failed) {
        this.completion = completion;
        this.target = target;
        this.payload = payload;
        this.failed = failed;
    }

    @Override
    public void run() {
        try {
            Object t = target;
            // A ResultCallbacks.Listener gets the payload whatever failed is; success and failure
            // listeners are called only when failed matches their kind, otherwise nothing runs.
            if (t instanceof ResultCallbacks.Listener) {
                ((ResultCallbacks.Listener) t).onResult(payload);
            } else if (t instanceof CallbackDispatcher.SuccessListener && !failed) {
                ((CallbackDispatcher.SuccessListener) t).onSuccess(payload);
            } else if (t instanceof CallbackDispatcher.FailureListener && failed) {
                ((CallbackDispatcher.FailureListener) t).onFailure(payload);
            }
        } finally {
            // In finally so completion is signalled even when no listener matched or the listener
            // threw.
            completion.done();
        }
    }
}
