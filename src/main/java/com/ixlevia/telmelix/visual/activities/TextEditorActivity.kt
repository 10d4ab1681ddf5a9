package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManagerFactory
import app.history.HistoryStack
import app.resources.IdResources
import com.ixlevia.posters.history.BaseHistoryItem
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.MaskRepository
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.TextCookieCache
import com.ixlevia.telmelix.utils.history.TextHistoryItem
import com.ixlevia.telmelix.visual.components.CollageTextEditorView
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.fragment.TextOptionsFragment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BottomBarCallback
import listeners.CloseListener
import listeners.EditorCallbacks
import listeners.SuspendableHost
import listeners.TextEditCallback
import wh.FragmentHost
import wh.TextLayerCallback

/**
 * The text editor: text layers over the current photo, edited through TextOptionsFragment. Applying
 * draws the texts onto the photo as one multi-text operation (18), or returns the cookies
 * (RETURN_RESULT_WITH_COOKIES), or stores the rendered text as a custom mask (IS_MASK_MODE). The
 * layers come from TEXT_COOKIE, MULTI_TEXT_COOKIE with SELECTED_TEXT_INDEX, or the edited
 * operation at OPERATION_POSITION.
 *
 * Purchases are checked as soon as billing setup finishes; a failed setup or a disconnect does
 * nothing.
 */
class TextEditorActivity : BaseActivity(), FragmentHost, TextLayerCallback, TextEditCallback, CloseListener,
    EditorCallbacks, BottomBarCallback, SuspendableHost, HistoryStack.HistoryItemListener<BaseHistoryItem> {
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

    private lateinit var layersView: FrameLayout
    private lateinit var photoView: ImageView
    private val ready = CompletableDeferred<Unit>()
    private var selectedView: CollageTextEditorView? = null
    private var previousView: CollageTextEditorView? = null
    private val historyStack = HistoryStack<BaseHistoryItem>()
    private var pendingHistoryItem: BaseHistoryItem? = null
    private var hasChanges = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        layersView = findViewById(R.id.template_view)
        photoView = findViewById(R.id.image_view)
        historyStack.listener = object : HistoryStack.HistoryListener<BaseHistoryItem> {
            override fun onApply(item: Pair<BaseHistoryItem, BaseHistoryItem>) = applyHistoryItem(item.second)
            override fun onUndo(item: Pair<BaseHistoryItem, BaseHistoryItem>) = applyHistoryItem(item.first)
            override fun onStateChanged() {
                hasChanges = true
            }
        }
        onBackPressedDispatcher.addCallback(this) { handleBack() }
        logOpenEvent(Operation.name(18))

        lifecycleScope.launch {
            val filePath = intent.getStringExtra("PS_EXTRA_FILE_PATH")
            val photo = if (filePath != null) loadPhoto(filePath) else withContext(Dispatchers.Default) {
                PhotoHolderManager.getInstance().session2
            }
            photoView.setImageBitmap(photo.bitmap)
            val root = findViewById<View>(IdResources.root_content_view)
            root.doOnLayout { fitLayers(root, photo.bitmap) }
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(IdResources.fragment_layout, TextOptionsFragment.newInstance2(showAddButton = true), "TextOptionsFragment")
                .commit()
        }
    }

    /** The layers cover the photo as it is fitted into the screen, so a text sits where it is drawn on the photo. */
    private fun fitLayers(root: View, photo: Bitmap) {
        val scale = minOf(root.width / photo.width.toFloat(), root.height / photo.height.toFloat())
        layersView.layoutParams = (layersView.layoutParams as FrameLayout.LayoutParams).apply {
            width = (photo.width * scale).toInt()
            height = (photo.height * scale).toInt()
        }
        // The option panels keep a text clear of them by its place on the screen, which follows the layers.
        layersView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> layerViews().forEach { setScreenOffset(it) } }
        layersView.doOnLayout {
            initialCookies().forEach { addTextView(it) }
            val selected = intent.getIntExtra("SELECTED_TEXT_INDEX", -1)
            // With no text selected the options show their main menu.
            selectView(layerViews().getOrNull(selected))
            ready.complete(Unit)
        }
    }

    private fun initialCookies(): List<TextCookie> {
        intent.getParcelableArrayExtra("MULTI_TEXT_COOKIE")?.let { list -> return list.map { it as TextCookie } }
        intent.getParcelableExtra<TextCookie>("TEXT_COOKIE")?.let { return listOf(it) }
        if (operationPosition != -1) {
            (AppCore.getOperationsManager().getOperation(operationPosition).cookie() as? MultiTextCookie)?.let {
                return it.textCookieList
            }
        }
        return emptyList()
    }

    private fun layerViews(): List<CollageTextEditorView> =
        (0 until layersView.childCount).map { layersView.getChildAt(it) }.filterIsInstance<CollageTextEditorView>()

    private fun addTextView(cookie: TextCookie?): CollageTextEditorView {
        val view = CollageTextEditorView(this)
        layersView.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // The bounds put a new text (one with no place yet) in their middle, as the decor editor adds its texts.
        view.setBounds(Rect(0, 0, layersView.width, layersView.height))
        if (cookie != null) view.setCookie(cookie, false, false, false)
        setScreenOffset(view)
        return view
    }

    /** The layers' top-left in the window below its visible top, where the option panels measure their edges. */
    private fun setScreenOffset(view: CollageTextEditorView) {
        val location = IntArray(2).also { layersView.getLocationInWindow(it) }
        val frame = Rect().also { layersView.getWindowVisibleDisplayFrame(it) }
        view.setComponentSize(location[0], location[1] - frame.top)
    }

    private fun selectView(view: CollageTextEditorView?) {
        if (selectedView != null && selectedView !== view) previousView = selectedView
        selectedView = view
        (supportFragmentManager.findFragmentById(IdResources.fragment_layout) as? TextOptionsFragment)?.onSelectionChanged()
    }

    /** An undo or redo step: "ADD" brings its text back, "REMOVE" takes it away, any other event restores the text's state. */
    private fun applyHistoryItem(item: BaseHistoryItem) {
        val cookie = (item as? TextHistoryItem)?.cookie ?: return
        val view = layerViews().firstOrNull { it.component.uniqueId == cookie.uniqueId }
        when (item.event) {
            "ADD" -> if (view == null) selectView(addTextView(TextCookie(cookie)))
            "REMOVE" -> view?.let { removeLayer(it) }
            else -> view?.applyHistoryItem(item)
        }
    }

    private fun removeLayer(view: CollageTextEditorView) {
        layersView.removeView(view)
        view.release()
        if (view === selectedView) selectView(layerViews().lastOrNull())
    }

    /** The pair that undoes (before) and redoes (after) adding or removing a text. */
    private fun textHistoryPair(before: String, after: String, cookie: TextCookie): Pair<BaseHistoryItem, BaseHistoryItem> =
        TextHistoryItem(before, true, TextCookie(cookie)) to TextHistoryItem(after, true, TextCookie(cookie))

    private fun currentCookie(): MultiTextCookie {
        val views = layerViews()
        return MultiTextCookie(views.map { TextCookie(it.component.cookie) }, views.indexOf(selectedView))
    }

    /** The photo with the texts drawn on it at its own size; in mask mode the texts alone. */
    private fun captureImageBitmap(): Bitmap {
        val photo = PhotoHolderManager.getInstance().session2.bitmap
        val texts = Bitmap.createBitmap(layersView.width, layersView.height, Bitmap.Config.ARGB_8888)
        layerViews().forEach { it.draw(texts, null, null) }
        val out = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        if (!isMaskMode) canvas.drawBitmap(photo, 0f, 0f, paint)
        canvas.drawBitmap(texts, null, Rect(0, 0, photo.width, photo.height), paint)
        texts.recycle()
        return out
    }

    /** Adds the text operation with its result, or replaces the edited one, and makes the result the session photo. */
    private fun saveOperationCallback(textCookie: MultiTextCookie, out: Bitmap) {
        val operation = Operation(18, textCookie)
        PhotoHolderManager.getInstance().session2.setBitmap2(out, null)
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, out)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, out)
        }
        logSaveEvent(operation.name())
    }

    private fun handleBack() {
        val fragment = supportFragmentManager.findFragmentById(IdResources.fragment_layout)
        if (fragment is listeners.BackPressHandler && !fragment.onBackPressed()) return
        if (!hasChanges) {
            finish()
        } else {
            com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment.newBuilder()
                .setMessageId(R.string.mask_action_apply)
                .setPositiveTextId(R.string.save_all)
                .setNegativeTextId(R.string.no)
                .build()
                .setButtonListener(object : com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment.ButtonListener() {
                    override fun onPositiveClick() = onClose()
                    override fun onNegativeClick() = finish()
                })
                .show(this)
        }
    }

    override fun onClose() {
        val cookie = currentCookie()
        if (intent.getBooleanExtra("RETURN_RESULT_WITH_COOKIES", false)) {
            setResult(RESULT_OK, Intent().putExtra("PS_EXTRA_COOKIE", cookie.makeJSON().toString()))
            finish()
        } else {
            showProgress()
            processAndApplyOnPhoto(cookie)
        }
    }

    override suspend fun awaitReady() = ready.await()

    override fun getCurrentComponent(): Any? = selectedView?.component

    override suspend fun onAddText(textCookie: TextCookie?) {
        awaitReady()
        val view = addTextView(textCookie)
        onPairAdded(textHistoryPair("REMOVE", "ADD", view.component.cookie))
        selectView(view)
    }

    override fun onCloneText() {
        val cookie = selectedView?.component?.cookie ?: return
        val copy = TextCookie(cookie).apply { setUniqueId(java.util.UUID.randomUUID()) }
        val view = addTextView(copy)
        onPairAdded(textHistoryPair("REMOVE", "ADD", view.component.cookie))
        selectView(view)
    }

    /** The previously selected text, else the topmost other one. */
    override fun getPreviousComponent(): Any? =
        previousView?.takeIf { it.parent != null }?.component ?: layerViews().lastOrNull { it !== selectedView }?.component

    override fun setTextDoubleClickEnabled(enabled: Boolean) {
        layerViews().forEach { it.component.setDoubleTapEnabled(enabled) }
    }

    override fun removeText(addToHistory: Boolean) {
        val view = selectedView ?: return
        if (addToHistory) onPairAdded(textHistoryPair("ADD", "REMOVE", view.component.cookie))
        removeLayer(view)
        hasChanges = true
    }

    override fun setOtherLayersTouchable(touchable: Boolean) {
        layerViews().filter { it !== selectedView }.forEach { it.setTouchEnabled(touchable) }
    }

    /** The options' bottom bar is built: its undo and redo buttons follow the history from now on. */
    override fun onBottomBarCreated() {
        historyStack.buttonState = object : HistoryStack.ButtonStateListener {
            override fun setUndoEnabled(isUndoEnabled: Boolean) {
                findViewById<View>(IdResources.undo_button)?.isEnabled = isUndoEnabled
            }

            override fun setRedoEnabled(isRedoEnabled: Boolean) {
                findViewById<View>(IdResources.redo_button)?.isEnabled = isRedoEnabled
            }
        }
    }

    override fun onUndo() = historyStack.undo()

    override fun onRedo() = historyStack.redo()

    override fun onPairAdded(pair: Pair<BaseHistoryItem, BaseHistoryItem>) = historyStack.pushPair(pair)

    override fun onPairRemoved(pair: Pair<BaseHistoryItem, BaseHistoryItem>) = historyStack.removeItemsOf(pair.first.uniqueId)

    /**
     * A layer took a touch and is about to change: it becomes the selected one, and its state
     * before the change is kept for the undo step.
     */
    override fun onItemChanged(item: BaseHistoryItem) {
        pendingHistoryItem = item
        val uniqueId = (item as? TextHistoryItem)?.cookie?.uniqueId ?: return
        layerViews().firstOrNull { it.component.uniqueId == uniqueId }?.takeIf { it !== selectedView }?.let { selectView(it) }
    }

    /** The change is done: before and after become one undo step. */
    override fun onItemSelected(item: BaseHistoryItem) {
        val before = pendingHistoryItem ?: return
        pendingHistoryItem = null
        historyStack.pushPair(before to item)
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
