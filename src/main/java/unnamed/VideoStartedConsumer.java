/*
 * Consumer that reports a video start, with the stored duration and volume, to an
 * OMVideoViewabilityTracker; accept casts its argument, so any other type throws
 * ClassCastException.
 */
package unnamed;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.openmeasurement.OMVideoViewabilityTracker;

public final class VideoStartedConsumer implements Consumer {
    public final float duration;
    public final float vol;

    public VideoStartedConsumer(final float duration, final float vol) {
        this.duration = duration;
        this.vol = vol;
    }

    @Override
    public final void accept(final Object o) {
        ((OMVideoViewabilityTracker) o).trackStarted(this.duration, this.vol);
    }
}
