/*
 * Consumer that, given a VideoEvents object, starts the video with the duration and volume fixed
 * at construction; an argument of any other type fails the cast.
 */
package unnamed;

import com.iab.omid.library.smaato.adsession.video.VideoEvents;
import com.smaato.sdk.core.util.fi.Consumer;

public final class VideoStartConsumer implements Consumer {
    public final float duration;
    public final float volume;

    @Override
    public final void accept(Object object) {
        ((VideoEvents)object).start(this.duration, this.volume);
    }

    public VideoStartConsumer(float duration, float volume) {
        this.duration = duration;
        this.volume = volume;
    }
}
