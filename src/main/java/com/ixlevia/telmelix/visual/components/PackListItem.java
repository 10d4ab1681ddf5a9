package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.data.PackItem;

/**
 * A view in a pack list that shows one pack and its download state. The pack managers reach it
 * through this type to show download progress and to refresh it once a pack is installed or removed.
 */
public interface PackListItem {

    PackItem getPack();

    /** Option flags the item was bound with (what its pack dialog offers). */
    int getOptions();

    boolean isDownloading();

    /** Download progress of the pack, in percent. */
    void onProgress(int percent);

    void setUninstallingState(boolean uninstalling);

    void invalidate();
}
