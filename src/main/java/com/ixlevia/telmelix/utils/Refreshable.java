/*
 * Declares a single no-argument refresh operation for objects that can reload their own state on
 * request.
 */
package com.ixlevia.telmelix.utils;

public interface Refreshable {
    void refresh();
}
