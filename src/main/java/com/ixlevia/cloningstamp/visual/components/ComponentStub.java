/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixlevia.cloningstamp.visual.components;

public final class ComponentStub {
}
