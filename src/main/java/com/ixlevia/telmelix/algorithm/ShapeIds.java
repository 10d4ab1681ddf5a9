/*
 * Checks whether an id lies in the shape range 1001 to 1799 inclusive.
 */
package com.ixlevia.telmelix.algorithm;

public class ShapeIds {

    public static boolean isShapeId(int id) {
        return (id >= 1001 && id < 1800);
    }
}
