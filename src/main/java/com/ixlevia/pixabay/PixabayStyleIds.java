/*
 * Holds a single fixed integer style id as a compile-time constant.
 */
package com.ixlevia.pixabay;

public final class PixabayStyleIds {

    public static final int styleDefault = 2132083123;
}
