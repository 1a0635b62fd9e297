/*
 * Checks a shell session, under the session's lock, each time it runs. Usually it counts one more
 * tick towards watchdogTimeout. When the shell has died or the count reaches the timeout, it ends
 * the current command with an error code and resets the session's command state. It then shuts the
 * watchdog down, clears it and calls processNext.
 */
package unnamed;

import java.util.Locale;

public class WatchdogRunnable implements Runnable {

    public final Shell.Session owner;

    public WatchdogRunnable(Shell.Session session) {
        this.owner = session;
    }

    @Override
    public void run() {
        int i;
        Shell.Session session = owner;
        // Locking the session keeps this check from interleaving with other code that synchronizes
        // on the session while changing its command state.
        synchronized (session) {
            // A null watchdog or a zero timeout makes the run do nothing.
            if (session.watchdog != null) {
                if (owner.watchdogTimeout != 0) {
                    if (!owner.isAlive()) {
                        Locale locale = Locale.ENGLISH;
                        String.format(locale, "[%s%%] SHELL_DIED", new Object[]{owner.shellName.toUpperCase(locale)});
                        // -2 is the result code delivered to the current command when the shell is
                        // no longer alive; -1 is delivered on timeout.
                        i = -2;
                    } else {
                        Shell.Session session2 = owner;
                        // The count is compared before its increment takes effect. With
                        // watchdogTimeout 3, runs seeing counts 0, 1 and 2 return, and the fourth
                        // run, seeing 3, times out.
                        int i2 = session2.watchdogCount;
                        session2.watchdogCount = i2 + 1;
                        if (i2 < owner.watchdogTimeout) {
                            return;
                        }
                        Locale locale2 = Locale.ENGLISH;
                        String.format(locale2, "[%s%%] WATCHDOG_EXIT", new Object[]{owner.shellName.toUpperCase(locale2)});
                        i = -1;
                    }
                    if (owner.currentCommand != null) {
                        owner.deliverResult(owner.currentCommand, i, owner.output, owner.errorOutput, null);
                    }
                    // The session is reset even when no command was running. The watchdog is
                    // nulled so that later runs return at once.
                    owner.currentCommand = null;
                    owner.output = null;
                    owner.errorOutput = null;
                    owner.idle = true;
                    owner.running = false;
                    owner.watchdog.shutdown();
                    owner.watchdog = null;
                    owner.processNext();
                    return;
                }
            }
        }
    }
}
