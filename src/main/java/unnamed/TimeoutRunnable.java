/*
 * Starts a mediation ad load and then sets up a load timeout. The wrapped runnable runs first, and
 * any Throwable it throws is logged and reported under loadAd. If the wrapper is not marked loaded
 * afterwards, a TimeoutCallback is scheduled for the provider's timeout.
 */
package unnamed;

public class TimeoutRunnable implements Runnable {

    public final MediationAdapterWrapper wrapper;
    public final Runnable runnable;
    public final AdInfo adInfo;

    public TimeoutRunnable(MediationAdapterWrapper wrapper, Runnable runnable, AdInfo adInfo) {
        this.wrapper = wrapper;
        this.runnable = runnable;
        this.adInfo = adInfo;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            wrapper.logger.log("MediationAdapterWrapper", Boolean.TRUE, "Failed start loading " + adInfo, t);
            MediationAdapterWrapper.errorReporter.report(wrapper.adapterName, "loadAd", -1);
        }
        // If loaded is already true once the runnable returns, no timeout is scheduled.
        if (!wrapper.loaded.get()) {
            long timeoutMillis = wrapper.timeoutProvider.getTimeoutMillis();
            // Zero also takes the else branch, so a timeout is scheduled only when the value is
            // positive.
            if (timeoutMillis > 0L) {
                wrapper.logger.info("MediationAdapterWrapper", "Setting timeout " + timeoutMillis + "ms. for " + adInfo);
                wrapper.adEnvironment.scheduler.schedule(wrapper.new TimeoutCallback(), AdEvents.Timing.MEDIATION_TIMEOUT, timeoutMillis, false);
            } else {
                wrapper.logger.info("MediationAdapterWrapper", "Negative timeout set for " + adInfo + ", not scheduling a timeout");
            }
        }
    }
}
