package com.ixlevia.telmelix.data.cookies;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings that carry a mask drawn or segmented by the user: the project and preset code find the
 * segmentation task and the mask files behind it.
 */
public interface MaskSource {
    void clearMasksPaths();

    SegmentationTask getSegmentationTask();

    boolean isUsingRemoteSegmentation();

    /**
     * The mask file of the segmentation task, the enhanced one when there is one.
     */
    default List<String> getRemoteSegmentationMaskFileNameList() {
        List<String> maskList = new ArrayList<>();
        SegmentationTask task = getSegmentationTask();
        if (task != null) {
            if (!TextUtils.isEmpty(task.getEnhancedMaskFileName())) {
                maskList.add(task.getEnhancedMaskFileName());
            } else if (!TextUtils.isEmpty(task.getMaskFileName())) {
                maskList.add(task.getMaskFileName());
            }
        }
        return maskList;
    }

    default boolean isMaskChanged(MaskSource maskSource) {
        return !equals(maskSource);
    }
}
