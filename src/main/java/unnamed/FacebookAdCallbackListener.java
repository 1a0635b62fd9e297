/*
 * Adapts AdListener events to a UnifiedAdCallback. Clicks are forwarded as they are. Errors are
 * translated into BMError categories and reported as a load failure, after which the ad is
 * destroyed. Subclasses supply the remaining listener methods and reach the callback through
 * getCallback.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import io.bidmachine.unified.UnifiedAdCallback;
import io.bidmachine.utils.BMError;

public abstract class FacebookAdCallbackListener<UnifiedAdCallbackType extends UnifiedAdCallback> implements AdListener {

    @NonNull
    private UnifiedAdCallbackType callback;

    public FacebookAdCallbackListener(@NonNull UnifiedAdCallbackType callback) {
        this.callback = callback;
    }

    @Nullable
    private static BMError mapError(@Nullable AdError error) {
        // A null error maps to null, which onError then passes to onAdLoadFailed unchanged; any
        // code not listed maps to Internal.
        if (error == null) {
            return null;
        }

        switch (error.getErrorCode()) {
            case 1001:
            case 1002:
            case 2000:
            case 2001:
            case 2002:
            case 3001:
                return BMError.NoContent;
            case 1000:
                return BMError.Connection;
            case 2100:
            case 6002:
            case 6003:
            case 7007:
                return BMError.IncorrectAdUnit;
            case 2009:
                return BMError.TimeoutError;
            default:
                return BMError.Internal;
        }
    }

    @NonNull
    public UnifiedAdCallbackType getCallback() {
        return callback;
    }

    @Override
    public void onAdClicked(Ad ad) {
        callback.onAdClicked();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        callback.onAdLoadFailed(mapError(adError));
        // The ad is destroyed only after the callback has been told of the failure.
        ad.destroy();
    }

}
