/*
 * Immutable holder of an ad's settings: a size supplier, date formatting helpers and optional
 * click and impression URLs, all fixed at construction.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.fi.Supplier;
import com.smaato.sdk.video.utils.DateFormatUtils;

public final class AdSizeConfig {
    @NonNull
    public final SizeSupplier sizeSupplier;
    @NonNull
    public final DateFormatUtils dateFormatUtils;
    @Nullable
    public final String clickUrl;
    @Nullable
    public final String impressionUrl;

    public AdSizeConfig(@NonNull SizeSupplier sizeSupplier,
                        @NonNull final DateFormatUtils dateFormatUtils,
                        @Nullable String clickUrl,
                        @Nullable String impressionUrl) {
        // The supplier and date utils go through Objects.requireNonNull; the two URLs are stored
        // as given and may be null.
        this.sizeSupplier = Objects.requireNonNull(sizeSupplier);
        this.dateFormatUtils = Objects.requireNonNull(dateFormatUtils);
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
    }

    /**
     * Named Supplier of Size, so a size source can be passed around under its own type.
     */
    public interface SizeSupplier extends Supplier<Size> {
    }
}
