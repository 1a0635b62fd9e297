/* Stand-in for Glide's Executors (an AAR internal): the executor that runs a task at once, on the calling thread. */
package com.bumptech.glide.util;

import java.util.concurrent.Executor;

public final class Executors {
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public static Executor directExecutor() {
        return DIRECT;
    }
}
