/*
 * Consumer that applies a fixed mute or unmute choice to a VAST video presenter callback. It logs
 * the click, sets model.i, fires the matching VAST tracking event with model.a(), and calls the
 * player listener from model.d when one is present.
 */
package unnamed;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.VastEvent;
import com.smaato.sdk.video.vast.player.VastVideoPlayer;
import com.smaato.sdk.video.vast.player.VastVideoPlayerModel;
import com.smaato.sdk.video.vast.player.VastVideoPlayerPresenter$b;

public final class MuteToggleConsumer implements Consumer {

    public final boolean muted;

    public MuteToggleConsumer(boolean muted) {
        this.muted = muted;
    }

    @Override
    public final void accept(Object instance) {
        // The argument must be a presenter callback; any other object makes the cast throw
        // ClassCastException before anything is logged.
        VastPresenterHost.VideoPresenterCallback callback = (VastPresenterHost.VideoPresenterCallback) instance;
        if (this.muted) {
            VastVideoPlayerPresenter$b presenterCallback = (VastVideoPlayerPresenter$b) callback;
            presenterCallback.this$0.logger.debug(LogDomain.VAST, "onMuteClicked");
            VastVideoPlayerModel model = presenterCallback.this$0.videoPlayerModel;
            model.i = true;
            model.b.triggerEventByName(VastEvent.MUTE, model.a());
            // Objects.onNotNull skips the onMute call when model.d.get() returns null.
            Objects.onNotNull(model.d.get(), VastVideoPlayer.EventListener::onMute);
        } else {
            // Mirrors the mute branch, with model.i cleared and UNMUTE and onUnmute used instead.
            VastVideoPlayerPresenter$b presenterCallback = (VastVideoPlayerPresenter$b) callback;
            presenterCallback.this$0.logger.debug(LogDomain.VAST, "onUnmuteClicked");
            VastVideoPlayerModel model = presenterCallback.this$0.videoPlayerModel;
            model.i = false;
            model.b.triggerEventByName(VastEvent.UNMUTE, model.a());
            Objects.onNotNull(model.d.get(), VastVideoPlayer.EventListener::onUnmute);
        }
    }
}
