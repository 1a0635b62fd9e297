/*
 * Runnable that, when run, asks the owner's manager to send event 3.
 */
package unnamed;

public class DelayedTaskRunnable implements Runnable {
    public final Owner owner;

    public DelayedTaskRunnable(Owner ownerRef) {
        this.owner = ownerRef;
    }

    @Override
    public void run() {
        this.owner.manager.sendEvent(3);
    }
}
