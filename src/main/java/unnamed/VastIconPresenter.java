/*
 * Prepares a VAST icon element for display. The icon's scenario size is clamped to between 12 and
 * 50 dp on each axis and converted to pixels with the display density. The converter then uses
 * those pixels to pick a resource URI. The view loads that URI at the same pixel size, or onError
 * receives a loading exception when the URI comes back empty.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.VastIconScenario;
import com.smaato.sdk.video.vast.utils.VastScenarioResourceDataConverter;
import com.smaato.sdk.video.vast.widget.element.VastElementException;
import com.smaato.sdk.video.vast.widget.element.VastElementLoadingException;
import com.smaato.sdk.video.vast.widget.element.VastElementPresentationManager;
import com.smaato.sdk.video.vast.widget.element.VastElementView;

public final class VastIconPresenter implements VastElementPresentationManager {

    @NonNull
    public final VastIconScenario scenario;
    @NonNull
    public final Logger logger;
    @NonNull
    public final VastScenarioResourceDataConverter converter;

    public VastIconPresenter(
            @NonNull Logger logger,
            @NonNull VastIconScenario scenario,
            @NonNull VastScenarioResourceDataConverter converter) {
        this.logger = Objects.requireNonNull(logger);
        this.scenario = Objects.requireNonNull(scenario);
        this.converter = Objects.requireNonNull(converter);
    }

    @Override
    public final void prepare(@NonNull VastElementView vastElementView,
            @NonNull Consumer<VastElementException> onError) {
        // System resources supply the density of the whole display, not of any particular view's
        // context.
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        final float density = displayMetrics.density;
        final float vastSizeWidth = scenario.width;
        final float vastSizeHeight = scenario.height;

        float width = UIUtils.getNormalizedSize(vastSizeWidth);
        final int maxSize = 50;
        final int minSize = 12;
        // Each axis is clamped independently, so the aspect ratio is not kept; for example, a
        // normalized width of 100 and height of 10 become 50 and 12 dp.
        float actualWidth = Math.max(Math.min(width, maxSize), minSize);

        float height = UIUtils.getNormalizedSize(vastSizeHeight);
        float actualHeight = Math.max(Math.min(height, maxSize), minSize);

        // These pixel values go both to the converter and to setSize, so the resource and the view
        // share one size.
        final int widthPx = UIUtils.dpToPx(actualWidth, density);
        final int heightPx = UIUtils.dpToPx(actualHeight, density);
        final String resourceUri = converter.getUriFromResources(scenario.resourceData, widthPx, heightPx);
        // An empty result means the resource could not be converted; the view is not loaded or
        // resized.
        if (TextUtils.isEmpty(resourceUri)) {
            VastElementLoadingException loadingException = new VastElementLoadingException(String.format("Error while preparing Icon. Unable to convert Icon resource: %s", scenario.resourceData));
            onError.accept(loadingException);
        } else {
            vastElementView.load(resourceUri);
            vastElementView.setSize(widthPx, heightPx);
        }
    }
}
