/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.core;

public final class CoreHelper {
}
