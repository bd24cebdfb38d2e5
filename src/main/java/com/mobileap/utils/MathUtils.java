/*
 * Stateless integer helpers, plus one Random shared by every call.
 */
package com.mobileap.utils;

import java.util.Random;

/**
 * Small integer helpers for layout and chance.
 */
public final class MathUtils {
    private static final Random rnd = new Random();

    /**
     * Half the difference of the two sizes, in either order: the offset that centres the smaller
     * in the larger.
     */
    public static int center(int a, int b) {
        return Math.abs(a - b) / 2;
    }

    /**
     * Where the second half starts: the difference less its first half, so an odd difference
     * gives one more than center.
     */
    public static int centerEnd(int a, int b) {
        // E.g. sizes 10 and 3: center gives 3 and centerEnd gives 4, which together make the
        // difference 7.
        return Math.abs(a - b) - center(a, b);
    }

    /** A random value from min to max, both included. */
    public static int random(int min, int max) {
        // max - min + 1 is how many values there are; random(0, 1) gives 0 or 1.
        return min + rnd.nextInt(max - min + 1);
    }
}
