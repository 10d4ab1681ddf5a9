/*
 * Turns a trim range chosen in a preview activity into that activity's result. Each action object
 * supplies its own TrimBehavior, and the behaviors differ in three ways: whether the result intent
 * carries a TrimVideoCookie or the clip item, whether a trim operation is added to the item, and
 * whether the activity is finished. getAll lists the four actions.
 */
package com.ixlevia.clipstudio.ui.activities

import android.app.Activity
import android.content.Intent
import com.ixlevia.clipstudio.coreclip.models.ClipItem
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem
import com.ixlevia.clipstudio.data.TrimVideoCookie
import com.ixlevia.clipstudio.operations.VideoOperation

/**
 * Each action wraps one TrimBehavior. handle returns true when it has finished the activity with
 * RESULT_OK, and false when it only sets a result and leaves the activity open.
 */
sealed class TrimAction private constructor(val behavior: TrimBehavior) {
    /**
     * Sends the item back as it was received, with RESULT_CANCELED, and does not call finish.
     */
    object CancelAction : TrimAction(object : TrimBehavior {
        override fun handle(activity: BasePreviewActivity, item: ClipVideoItem, rangeLeft: Float, rangeRight: Float): Boolean {
            val resultIntent = Intent()
            ClipItem.putInIntent(resultIntent, item)
            activity.setResult(Activity.RESULT_CANCELED, resultIntent)
            return false
        }
    })

    /**
     * Unlike the other actions, the result intent carries only the TrimVideoCookie, not the item,
     * and nothing is added to the item's operations.
     */
    object ApplyTrimAction : TrimAction(object : TrimBehavior {
        override fun handle(activity: BasePreviewActivity, item: ClipVideoItem, rangeLeft: Float, rangeRight: Float): Boolean {
            val cookie = TrimVideoCookie(item.id, rangeLeft, rangeRight)
            val resultIntent = Intent()
            TrimVideoCookie.putToIntent(resultIntent, cookie)
            VideoOperation(3, cookie).itemId = item.id
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
            return true
        }
    })

    object ApplyTrimIfChangedAction : TrimAction(object : TrimBehavior {
        override fun handle(activity: BasePreviewActivity, item: ClipVideoItem, rangeLeft: Float, rangeRight: Float): Boolean {
            // Do not trim video if player progress markers were not changed
            if (rangeLeft != 0f || rangeRight != 1f) {
                val cookie = TrimVideoCookie(item.id, rangeLeft, rangeRight)
                item.addOperation(VideoOperation(3, cookie))
                VideoOperation(3, cookie).itemId = item.id
            }

            val resultIntent = Intent()
            ClipItem.putInIntent(resultIntent, item)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
            return true
        }
    })

    /**
     * Adds the trim operation even for the full 0 to 1 range, with itemId set before it is
     * attached to the item.
     */
    object SaveTrimAction : TrimAction(object : TrimBehavior {
        override fun handle(activity: BasePreviewActivity, item: ClipVideoItem, rangeLeft: Float, rangeRight: Float): Boolean {
            val cookie = TrimVideoCookie(item.id, rangeLeft, rangeRight)
            val operation = VideoOperation(3, cookie)
            operation.itemId = item.id
            item.addOperation(operation)

            val resultIntent = Intent()
            ClipItem.putInIntent(resultIntent, item)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
            return true
        }
    })

    companion object {
        // Returns the singleton actions in a fixed order, with CancelAction last.
        fun getAll(): List<TrimAction> {
            return listOf(ApplyTrimAction, ApplyTrimIfChangedAction, SaveTrimAction, CancelAction)
        }
    }
}
