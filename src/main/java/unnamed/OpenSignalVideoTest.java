/*
 * Video test variant whose type is CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST and whose label is
 * OPENSIGNAL.
 */
package unnamed;

public class OpenSignalVideoTest extends BaseVideoTest {
   @Override
   public MeasurementKind getType() {
      return MeasurementKind.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST;
   }

   @Override
   public String getLabel() {
      return "OPENSIGNAL";
   }
}
