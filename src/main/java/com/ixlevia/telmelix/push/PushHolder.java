/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.push;

public final class PushHolder {
}
