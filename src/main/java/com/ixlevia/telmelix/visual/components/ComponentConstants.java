/*
 * Final class with no members; it currently defines no constants.
 */
package com.ixlevia.telmelix.visual.components;

public final class ComponentConstants {
}
