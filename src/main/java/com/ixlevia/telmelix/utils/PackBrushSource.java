/*
 * Supplies the pack ids of a category for one content type.
 */
package com.ixlevia.telmelix.utils;

import java.util.List;

public interface PackBrushSource {
    List<Integer> getPackIdsForCategory(int categoryId, int contentType);
}
