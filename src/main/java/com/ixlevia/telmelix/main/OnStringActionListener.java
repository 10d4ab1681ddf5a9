/*
 * Callback for a string item that was selected or long-pressed.
 */
package com.ixlevia.telmelix.main;

public interface OnStringActionListener {
    void onItemSelected(String item);
    void onItemLongPressed(String item);
}
