package com.ixlevia.clipstudio.ui.activities

import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem

/**
 * What the trim screen does with the chosen range, given as fractions 0..1 of the clip. Returns
 * true when it has finished the activity.
 */
interface TrimBehavior {
    fun handle(activity: BasePreviewActivity, item: ClipVideoItem, rangeLeft: Float, rangeRight: Float): Boolean
}
