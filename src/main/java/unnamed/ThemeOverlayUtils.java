/*
 * Wraps a context in the theme overlay named by the materialThemeOverlay attribute, then layers
 * any explicit theme attribute from the same attribute set on top. The input context is returned
 * unchanged when no overlay resolves. It is also returned unchanged when it is already a
 * ContextThemeWrapper built on that same overlay, so calling this again on its own result adds no
 * second wrapper.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {

    public static final int[] THEME_ATTRS;
    public static final int[] MATERIAL_OVERLAY_ATTRS;
    @NonNull
    public static Context createOverlayContext(@NonNull Context context, @Nullable final AttributeSet attributeSet, @AttrRes final int defStyleAttrRes, @StyleRes final int defStyleRes) {
        final TypedArray obtainStyledAttributes;
        int n;
        boolean b;
        TypedArray obtainStyledAttributes2;
        int resourceId;
        int resourceId2;
        obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ThemeOverlayUtils.MATERIAL_OVERLAY_ATTRS, defStyleAttrRes, defStyleRes);
        n = obtainStyledAttributes.getResourceId(0, 0);
        // Recycled at once because only the overlay resource id is needed; 0 means none was found
        // in the attribute set, the default style attribute or the default style.
        obtainStyledAttributes.recycle();
        if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).getThemeResId() == n) {
            b = true;
        }
        else {
            b = false;
        }
        if (n == 0 || b) {
            return context;
        }
        else {
            final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, n);
            obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, ThemeOverlayUtils.THEME_ATTRS);
            resourceId = obtainStyledAttributes2.getResourceId(0, 0);
            resourceId2 = obtainStyledAttributes2.getResourceId(1, 0);
            obtainStyledAttributes2.recycle();
            // The first THEME_ATTRS entry wins; the R.attr.theme entry is used only when the first
            // resolves to 0.
            if (resourceId == 0) {
                resourceId = resourceId2;
            }
            if (resourceId != 0) {
                // Applied with force set to true, so the explicit theme's values override those of
                // the overlay.
                contextThemeWrapper.getTheme().applyStyle(resourceId, true);
            }
            return (Context)contextThemeWrapper;
        }
    }
    
    static {
        THEME_ATTRS = new int[] { 16842752, R.attr.theme };
        MATERIAL_OVERLAY_ATTRS = new int[] { R.attr.materialThemeOverlay };
    }
}
