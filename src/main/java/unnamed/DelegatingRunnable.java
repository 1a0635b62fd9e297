package unnamed;

/**
 * The type code chooses which worker the stored target is cast to and run as.
 */
public final class DelegatingRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DelegatingRunnable(int i, Object object) {
        this.type = i;
        this.target = object;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((PrimaryWorker) this.target).doWork();
                return;
            case 1:
                ((SecondaryWorker) this.target).doWork();
                return;
            // Any type other than 0 or 1 ends in a NullPointerException, since throwing null
            // raises one.
            default:
                throw null;
        }
    }
}
