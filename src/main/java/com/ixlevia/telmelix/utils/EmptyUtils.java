/*
 * Declares a final class that has no members.
 */
package com.ixlevia.telmelix.utils;

public final class EmptyUtils {
}
