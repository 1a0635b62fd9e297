/* Stand-in for Glide's Executors (an AAR internal): the executor that runs a task at once, on the calling thread. */
package unnamed;

import java.util.concurrent.Executor;

public final class CallbackExecutors {
    public static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
