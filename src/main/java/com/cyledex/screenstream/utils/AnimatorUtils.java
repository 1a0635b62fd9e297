package com.cyledex.screenstream.utils;

import android.animation.PropertyValuesHolder;

/**
 * The property names match View's animatable properties, and ObjectAnimator drives them through
 * the matching setters, such as setRotation. The private constructor keeps this class static-only.
 */
public class AnimatorUtils {
    private AnimatorUtils() {
    }

    /**
     * Constant for "translationY" property_name
     */
    public static final String TRANSLATION_Y = "translationY";
    /**
     * Constant for "translationX" property_name
     */
    public static final String TRANSLATION_X = "translationX";
    /**
     * Constant for "scaleX" property_name
     */
    public static final String SCALE_X = "scaleX";
    /**
     * Constant for "scaleY" property_name
     */
    public static final String SCALE_Y = "scaleY";
    /**
     * Constant for "rotation" property_name
     */
    public static final String ROTATION = "rotation";

    /**
     * Create PropertyValuesHolder for "rotation" property.
     *
     * @param values Values to use.
     * @return PropertyValuesHolder.
     */
    public static PropertyValuesHolder rotation(float... values) {
        // With one value, ObjectAnimator uses it as the end value and starts from the property's
        // current value.
        return PropertyValuesHolder.ofFloat(ROTATION, values);
    }

    /**
     * Create PropertyValuesHolder for "translationX" property.
     *
     * @param values Values to use.
     * @return PropertyValuesHolder.
     */
    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
    }

    /**
     * Create PropertyValuesHolder for "translationY" property.
     *
     * @param values Values to use.
     * @return PropertyValuesHolder.
     */
    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
    }

    /**
     * Create PropertyValuesHolder for "scaleX" property.
     *
     * @param values Values to use.
     * @return PropertyValuesHolder.
     */
    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_X, values);
    }

    /**
     * Create PropertyValuesHolder for "scaleY" property.
     *
     * @param values Values to use.
     * @return PropertyValuesHolder.
     */
    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat(SCALE_Y, values);
    }

}
