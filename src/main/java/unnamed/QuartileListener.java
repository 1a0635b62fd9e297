/*
 * Turns quartile changes from the video player model into the matching event listener callbacks.
 */
package unnamed;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.video.vast.player.VastVideoPlayer;
import com.smaato.sdk.video.vast.player.VastVideoPlayerModel;

public final class QuartileListener implements ChangeNotifier.Listener<VastVideoPlayerModel.Quartile> {
    public final VastVideoPlayerModel model;

    public QuartileListener(VastVideoPlayerModel aModel) {
        model = aModel;
    }

    @Override
    public final void onNextValue(final VastVideoPlayerModel.Quartile quartile) {
        VastVideoPlayerModel vastVideoPlayerModel = model;
        // The listener is read from the model's d field on each change; when it yields null the
        // change is dropped.
        final VastVideoPlayer.EventListener listener = vastVideoPlayerModel.d.get();
        if (listener != null) {
            // Dispatch by ordinal: 1, 2 and 3 call onFirstQuartile, onMidPoint and
            // onThirdQuartile, while 0 and any other value call nothing, so reordering the
            // Quartile constants changes which callback fires.
            switch (quartile.ordinal()) {
                case 1:
                    listener.onFirstQuartile();
                    break;
                case 2:
                    listener.onMidPoint();
                    break;
                case 3:
                    listener.onThirdQuartile();
                    break;
            }
        }
    }
}
