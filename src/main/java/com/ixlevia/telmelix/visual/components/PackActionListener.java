/*
 * Callbacks fired when a pack list item is selected or changed.
 */
package com.ixlevia.telmelix.visual.components;

public interface PackActionListener {
	void onItemSelected(PackListItem item);
	void onItemChanged(PackListItem item);
}
