/*
 * Consumer applied to a video player presenter listener. Only when the player model's h field is
 * true does it store the click position in the model, fire the video click tracking beacon and
 * notify the listeners. The coordinates are fixed at construction and applied later, when accept
 * runs.
 */
package unnamed;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.VastBeaconEvent;
import com.smaato.sdk.video.vast.player.VastVideoPlayer;
import com.smaato.sdk.video.vast.player.VastVideoPlayerModel;
import com.smaato.sdk.video.vast.player.VastVideoPlayerPresenter;

public final class VideoClickHandler implements Consumer {
   public final float clickX;
   public final float clickY;

   public VideoClickHandler(float clickX, float clickY) {
      this.clickX = clickX;
      this.clickY = clickY;
   }

   @Override
   public final void accept(Object value) {
      float x = this.clickX;
      float y = this.clickY;
      VastVideoPlayerPresenter.b presenterListener = (VastVideoPlayerPresenter.b)value;
      VastVideoPlayerModel model = presenterListener.this$0.videoPlayerModel;
      ClickEventListener clickListener = new ClickEventListener(presenterListener);
      // The coordinates are stored before the beacon and the listeners fire; when h is false the
      // click is ignored entirely.
      if(model.h) {
         model.k = x;
         model.l = y;
         model.b(VastBeaconEvent.SMAATO_VIDEO_CLICK_TRACKING);
         Objects.onNotNull(model.d.get(), VastVideoPlayer.EventListener::onAdClick);
         model.e.a(null, model.new a(clickListener, (byte)0));
      }
   }
}
