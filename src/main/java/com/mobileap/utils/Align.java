/*
 * Delegates to MathUtils.center, giving the offset that centres one size inside another.
 */
package com.mobileap.utils;

/**
 * Layout alignment for the menu and text screens.
 */
public final class Align {
    public static int center(int a, int b) {
        return MathUtils.center(a, b);
    }
}
