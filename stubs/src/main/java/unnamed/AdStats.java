/* Stand-in for the consent-gated ad statistics SDK that the ads start (origin unknown, not served): it keeps the settings it is given and sends nothing. */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdStats {
    public static class Settings {
        public boolean personalized;
        public long timestamp;
    }

    public static final Settings settings = new Settings();
    public static final AtomicBoolean started = new AtomicBoolean(false);

    public static void start() {
        started.set(true);
    }

    public static void update(Settings settings) {
    }
}
