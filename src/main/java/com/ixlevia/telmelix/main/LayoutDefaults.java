/*
 * An empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.main;

public final class LayoutDefaults {
}
