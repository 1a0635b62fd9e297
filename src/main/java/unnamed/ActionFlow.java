/*
 * A Flow that emits no items and runs one Action0 instead. subscribeActual hands the subscriber an
 * ActionSubscription. That subscription's request runs the action, then signals onComplete, or
 * onError with whatever the action threw.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.flow.Action0;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

public final class ActionFlow<T> extends Flow<T> {

    public final Action0 action;

    public ActionFlow(Action0 action) {
        this.action = action;
    }

    @Override
    public final void subscribeActual(@NonNull Subscriber<? super T> s) {
        if (s == null) {
            throw new NullPointerException("'s' specified as non-null is null");
        }
        // The action does not run at subscribe time; it waits until the subscriber calls request
        // on this subscription.
        s.onSubscribe(new ActionSubscription<>(s, action));
    }

    public static final class ActionSubscription<T> implements Subscription {

        public final Subscriber<? super T> subscriber;
        public final Action0 action;

        public ActionSubscription(Subscriber<? super T> subscriber, Action0 action) {
            this.subscriber = subscriber;
            this.action = action;
        }

        @Override
        public final void request(long count) {
            // When RequestValidator rejects the subscriber and count, the action is not run and
            // this method sends no signal.
            if (RequestValidator.validate(subscriber, count)) {
                try {
                    action.invoke();
                } catch (Throwable e) {
                    AppUtils.logThrowable(e);
                    subscriber.onError(e);
                    // Returning here keeps onComplete from following onError, so a failed run ends
                    // with the error alone.
                    return;
                }
                subscriber.onComplete();
            }
        }

        /**
         * Cancel keeps no state, so a later request still runs the action and signals again.
         */
        @Override
        public final void cancel() {
            // noop
        }
    }
}
