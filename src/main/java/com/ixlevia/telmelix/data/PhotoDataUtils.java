/*
 * Declares a final class that has no fields or methods.
 */
package com.ixlevia.telmelix.data;

public final class PhotoDataUtils {
}
