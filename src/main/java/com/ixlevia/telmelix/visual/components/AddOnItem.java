package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.data.PackInfo;

/**
 * A store row that shows one add-on pack. The host reads its pack and state, and pushes download
 * progress, options and the downloading or uninstalling state back into it.
 */
public interface AddOnItem {

    PackInfo getPack();

    boolean isDownloading();

    void setDownloadingState(boolean downloading);

    void setUninstallingState(boolean uninstalling);

    /** Download progress of the pack, in percent. */
    int getProgress();

    void setProgress(int progress);

    /** Option flags that the pack dialog offers for this row. */
    int getOptions();

    void setOptions(int options);
}
