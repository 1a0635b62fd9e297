/*
 * Runnable that, when run, tells the ad listener of the listener's ad instance that this ad was
 * clicked, passing the instance itself.
 */
package unnamed;

public final class AdClickRunnable implements Runnable {
    public final AdInstance.AdClickListener listener;

    @Override
    public final void run() {
        AdInstance adInstance = this.listener.adInstance;
        adInstance.adListener.onAdClicked(adInstance);
    }

    public AdClickRunnable(AdInstance.AdClickListener listener) {
        this.listener = listener;
    }
}
