/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package com.ixlevia.clipstudio.data;

public final class UnusedHolder {}
