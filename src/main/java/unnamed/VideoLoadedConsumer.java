/*
 * Reports a video's loaded event to the VideoEvents passed in, building VastProperties from the
 * held video properties. A skippable video carries its skip offset and a non-skippable one does
 * not. Both are marked autoplay with a standalone position.
 */
package unnamed;

import com.iab.omid.library.smaato.adsession.video.Position;
import com.iab.omid.library.smaato.adsession.video.VastProperties;
import com.iab.omid.library.smaato.adsession.video.VideoEvents;
import com.smaato.sdk.core.analytics.VideoViewabilityTracker;
import com.smaato.sdk.core.util.fi.Consumer;

public final class VideoLoadedConsumer implements Consumer {

    public final VideoViewabilityTracker.VideoProps props;

    public VideoLoadedConsumer(VideoViewabilityTracker.VideoProps props) {
        this.props = props;
    }

    @Override
    public final void accept(Object it) {
        VideoViewabilityTracker.VideoProps props = this.props;
        // The argument must be a VideoEvents instance; otherwise the cast throws
        // ClassCastException.
        VideoEvents videoEvents = (VideoEvents) it;
        boolean z = props.isSkippable;
        Position position = Position.STANDALONE;
        VastProperties vastProperties = z ? VastProperties.createVastPropertiesForSkippableVideo(props.skipOffset, true, position)
            : VastProperties.createVastPropertiesForNonSkippableVideo(true, position);

        videoEvents.loaded(vastProperties);
    }
}
