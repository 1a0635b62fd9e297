/*
 * Orders SlidingPercentile samples by ascending index: for indices 3 and 7 the result is -4, so
 * the sample with index 3 sorts first.
 */
package unnamed;

import com.google.android.exoplayer2.util.SlidingPercentile;

import java.util.Comparator;

public final class SampleIndexComparator implements Comparator {
   public static final SampleIndexComparator INSTANCE = new SampleIndexComparator();

   @Override
   public final int compare(Object first, Object second) {
      SlidingPercentile.Sample firstSample = (SlidingPercentile.Sample)first;
      SlidingPercentile.Sample secondSample = (SlidingPercentile.Sample)second;
      int classMarker = SlidingPercentile.a;
      return firstSample.index - secondSample.index;
   }
}
