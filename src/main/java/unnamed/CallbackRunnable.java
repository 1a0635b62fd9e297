package unnamed;

/**
 * Posts a fixed result to the handler, always with a null second argument.
 */
public final class CallbackRunnable implements Runnable {
    public final ResultCallback handler;

    public CallbackRunnable(ResultCallback handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.onResult(CallbackResult.POSTED_RESULT, null);
    }
}
