package unnamed;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.util.Optional;

/**
 * Shared instance. It yields an Optional because NetworkSecurityPolicy only exists from API 23.
 */
public final class NetworkSecurityPolicyFactory implements ClassFactory {
    public static final NetworkSecurityPolicyFactory INSTANCE = new NetworkSecurityPolicyFactory();

    @Override
    public final Object get(DiConstructor diConstructor) {
        // Below API 23 callers get Optional.empty() instead of touching a missing class.
        if (Build.VERSION.SDK_INT >= 23) {
            return Optional.of(NetworkSecurityPolicy.getInstance());
        }
        return Optional.empty();
    }
}
