/*
 * Holds two fixed integer attribute ids as compile-time constants.
 */
package com.ixlevia.pixabay;

public final class PixabayAttrIds {

    public static final int attrGridSpan = 2130968863;
    public static final int attrColumnCount = 2130969739;
}
