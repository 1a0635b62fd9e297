/*
 * Treats two job extras bundles as equal when their sdk_method_extras int and interval_extras long
 * values match; all other keys are ignored.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.opensignal.datacollection.configurations.RemoteConfigRetryJobService;

@RequiresApi(api = Build.VERSION_CODES.O)
public class RemoteConfigBundleComparator implements RemoteConfigJobCallback {

    @Override
    public boolean areExtrasEqual(@NonNull Bundle extras1,
                                  @NonNull Bundle extras2) {

        int retryServiceValue = RemoteConfigRetryJobService.a_4;
        // A missing key reads as -100 or -1, so two bundles that both lack a key still compare
        // equal on it.
        int sdkMethodExtras1 = extras1.getInt("sdk_method_extras", -100);
        int sdkMethodExtras2 = extras2.getInt("sdk_method_extras", -100);

        long intervalExtras1 = extras1.getLong("interval_extras", -1L);
        long intervalExtras2 = extras2.getLong("interval_extras", -1L);

        return sdkMethodExtras1 == sdkMethodExtras2
                && intervalExtras1 == intervalExtras2;
    }
}
