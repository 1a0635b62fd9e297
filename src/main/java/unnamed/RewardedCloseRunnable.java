/*
 * Runnable that, when run, first releases the presenter and then tells the event listener held by
 * the listener's this$0 object that the ad closed, passing that same object.
 */
package unnamed;

import com.smaato.sdk.rewarded.csm.RewardedCsmAdImpl$a;
import com.smaato.sdk.rewarded.csm.RewardedCsmAdPresenter;

public final class RewardedCloseRunnable implements Runnable {
    public final RewardedCsmAdImpl$a listener;
    public final RewardedCsmAdPresenter presenter;

    public RewardedCloseRunnable(RewardedCsmAdImpl$a listener, RewardedCsmAdPresenter presenter) {
        this.listener = listener;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        presenter.release();
        listener.this$0.eventListener.onAdClosed(listener.this$0);
    }
}
