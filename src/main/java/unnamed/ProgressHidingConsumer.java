/*
 * Consumer for a StaticImageAdContentView that first gives the view's Context to the wrapped
 * consumer and only then hides the view's progress indicator.
 */
package unnamed;

import android.content.Context;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.image.ui.StaticImageAdContentView;

public final class ProgressHidingConsumer implements Consumer {
   public final Consumer contextConsumer;

   @Override
   public final void accept(Object value) {
      Consumer consumer = this.contextConsumer;
      // A value of any other type fails with ClassCastException before the wrapped consumer runs.
      StaticImageAdContentView view = (StaticImageAdContentView)value;
      Context viewContext = view.getContext();
      consumer.accept(viewContext);
      view.showProgressIndicator(false);
   }

   public ProgressHidingConsumer(Consumer contextConsumer) {
      this.contextConsumer = contextConsumer;
   }
}
