/*
 * Declares an empty final class that has no members.
 */
package com.ixlevia.colorsplash.components;

public final class ColorSplashStub {
}
