package purchase

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixlevia.telmelix.R

/**
 * Dialogs of the purchase flow that a pack dialog shows over its screen.
 */
object PurchaseDialogs {

    /**
     * Tells the user the purchase went through; onClosed runs when the dialog is closed by its
     * button or dismissed. Nothing is shown over a finishing screen.
     */
    @JvmStatic
    fun showPurchaseCompleted(activity: Activity, onClosed: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.purchase_completed)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onClosed() }
            .show()
    }
}
