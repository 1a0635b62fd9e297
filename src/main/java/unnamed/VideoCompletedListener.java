/*
 * Handles the video-completed signal in a VAST video player: it logs the completion, tells any
 * registered event listener, fires the COMPLETE tracking event and moves the player state machine
 * to VIDEO_COMPLETED.
 */
package unnamed;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.VastEvent;
import com.smaato.sdk.video.vast.player.VastVideoPlayer;
import com.smaato.sdk.video.vast.player.VastVideoPlayerModel;
import com.smaato.sdk.video.vast.player.VastVideoPlayerPresenter;

public final class VideoCompletedListener implements Consumer {
    public static final VideoCompletedListener INSTANCE = new VideoCompletedListener();

    @Override
    public final void accept(Object obj) {
        final VastVideoPlayerPresenter.b callback = (VastVideoPlayerPresenter.b) obj;
        callback.this$0.logger.debug(LogDomain.VAST, "onVideoCompleted");
        final VastVideoPlayerModel model = callback.this$0.videoPlayerModel;
        // Calls onComplete only when the reference held in model.d still holds a listener.
        Objects.onNotNull(model.d.get(), VastVideoPlayer.EventListener::onComplete);
        model.b.triggerEventByName(VastEvent.COMPLETE, model.a());
        callback.this$0.vastVideoPlayerStateMachine.onEvent(VideoEventType.VIDEO_COMPLETED);
    }
}
