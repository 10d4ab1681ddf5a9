/*
 * Supplies a list of Integer indexes for the window given by offset and amount.
 */
package com.ixlevia.telmelix.utils;

import java.util.List;

public interface PackBrushSource {
    List<Integer> getIndexList(int offset, int amount);
}
