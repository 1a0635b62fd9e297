/* Stand-in for AndroidAsync (an AAR, reached here under other names): the task that closes a reactor's selector on its own thread and then releases the waiting caller. */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class ReactorStopTask implements Runnable {
    private final AsyncReactor reactor;
    private final SelectorHolder selector;
    private final Semaphore semaphore;

    public ReactorStopTask(AsyncReactor reactor, SelectorHolder selector, Semaphore semaphore) {
        this.reactor = reactor;
        this.selector = selector;
        this.semaphore = semaphore;
    }

    @Override
    public void run() {
        AsyncReactor.shutdownKeys(selector);
        try {
            selector.close();
        } catch (IOException ignored) {
        }
        semaphore.release();
    }
}
