package com.ixlevia.telmelix.visual.activities

import android.text.TextUtils
import app.billing.BillingManagerFactory
import app.resources.IdResources
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.MaskRepository
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.TextCookieCache
import com.ixlevia.telmelix.visual.fragment.TextOptionsFragment

/**
 * Purchases are checked as soon as billing setup finishes; a failed setup or a disconnect does
 * nothing.
 */
class TextEditorActivity : BaseActivity() {
    private class PurchaseSetupListener(
        private val manager: BillingManager,
        private val activity: TextEditorActivity
    ) : BillingManager.SetupListener {

        override fun onSetupSuccess() {
            manager.addBillingListener(PurchaseCheckListener(activity))
            manager.queryPurchases()
        }

        override fun onSetupFailed() {}

        private class PurchaseCheckListener(
            private val activity: TextEditorActivity
        ) : BillingManager.BillingListener {

            override fun onConnected() {}

            override fun onPurchaseFailed() {}

            override fun onPremiumChanged() {}

            override fun onNetworkError() {}

            override fun onPurchased(skus: List<String>, restore: Boolean) {
                // The purchase result can arrive after this activity has closed, so it is ignored
                // then.
                if (AppCore.isActivityGone(activity)) return

                if (skus.isNotEmpty()) {
                    // Options are refreshed only when purchases exist and the shown fragment is a
                    // TextOptionsFragment.
                    val fragment = activity.supportFragmentManager.findFragmentById(IdResources.fragment_layout)
                    if (fragment is TextOptionsFragment) {
                        fragment.updateChildOptions()
                    }
                }
            }
        }
    }

    /** Set by the caller (IS_MASK_MODE): the rendered text becomes a custom mask instead of an operation. */
    private val isMaskMode: Boolean
        get() = intent.getBooleanExtra("IS_MASK_MODE", false)

    /** Drops the state stored for this screen, so leaving an empty single-option edit restores nothing later. */
    fun clearEditorState() = clearSavedState()

    override fun startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this).also {
            it.addConnectionListener(PurchaseSetupListener(it, this))
        }
    }

    private suspend fun loadPhoto(path: String): EditableImage {
        // The stored URI is emptied and the path stored before the holder is cleared and a new
        // session requested.
        AppCore.getPreferences().putString("SELECTED_URI", "")
        AppCore.getPreferences().putString("SELECTED_PATH", path)
        PhotoHolderManager.getInstance().clear()
        return PhotoHolderManager.getInstance().obtainSession(true)
    }

    private fun processAndApplyOnPhoto(textCookie: MultiTextCookie) {
        // With empty text nothing is saved and no result is set, but the screen still closes.
        if (!textCookie.isEmptyText ) {
            val out = captureImageBitmap()
            if (!isMaskMode) {
                saveOperationCallback(textCookie, out)
                TextCookieCache.getInstance().addCookies(textCookie)
                setResult(RESULT_OK)
            } else {
                // In mask mode the rendered text is stored as a custom mask instead of being applied to the photo
                val pathMask = FileIOTools.saveCustomTextMask(out)
                // An empty mask path means saving failed, so no mask is added and RESULT_OK is not
                // set.
                if (!TextUtils.isEmpty(pathMask)) {
                    MaskRepository.getInstance().addMask(pathMask)
                    setResult(RESULT_OK)
                }
                // Recycled in mask mode whether or not the mask was saved.
                BitmapUtils.recycle(PhotoHolderManager.getInstance().session2.bitmap)
            }
        }
        // Runs on every path, so progress is always hidden before finishing.
        dismissProgressDialog()
        finish()
    }

    /** The one option the editor is limited to; passed by its ordinal as SINGLE_OPTION_INDEX. */
    enum class SingleOptionSetup {
        NONE, BORDER, SHADOW, MIRROR, GLOW, FILL
    }

    /** The option the text editor opens with; passed by its ordinal as START_WITH_OPTION_INDEX. */
    enum class StartWithOption {
        NONE, JUST_TEXT, TEXT_STYLES, MASK, MIRROR, PATH, FONT_PACK
    }
}
