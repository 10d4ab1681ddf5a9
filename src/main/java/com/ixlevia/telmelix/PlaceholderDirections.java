/*
 * Declares an empty final class with no fields or methods at all.
 */
package com.ixlevia.telmelix;

public final class PlaceholderDirections {
}
