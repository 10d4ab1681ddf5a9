/*
 * Shows single-button SimpleDialogFragment messages: one points the user to a store through a
 * link, and one asks for a rating and reports its dismissal to the caller. Each first removes any
 * simple dialog already showing, so only one is on screen at a time.
 */
package app.packs

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment

object StoreDialogs {

    fun showStoreDialog(activity: Activity, store: String, storeLink: String) {
        if (SimpleDialogFragment.isShowing()) {
            hideSimpleDialog(activity)
        }
        // The store name fills the message placeholder and is also passed to setMessageWithLink as
        // the text tied to storeLink.
        val message = activity.resources.getString(R.string.message_go_to_store, store)
        SimpleDialogFragment.newBuilder()
            .setMessageWithLink(message, store, storeLink)
            .setPositiveTextId(R.string.ok)
            .build()
            .show(activity)
    }

    @JvmStatic
    fun showRateDialog(activity: Activity, listener: DialogInterface.OnDismissListener) {
        if (SimpleDialogFragment.isShowing()) {
            hideSimpleDialog(activity)
        }
        val message = activity.resources.getString(R.string.rate_message)
        SimpleDialogFragment
            .newBuilder()
            .setMessage(message)
            .setPositiveTextId(R.string.ok)
            .build()
            .setOnDismissListener(listener)
            .show(activity)
    }

    /**
     * Returns quietly when the activity is not an AppCompatActivity or no fragment is tagged
     * SimpleDialog. commitNowAllowingStateLoss removes the fragment synchronously and also works
     * after state was saved, so a dialog shown right after does not meet the old one.
     */
    @JvmStatic
    fun hideSimpleDialog(activity: Activity) {
        (activity as? AppCompatActivity)?.supportFragmentManager ?: return
        val fragment = (activity as? AppCompatActivity)?.supportFragmentManager?.findFragmentByTag("SimpleDialog") ?: return
        (activity as? AppCompatActivity)?.supportFragmentManager?.beginTransaction()?.remove(fragment)?.commitNowAllowingStateLoss()
    }
}
