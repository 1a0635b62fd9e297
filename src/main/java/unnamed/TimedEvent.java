/*
 * Record with a type and two numeric millisecond fields. setEntry and put both call
 * RecordWriter.setEntry and cast the result to TimedEvent. clone returns copy(), which casts
 * RecordWriter's copy the same way.
 */
package unnamed;

import java.math.BigInteger;

public final class TimedEvent extends RecordWriter {
   @FieldName
   private String type;
   @FieldName
   @NumericField
   private BigInteger durationMs;
   @FieldName
   @NumericField
   private BigInteger offsetMs;

   @Override
   public Object clone() throws CloneNotSupportedException {
      return copy();
   }

   @Override
   public RecordWriter setEntry(String key, Object value) {
      return (TimedEvent) super.setEntry(key, value);
   }

   @Override
   public PropertyHolder put(String key, Object value) {
      return (TimedEvent) super.setEntry(key, value);
   }

   @Override
   public TimedEvent copy() {
      return (TimedEvent) super.copy();
   }
}
