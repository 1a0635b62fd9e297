/*
 * Runnable that asks the wrapped mediation adapter to load a rewarded ad with the given parameters
 * and activity, reporting through the wrapper's rewarded listener. The cast in run requires the
 * adapter to implement MaxRewardedAdapter; otherwise it throws ClassCastException.
 */
package unnamed;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public class RewardedAdLoadTask implements Runnable {

    public final MediationAdapterWrapper owner;
    public final MaxAdapterResponseParameters parameters;
    public final Activity act;

    public RewardedAdLoadTask(MediationAdapterWrapper owner, MaxAdapterResponseParameters parameters, Activity activity) {
        this.owner = owner;
        this.parameters = parameters;
        act = activity;
    }

    @Override
    public void run() {
        ((MaxRewardedAdapter) owner.adapter).loadRewardedAd(parameters, act, owner.rewardedAdapterListener);
    }
}
