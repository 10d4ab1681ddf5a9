/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.utils;

public final class EmptyStub {
}
