package co.valvilio.core.network;

/**
 * Runs to retry a request when network fails
 */
final class RetryTask implements Runnable {
    private SendAndForgetManager manager;

    RetryTask(SendAndForgetManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // release the sending flag so the request can be sent again
        manager.sending.set(false);

        manager.sendNextRequest();
    }
}
