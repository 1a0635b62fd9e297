/*
 * Holds the outcome of collecting one signal for a provider spec: the signal data, an optional
 * error message, and the SDK and adapter versions read from the wrapped MaxAdapter at
 * construction. Each version read may throw. A failure logs the error, marks the wrapper disabled
 * with reason "fail_version", and leaves that version null. toString prints the signal's length
 * rather than its content.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapter;

public class SignalCollectionResult {
	public final SignalProviderSpec signalProviderSpec;

    @Nullable
	public final String sdkVersion;

	@Nullable
	public final String adapterVersion;

    @Nullable
	public final String signalData;

    @Nullable
	public final String errorMessage;

	public SignalCollectionResult(@NonNull final SignalProviderSpec signalProviderSpec, @Nullable final MediationAdapterWrapper mediationAdapter,
            @Nullable final String signalData, @Nullable final String errorMessage) {
		this.signalProviderSpec = signalProviderSpec;
        this.errorMessage = errorMessage;

		// Truncates to the spec's max_signal_length, 2048 characters by default. For example, a
		// 5000-character signal with no override keeps its first 2048, while Math.min leaves
		// shorter data whole.
		this.signalData = (signalData != null) ? signalData.substring(0, Math.min(signalData.length(), signalProviderSpec.getInt("max_signal_length", 2 * 1024))) : null;

		String sdkVersion;
		// sdkVersion is assigned on every branch; adapterVersion starts null because only a
		// successful read assigns it.
		String adapterVersion = null;
        if (mediationAdapter != null) {
            MaxAdapter adapter = mediationAdapter.adapter;
            if (adapter != null) {
                try {
                    sdkVersion = adapter.getSdkVersion();
                } catch (Throwable th) {
                    mediationAdapter.logger.logError("MediationAdapterWrapper", Boolean.TRUE,
                            "Unable to get adapter's SDK version, marking " + mediationAdapter + " as disabled", th);
                    // A failed SDK version read disables the wrapper, but the adapter version is
                    // still attempted below.
                    mediationAdapter.markDisabled("fail_version");
                    sdkVersion = null;
                }
            } else {
                sdkVersion = null;
            }
            adapter = mediationAdapter.adapter;
            if (adapter != null) {
                try {
                    adapterVersion = adapter.getAdapterVersion();
                } catch (Throwable th) {
                    mediationAdapter.logger.logError("MediationAdapterWrapper", Boolean.TRUE,
                            "Unable to get adapter version, marking " + mediationAdapter + " as disabled", th);
                    mediationAdapter.markDisabled("fail_version");
                }
            }
        } else {
            sdkVersion = null;
        }

		this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
	}

	@NonNull
	@Override
	public String toString() {
		return "SignalCollectionResult{" +
				"mSignalProviderSpec=" + signalProviderSpec +
				", mSdkVersion='" + sdkVersion + '\'' +
				", mAdapterVersion='" + adapterVersion + '\'' +
				", mSignalDataLength='" + (signalData != null ? signalData.length() : 0) + '\'' +
				", mErrorMessage=" + errorMessage +
				'}';
	}

	public interface SignalCollectionListener {
	}
}
