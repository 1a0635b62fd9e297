package unnamed;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.image.ad.ImageAdInteractor;

public final class ImageImpressionListener implements ImageAdInteractor.Callback {
    public final ImageAdHandler owner;

    public ImageImpressionListener(ImageAdHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onImpressionTriggered() {
        // ImpressionTask runs only while listenerRef still yields a listener; otherwise the
        // impression is not passed on.
        ImageAdHandler owner = this.owner;
        Objects.onNotNull(
                owner.listenerRef.get(), new ImpressionTask(owner));
    }
}
