/*
 * Declares an empty final class that has no members or behavior.
 */
package com.ixlevia.telmelix.visual.components;

public final class PlaceholderHolder {
}
