package unnamed;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.smaato.sdk.core.util.fi.Predicate;

/**
 * Shared instance that is true only when the platform forbids cleartext traffic.
 */
public final class CleartextDisallowedPredicate implements Predicate<NetworkSecurityPolicy> {
    public static final CleartextDisallowedPredicate INSTANCE = new CleartextDisallowedPredicate();

    @Override
    public final boolean test(NetworkSecurityPolicy networkSecurityPolicy) {
        // Below API 23 this short-circuits to false, so the policy is never read.
        return Build.VERSION.SDK_INT >= 23 && !networkSecurityPolicy.isCleartextTrafficPermitted();
    }
}
