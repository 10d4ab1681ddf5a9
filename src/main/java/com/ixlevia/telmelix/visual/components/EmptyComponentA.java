/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.visual.components;

public final class EmptyComponentA {}
