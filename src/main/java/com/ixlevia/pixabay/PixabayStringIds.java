/*
 * Holds a single fixed integer resource id as a compile-time constant.
 */
package com.ixlevia.pixabay;

public final class PixabayStringIds {

    public static final int stringPlaceholder = 2131100673;
}
