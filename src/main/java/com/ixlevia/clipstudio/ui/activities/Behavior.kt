/*
 * Turns the result of a trim screen into the result Intent of the preview activity, with one
 * TrimBehavior handler for each constant. handle gets the activity, the video item and the left
 * and right range bounds, sets the activity result, and returns whether it finished the activity.
 * CANCEL leaves the activity open and returns false. The other constants set RESULT_OK, finish and
 * return true. DEFAULT sends back only the range as a TrimVideoCookie, while EDIT_VIDEO and
 * POSTERS send back the whole item.
 */
package com.ixlevia.clipstudio.ui.activities

import android.app.Activity
import android.content.Intent
import com.ixlevia.clipstudio.coreclip.models.ClipItem
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem
import com.ixlevia.clipstudio.data.TrimVideoCookie
import com.ixlevia.clipstudio.operations.VideoOperation

enum class Behavior(val behavior: TrimBehavior) {

    // cancel edit
    CANCEL(object : TrimBehavior {

        override fun handle(
            activity: BasePreviewActivity,
            item: ClipVideoItem,
            rangeLeft: Float,
            rangeRight: Float
        ): Boolean {
            val intent = Intent()
            ClipItem.putInIntent(intent, item)
            // The canceled result still carries the item, so the caller can read it back;
            // returning false tells the caller the activity was not finished here.
            activity.setResult(Activity.RESULT_CANCELED, intent)
            return false
        }
    }),

    DEFAULT(object : TrimBehavior {

        override fun handle(
            activity: BasePreviewActivity,
            item: ClipVideoItem,
            rangeLeft: Float,
            rangeRight: Float
        ): Boolean {
            val cookie = TrimVideoCookie(item.id, rangeLeft, rangeRight)
            val resultIntent = Intent()
            // Only the cookie goes into the result, so the caller gets the id and range but not
            // the item itself.
            TrimVideoCookie.putToIntent(resultIntent, cookie)
            val operation = VideoOperation(3, cookie)
            operation.itemId = item.id

            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()

            return true
        }
    }),

    EDIT_VIDEO(object : TrimBehavior {

        override fun handle(
            activity: BasePreviewActivity,
            item: ClipVideoItem,
            rangeLeft: Float,
            rangeRight: Float
        ): Boolean {
            // Only a range other than exactly 0 to 1 adds a trim operation; for example 0.2 to 1
            // adds one, while 0 to 1 returns the item as it came.
            if (rangeLeft != 0f || rangeRight != 1f) {
                val cookie = TrimVideoCookie(item.id, rangeLeft, rangeRight)
                val operation = VideoOperation(3, cookie)
                item.addOperation(operation)
                val copyCookie = VideoOperation(3, cookie)
                copyCookie.setItemId(item.id)
            }
            val intent = Intent()
            ClipItem.putInIntent(intent, item)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
            return true
        }
    }),

    //Edit from posters
    POSTERS(object : TrimBehavior {

        override fun handle(
            activity: BasePreviewActivity,
            item: ClipVideoItem,
            rangeLeft: Float,
            rangeRight: Float
        ): Boolean {
            val cookie = TrimVideoCookie(item.id, rangeLeft, rangeRight)
            val operation = VideoOperation(3, cookie)
            operation.itemId = item.id
            // Unlike EDIT_VIDEO, the operation is added even when the range is 0 to 1.
            item.addOperation(operation)
            val intent = Intent()
            ClipItem.putInIntent(intent, item)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
            return true
        }
    });
}
