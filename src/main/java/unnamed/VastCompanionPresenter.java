/*
 * Prepares a VAST companion element for display. It fits the companion's size to the screen, asks
 * the converter for a resource URI at that pixel size, and then either loads the URI into the view
 * at that size or reports a loading error through onError.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.video.vast.model.VastCompanionScenario;
import com.smaato.sdk.video.vast.model.VastScenarioResourceData;
import com.smaato.sdk.video.vast.utils.VastScenarioResourceDataConverter;
import com.smaato.sdk.video.vast.widget.element.VastElementException;
import com.smaato.sdk.video.vast.widget.element.VastElementLoadingException;
import com.smaato.sdk.video.vast.widget.element.VastElementPresentationManager;
import com.smaato.sdk.video.vast.widget.element.VastElementView;

public final class VastCompanionPresenter implements VastElementPresentationManager {

    @NonNull
    public final VastCompanionScenario scenario;
    @NonNull
    public final Logger logger;
    @NonNull
    public final VastScenarioResourceDataConverter converter;

    public VastCompanionPresenter(
            @NonNull Logger logger,
            @NonNull VastCompanionScenario scenario,
            @NonNull VastScenarioResourceDataConverter converter) {
        // Each dependency is null-checked once here, so a missing one fails at construction rather
        // than during prepare.
        this.logger = Objects.requireNonNull(logger);
        this.scenario = Objects.requireNonNull(scenario);
        this.converter = Objects.requireNonNull(converter);
    }

    @Override
    public final void prepare(@NonNull VastElementView vastElementView,
            @NonNull Consumer<VastElementException> onError) {
        Size size = getSize(scenario);

        VastScenarioResourceData vastScenarioResourceData = scenario.resourceData;
        String resourceUri = converter.getUriFromResources(vastScenarioResourceData, size.width, size.height);
        // An empty result means the resource could not be converted; the view is then left
        // untouched and only onError is called.
        if (TextUtils.isEmpty(resourceUri)) {
            VastElementLoadingException loadingException = new VastElementLoadingException(String.format("Error while preparing Companion. Unable to convert Companion resource: %s", vastScenarioResourceData));
            onError.accept(loadingException);
        } else {
            vastElementView.load(resourceUri);
            vastElementView.setSize(size.width, size.height);
        }
    }

    @NonNull
    private static Size getSize(@NonNull VastCompanionScenario vastScenario) {
        // Uses the system resources' metrics, meaning the whole display's pixels and density
        // rather than any view's bounds.
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int maxWidth = displayMetrics.widthPixels;
        int maxHeight = displayMetrics.heightPixels;
        float scale = displayMetrics.density;
        float companionWidth = UIUtils.dpToPx(UIUtils.getNormalizedSize(vastScenario.width), scale);
        float companionHeight = UIUtils.dpToPx(UIUtils.getNormalizedSize(vastScenario.height), scale);

        // if companionWidth/Height isn't set use maxWidth/Height
        if (companionWidth <= 0) {
            companionWidth = maxWidth;
        }
        if (companionHeight <= 0) {
            companionHeight = maxHeight;
        }

        // scale down companionWidth/Height if bigger than maxWidth/Height
        if (companionWidth > maxWidth) {
            companionHeight = (companionHeight / companionWidth) * maxWidth;
            companionWidth = maxWidth;
        }
        // Runs after the width step, so a box too large in both directions is shrunk twice; for
        // example, 1200x3000 on 1080x1920 becomes 1080x2700 and then 768x1920.
        if (companionHeight > maxHeight) {
            companionWidth = (companionWidth / companionHeight) * maxHeight;
            companionHeight = maxHeight;
        }

        // The casts truncate toward zero, so fractional pixels are dropped.
        return new Size((int) companionWidth, (int) companionHeight);
    }
}
