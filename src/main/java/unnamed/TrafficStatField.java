/*
 * Describes the fields of a traffic statistic record: every constant shares id 3012000 and
 * declares a Long or String value type. getName returns the constant's own name, e.g. MIN.
 */
package unnamed;

public enum TrafficStatField implements MetricField {
   TIME(3012000, Long.class),
   NETWORK_CONNECTION_TYPE(3012000, String.class),
   DIRECTION(3012000, String.class),
   MIN(3012000, Long.class),
   MAX(3012000, Long.class),
   TOTAL(3012000, Long.class);

   public final int id;
   public final Class type;

   private TrafficStatField(int id, Class type) {
      this.type = type;
      this.id = id;
   }

   @Override
   public int getId() {
      return this.id;
   }

   @Override
   public String getName() {
      return this.name();
   }

   @Override
   public Class getType() {
      return this.type;
   }
}
