/*
 * Runs forever on its own thread, waking every 100 ms to drain the owner's reference queue. For
 * each CleanupReference, it removes the mapped cleanup task under the owner's lock, runs that task
 * outside the lock, then clears the reference.
 */
package unnamed;

public final class RunnableQueueWorker implements Runnable {

  public final ReferenceLeakProtection owner;

  public RunnableQueueWorker(ReferenceLeakProtection owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ReferenceLeakProtection owner = this.owner;
    while (true) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }

      ReferenceLeakProtection.CleanupReference clr;
      while ((clr = (ReferenceLeakProtection.CleanupReference)owner.referenceQueue.poll()) != null) {
        // The done flag makes a reference that is polled twice run its task only once.
        if (clr.done) continue;
        clr.done = true;

        Runnable task;
        synchronized (owner) {
          task = owner.cleanupTasks.remove(clr);
        }
        if (task != null) {
          task.run();
        }
        clr.clear();
      }
    }
  }
}
