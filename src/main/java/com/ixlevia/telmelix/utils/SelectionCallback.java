package com.ixlevia.telmelix.utils;

/**
 * Told when the mask menu has changed the list of masks.
 */
public interface SelectionCallback {
    void onChanged();
}
