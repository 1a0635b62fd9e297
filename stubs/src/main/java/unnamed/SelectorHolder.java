/* Stand-in for AndroidAsync (an AAR, reached here under other names): the reactor's NIO selector, woken at most once per select. */
package unnamed;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectorHolder {
    public final Selector selector;
    private final AtomicBoolean woken = new AtomicBoolean();

    public SelectorHolder(Selector selector) {
        this.selector = selector;
    }

    public int select(long timeout) throws IOException {
        try {
            return timeout > 0 ? selector.select(timeout) : selector.select();
        } finally {
            woken.set(false);
        }
    }

    public void wakeupOnce() {
        if (woken.compareAndSet(false, true)) {
            selector.wakeup();
        }
    }

    public boolean isOpen() {
        return selector.isOpen();
    }

    public void close() throws IOException {
        selector.close();
    }
}
