package unnamed;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

/**
 * Overrides narrow each result back to this builder type so chained calls keep the typed API.
 */
public class GlideTypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    public GlideTypedRequestBuilder(
            @NonNull Glide glide,
            @NonNull GlideRequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context
    ) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder applyOptions(@NonNull GlideRequestOptions options) {
        return (GlideTypedRequestBuilder) super.applyOptions(options);
    }

    /**
     * A null model still counts as set, because isModelSet is true whatever the argument.
     */
    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Object model) {
        // Stores the model on this instance and returns it, so no copy is made.
        this.model = model;
        this.isModelSet = true;
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable String string) {
        this.model = string;
        this.isModelSet = true;
        return this;
    }

    @CheckResult
    @Override
    public GlideTypedRequestBuilder<TranscodeType> copy() {
        return (GlideTypedRequestBuilder<TranscodeType>) super.copy();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions apply(@NonNull GlideRequestOptions options) {
        return (GlideTypedRequestBuilder) super.applyOptions(options);
    }

    /**
     * Delegates to copy(), so callers get an independent builder and this never throws
     * CloneNotSupportedException.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions asType(@NonNull Class type) {
        return (GlideTypedRequestBuilder) super.asType(type);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions transition(@NonNull GlideTransitionOptions transitionOptions) {
        return (GlideTypedRequestBuilder) super.transition(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions thumbnail(@NonNull ThumbnailSource thumbnailSource) {
        return (GlideTypedRequestBuilder) super.thumbnail(thumbnailSource);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@DrawableRes int drawableResourceId) {
        return (GlideTypedRequestBuilder) super.placeholder(drawableResourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop() {
        return (GlideTypedRequestBuilder) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter() {
        return (GlideTypedRequestBuilder) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (GlideTypedRequestBuilder) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        return (GlideTypedRequestBuilder) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions error(@DrawableRes int drawableResourceId) {
        return (GlideTypedRequestBuilder) super.error(drawableResourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideTypedRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions set(@NonNull Option k, @NonNull Object o) {
        return (GlideTypedRequestBuilder) super.set(k, o);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull CacheKey key) {
        return (GlideTypedRequestBuilder) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideTypedRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions decodeFormat(@NonNull Transformation format) {
        return (GlideTypedRequestBuilder) transform(format, true);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean only) {
        return (GlideTypedRequestBuilder) super.onlyRetrieveFromCache(only);
    }

    /**
     * Null listeners are ignored. The list is created on the first non-null one, and the same
     * listener added twice is kept twice.
     */
    @Override
    @NonNull
    @CheckResult
    public RequestBuilder addListener(@Nullable RequestListener requestListener) {
        if (requestListener != null) {
            if (this.requestListeners == null) {
                this.requestListeners = new ArrayList();
            }

            this.requestListeners.add(requestListener);
        }

        return this;
    }
}
