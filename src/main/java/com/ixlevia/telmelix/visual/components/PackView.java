package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.data.PackItem;

/**
 * A banner or card that offers one pack. The host reads its pack and option flags, and pushes the
 * download progress and the downloading or uninstalling state back into it.
 */
public interface PackView {

    PackItem getPack();

    boolean isDownloading();

    void setDownloadingState(boolean downloading);

    void setUninstallingState(boolean uninstalling);

    /** Download progress of the pack, in percent. */
    void setProgress(int progress);

    /** Option flags that the pack dialog offers for this banner. */
    int getOptions();
}
