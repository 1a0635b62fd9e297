/*
 * Processes a request by running an extractor that the subclass builds per reason, then re-runs it
 * from its own finish callback while RequestGate.active holds. After too many rounds it hands
 * EmptyMedia to the base process.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class RetryingRequest extends MediaRequest {

	public int retryCount;

	public final String requestTag;
	public transient BaseExtractor extractor;

	public RetryingRequest(@NonNull String requestTag) {
		this.requestTag = requestTag;
	}

	@Override
	public void process(@NonNull ResolvedMedia media, @NonNull String reason) {
		extractor = createHandler(reason);
		extractor.extract(media.source, requestTag, new ExtractorCallback() {
			@Override
			public void onFinished() {
				// When the gate is off, the chain stops without calling the base process.
				if (!RequestGate.active.get()) {
					return;
				}

				// give up after more than 20 retries
				if (retryCount > 20) {
					RetryingRequest.super.process(new EmptyMedia(), reason);
					retryCount = 0;
					return;
				}

				// retryCount is tested before this increment. Starting from 0, it allows 21
				// re-runs after the first extraction, 22 in all, before the count reaches 21 and
				// the give-up branch resets it.
				retryCount++;
				extractor.extract(media.source, requestTag, this);
			}
		});
	}

	@NonNull
	public abstract BaseExtractor createHandler(@NonNull String reason);
}
