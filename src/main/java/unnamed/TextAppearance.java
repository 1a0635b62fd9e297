/*
 * Reads size, colors, style, typeface index, font family and shadow from a style once, then
 * applies them to a TextPaint. ensureTypeface resolves a fallback typeface from the family name or
 * the typeface index. fetchFont tries to load the font resource through ResourcesCompat and
 * reports to a FontLoadCallback. applyToPaint sets the fallback first and gives fetchFont a
 * PaintFontCallback built from this object, the paint and the caller's callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.R;

/**
 * Parses the attributes under a TextAppearance style, and constructs a typeface/fontFamily
 * description.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TextAppearance {

    private static final String TAG = "TextAppearance";

    /**
     * Values of android:typeface: 1 sans, 2 serif, 3 monospace. An unset attribute defaults to 1
     * and so picks sans serif.
     */
    private static final int DEFAULT_TYPEFACE = 1;
    private static final int SANS_TYPEFACE = 1;
    private static final int SERIF_TYPEFACE = 2;
    private static final int MONOSPACE_TYPEFACE = 3;

    public final float textSize;

    /**
     * Main text color.
     */
    @Nullable
    public final ColorStateList textColor;
    /**
     * Typeface style flags, NORMAL by default; used both to build the typeface and to fake any
     * bold or italic the face lacks.
     */
    public final int textStyle;
    public final int typefaceIndex;

    /**
     * {@link Typeface} which was cached from the fontFamily at #ensureTypeface
     */
    public Typeface typeface;

    /**
     * {@link FontRes} from fontFamily attribute.
     */
    @FontRes
    public final int fontResId;
    @Nullable
    public final String fontFamily;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    @Nullable
    public final ColorStateList shadowColor;
    /**
     * Once set, whether the load succeeded, failed or was not needed, fetchFont reports the cached
     * typeface at once and does not load again.
     */
    public boolean fontLoaded = false;

    public TextAppearance(@NonNull Context context, @StyleRes int id) {
        TypedArray a = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        textSize = a.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        this.textColor =
                AppContext.getColorStateList(context, a, R.styleable.TextAppearance_android_textColor);
        // Hint and link colors are read but not kept.
        AppContext.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);
        AppContext.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);
        this.textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, Typeface.NORMAL);
        this.typefaceIndex = a.getInt(R.styleable.TextAppearance_android_typeface, DEFAULT_TYPEFACE);
        // The app-namespace fontFamily wins over android:fontFamily; the same index supplies both
        // the resource id and the string.
        int fontFamilyId =
                a.hasValue(R.styleable.TextAppearance_fontFamily)
                        ? R.styleable.TextAppearance_fontFamily
                        : R.styleable.TextAppearance_android_fontFamily;
        // 0 means the family is not a font resource, which fetchFont treats as nothing to load.
        this.fontResId = a.getResourceId(fontFamilyId, 0);
        this.fontFamily = a.getString(fontFamilyId);
        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor =
                AppContext.getColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
        this.shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
        this.shadowRadius =
                a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
        a.recycle();
    }

    /**
     * Works only when no typeface is cached. It first tries Typeface.create on the family name; if
     * that leaves null, it takes the base face for typefaceIndex and applies textStyle. Example:
     * no family with index 2 gives Typeface.create(SERIF, textStyle); an index outside 1 to 3
     * gives DEFAULT.
     */
    public final void ensureTypeface() {
        if (this.typeface == null && this.fontFamily != null) {
            this.typeface = Typeface.create(this.fontFamily, textStyle);
        }
        if (this.typeface == null) {
            switch (typefaceIndex) {
                case SANS_TYPEFACE:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case SERIF_TYPEFACE:
                    typeface = Typeface.SERIF;
                    break;
                case MONOSPACE_TYPEFACE:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * ensureTypeface guarantees a fallback. With no resource, or once loading has ended, the
     * callback gets the cached face with true; otherwise a successful load reports the new face
     * with false.
     */
    public void fetchFont(@NonNull Context context, @NonNull final FontLoadCallback callback) {
        ensureTypeface();

        if (fontResId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }
        try {
            ResourcesCompat.getFont(
                    context,
                    fontResId,
                    new ResourcesCompat.FontCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                            fontLoaded = true;
                            callback.onFontRetrievalFailed(reason);
                        }

                        @Override
                        public void onFontRetrieved(@NonNull Typeface typeface) {
                            // The loaded face is restyled with textStyle and replaces the
                            // fallback, so later fetchFont calls reuse it.
                            TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
                            fontLoaded = true;
                            callback.onFontRetrieved(TextAppearance.this.typeface, false);
                        }
                    },
                    null);
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d(TAG, "Error loading font " + fontFamily, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * The fallback typeface is applied before fetchFont runs. Colors and shadow are set after it,
     * so a callback that fires synchronously sees the paint before its color is set.
     */
    public void applyToPaint(@NonNull Context context, @NonNull TextPaint textPaint, @NonNull FontLoadCallback callback) {
        ensureTypeface();
        applyTypefaceToPaint(textPaint, typeface);
        fetchFont(
                context,
                new PaintFontCallback(this, textPaint, callback));
        // Picks colors for the paint's drawableState, falling back to each list's default; no
        // textColor means black and no shadowColor means transparent.
        int textColor =
                this.textColor != null
                        ? this.textColor.getColorForState(textPaint.drawableState, this.textColor.getDefaultColor())
                        : Color.BLACK;
        textPaint.setColor(textColor);
        textPaint.setShadowLayer(
                shadowRadius,
                shadowDx,
                shadowDy,
                shadowColor != null
                        ? shadowColor.getColorForState(
                        textPaint.drawableState, shadowColor.getDefaultColor())
                        : Color.TRANSPARENT);
    }

    /**
     * Fakes only the style bits the face lacks. Example: textStyle BOLD|ITALIC (3) on a BOLD face
     * (1) gives fake 2, so no fake bold but a -0.25 skew.
     */
    public void applyTypefaceToPaint(@NonNull TextPaint tp, @NonNull Typeface typeface) {
        tp.setTypeface(typeface);
        int fake = textStyle & ~typeface.getStyle();
        tp.setFakeBoldText((fake & Typeface.BOLD) != 0);
        tp.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0);
        tp.setTextSize(textSize);
    }

}
