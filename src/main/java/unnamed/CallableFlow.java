/*
 * Wraps a Callable as a Flow that emits at most one value. Subscribing hands the subscriber a
 * subscription, and each valid request runs the callable on the calling thread, then ends with a
 * value and completion, completion alone, or an error.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import java.util.concurrent.Callable;

public final class CallableFlow<T> extends Flow<T> {

    public final Callable<? extends T> callable;

    public CallableFlow(final Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public final void subscribeActual(@NonNull final Subscriber<? super T> s) {
        if (s == null) {
            throw new NullPointerException("'s' specified as non-null is null");
        }

        s.onSubscribe(new CallableSubscription<>(s, callable));
    }

    public static final class CallableSubscription<T> implements Subscription {

        public final Subscriber<? super T> subscriber;
        public final Callable<? extends T> callable;

        /**
         * Nothing to stop, since the callable runs synchronously inside request.
         */
        @Override
        public final void cancel() {
        }

        public CallableSubscription(Subscriber<? super T> subscriber, Callable<? extends T> callable) {
            this.subscriber = subscriber;
            this.callable = callable;
        }

        @Override
        public final void request(final long n) {
            // When the validator rejects n, the callable is not run and nothing more is signalled
            // from here.
            if (!RequestValidator.isValidRequest(subscriber, n)) {
                return;
            }

            T value;

            try {
                value = callable.call();
            } catch (Throwable throwable) {
                // The failure goes to AppContext.handleError first, then to the subscriber;
                // onComplete is skipped.
                AppContext.handleError(throwable);
                subscriber.onError(throwable);
                return;
            }
            // A null result counts as an empty stream: only onComplete is sent.
            if (value != null) {
                subscriber.onNext(value);
            }
            subscriber.onComplete();
        }
    }
}
