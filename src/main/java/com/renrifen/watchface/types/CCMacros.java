/*
 * Converts radians to degrees in float, multiplying by 180 before dividing by π.
 */
package com.renrifen.watchface.types;

public class CCMacros {

    /**
     * For example π/2 → 90.
     */
    public static float CC_RADIANS_TO_DEGREES(float radians) {
        return radians * 180f / (float) Math.PI;
    }
}
