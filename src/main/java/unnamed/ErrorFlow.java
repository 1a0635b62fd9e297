/*
 * Flow that gives each subscriber a subscription whose request and cancel do nothing, then signals
 * onError with a Throwable taken from the supplier. The supplier runs once per subscription, so
 * each subscriber can receive its own error instance.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.flow.Subscriber;
import com.smaato.sdk.flow.Subscription;

import java.util.concurrent.Callable;

public final class ErrorFlow<T> extends Flow<T> {
   public final Callable<? extends Throwable> errorSupplier;

   public ErrorFlow(Callable<? extends Throwable> errorSupplier) {
      this.errorSupplier = errorSupplier;
   }

   @Override
   public final void subscribeActual(@NonNull Subscriber<? super T> subscriber) {
      if(subscriber == null) {
         throw new NullPointerException("'s' specified as non-null is null");
      } else {
         // the error is emitted right away, so requests need no handling
         Subscription subscription = new Subscription() {
            @Override
            public final void cancel() {
            }

            @Override
            public final void request(long count) {
            }
         };
         subscriber.onSubscribe(subscription);

         try {
            // If the supplier itself throws, the throwable first goes through
            // AppContext.throwIfFatal and is then sent to onError in place of the supplied one.
            subscriber.onError((Throwable)this.errorSupplier.call());
         } catch (Throwable error) {
            AppContext.throwIfFatal(error);
            subscriber.onError(error);
         }

      }
   }
}
