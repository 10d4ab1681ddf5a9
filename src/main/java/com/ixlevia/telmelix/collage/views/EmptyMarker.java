/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.telmelix.collage.views;

final public class EmptyMarker {
}
