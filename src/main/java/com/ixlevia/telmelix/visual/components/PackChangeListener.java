package com.ixlevia.telmelix.visual.components;

/**
 * Told that a pack's state changed (downloaded, bought, removed), so the rows showing it can be
 * refreshed.
 */
public interface PackChangeListener {
    void onPackChanged(int packId);
}
