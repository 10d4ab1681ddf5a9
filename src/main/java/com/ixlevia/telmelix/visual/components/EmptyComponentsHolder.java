/*
 * A final class with no members, holding no state or behaviour.
 */
package com.ixlevia.telmelix.visual.components;

public final class EmptyComponentsHolder {
}
