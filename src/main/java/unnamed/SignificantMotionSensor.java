/*
 * Arms and disarms the platform's one-shot significant-motion trigger sensor, with a
 * SignificantMotionListener receiving the trigger. A static AtomicBoolean shared by all instances
 * records whether a request is armed, so repeated start or stop calls do nothing until the state
 * flips. Holder supplies a single lazily created instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(18)
public class SignificantMotionSensor implements ToggleListener {
   public static AtomicBoolean active = new AtomicBoolean(false);
   @Nullable
   public android.hardware.SensorManager sensorManager;
   public Sensor sensor;
   @NonNull
   public final TriggerEventListener listener = new SignificantMotionListener();

   @Override
   public void stop() {
      if (active.compareAndSet(true, false)) {
         this.sensorManager.cancelTriggerSensor(this.listener, this.sensor);
      }
   }

   @Override
   public void start() {
      if (active.compareAndSet(false, true)) {
         // The SensorManager is looked up on the first start and reused after that.
         if (this.sensorManager == null) {
            this.sensorManager = (SensorManager)AppContext.context.getSystemService(Context.SENSOR_SERVICE);
         }

         // 17 is the significant motion sensor type
         this.sensor = this.sensorManager.getDefaultSensor(17);
         if (this.sensor != null) {
            this.sensorManager.requestTriggerSensor(this.listener, this.sensor);
         } else {
            // When the device has no such sensor the flag is cleared, so a later start tries
            // again.
            active.set(false);
         }
      }

   }

   public static final class Holder {
      public static final SignificantMotionSensor instance = new SignificantMotionSensor();
   }
}
