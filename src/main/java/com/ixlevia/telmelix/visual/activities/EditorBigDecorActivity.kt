/*
 * Shows a photo with one large decoration sticker over it, lets the user pick that decoration from
 * a pack list, move the background, flip the sticker and save the result. onCreate reads the pack
 * id and, on a fresh start only, restores state from an edited preset or a stored operation into
 * the view model. A coroutine then waits for layout, sizes the sticker area, wires the list and
 * starts observing the view model. LiveData from the view model drives the list contents, the
 * selected decoration, the flips and the save progress. Saving checks whether the sticker's pack
 * is locked and then hands the sticker cookie, the background bitmap and its offset to the view
 * model.
 */
package com.ixlevia.telmelix.visual.activities

import com.ixlevia.telmelix.data.PackItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import app.cache.EffectTracker
import clipart.ClipartRepository
import co.mobiwise.materialintro.view.MaterialIntroView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.BigDecor
import com.ixlevia.telmelix.data.BigDecorCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.databinding.ActivityBigDecorBinding
import app.binding.RoundedImageBinding
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.RecyclerViewScroller
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.glide.model.BigDecorMiniatureModel
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorBigDecorSaveState
import com.ixlevia.telmelix.visual.viewmodel.EditorBigDecorViewModel
import intro.IntroListener
import kotlinx.coroutines.launch
import app.glide.bitmap.ShimmerPlaceholder

class EditorBigDecorActivity : BaseActivity() {
    private val viewModel: EditorBigDecorViewModel by viewModels()
    private val binding: ActivityBigDecorBinding by ViewBindingProperty(this, ActivityBigDecorBinding::inflate)

    /**
     * Transform and flip buttons from the bottom bar. They start disabled in setupUi and are
     * enabled in restoreDecor once a decoration is on screen; the apply button is not in this
     * list, so it stays enabled.
     */
    private val controls = ArrayList<View>()
    /**
     * Non-null only while the help intro is showing, so that back can dismiss it first.
     */
    private var introView: MaterialIntroView? = null

    /**
     * List row holding one BigDecor and the URL of its preview image; bindDecorList sets its
     * identifier to the row index.
     */
    private class DecorItem(
        val bigDecor: BigDecor,
        private val previewUrl: String
    ) : AbstractBindingItem<RoundedImageBinding>() {
        /**
         * Previews skip the disk cache, are center-cropped and show a shimmer drawable until
         * loaded.
         */
        private val placeholder = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .centerCrop()
            .placeholder(ShimmerPlaceholder.createDrawable())

        override fun bindView(binding: RoundedImageBinding, payloads: List<Any>) {
            Glide.with(binding.imageView)
                .load(previewUrl)
                .apply(placeholder)
                .into(binding.imageView)
        }

        /**
         * Only one row kind exists, so a constant view type is enough.
         */
        override val type: Int = 0

        override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImageBinding {
            // Throws if the list passes a null parent.
            val b = RoundedImageBinding.inflate(inflater, parent!!, false)
            return b
        }
    }

    private val itemsSubject = ItemAdapter<DecorItem>()
    private val adapter = FastAdapter.with(itemsSubject)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.listPanel.toolbar, R.string.big_decor)
        readSelectedPackId()
        // readSelectedPackId must run first because it sets selectedTab.
        viewModel.updatePackId(selectedTab)

        // The view model outlives recreation, so the open event and session restore run only on a
        // fresh start and are not repeated after rotation.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(24))
            restoreSession()
        }
        // setupUi suspends until both views are laid out, so the list and observers are attached
        // only after the sticker area has its size; selection callbacks add clipart to that sized
        // view.
        lifecycleScope.launch {
            setupUi()
            setupRecycler()
            observeViewModel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EffectTracker.obtain().clearForClass(BigDecorMiniatureModel::class.java)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copies the last sticker's current state into the view model's cookie so it survives
        // recreation; nothing is copied if there is no sticker or no cookie.
        val decorCookie = binding.svgView.getSvgCookiesList().lastOrNull()
        decorCookie?.let {
            viewModel.cookie?.decorCookie?.copy(it)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Processing touch event.
     *
     * @param event Touch event
     * @return `true` if event was consumed
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // In background move mode the decor view gets the touch first, and normal dispatch runs
        // only if it does not consume it.
        return if (viewModel.isBackgroundMoveMode) {
            binding.bigDecorView.processTouchEvent(event) || super.dispatchTouchEvent(event)
        } else {
            super.dispatchTouchEvent(event)
        }
    }

    override fun onBackPressed() {
        // Back closes the help intro first and only leaves the screen on a later press.
        if (introView != null) {
            introView?.dismiss()
            introView = null
        } else {
            // Compares the last sticker's state with the view model's cookie; an unsaved change
            // opens the save dialog instead of leaving.
            if (viewModel.isCookieChanged(binding.svgView.getSvgCookiesList().lastOrNull())) {
                showExitDialog()
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun onDecorSelected(item: DecorItem): Boolean {
        viewModel.applyBigDecor(item.bigDecor.id)
        // The identifier is the row index, so it maps back to the adapter position.
        RecyclerViewScroller.scrollToPosition(binding.recyclerView, adapter.getPosition(item.identifier))
        // Resets rotation and alignment of the top sticker after a new decoration is applied.
        binding.svgView.apply {
            setAngle(0f)
            resetTopSticker()
            alignTopHorizontal()
            alignTopVertical()
            invalidate()
        }

        // Returning false leaves the click unconsumed, so the adapter's default handling still
        // runs.
        return false
    }

    private fun observeViewModel() {
        viewModel.bigDecorListLive.observe(this) { bindDecorList(it) }
        viewModel.selectedBigDecorLive.observe(this) { selectDecorById(it) }
        viewModel.flipHorizontalLive.observe(this) { onFlipHorizontalChanged(it) }
        viewModel.flipVerticalLive.observe(this) { onFlipVerticalChanged(it) }
        viewModel.backgroundMoveModeLive.observe(this) { updateHelpButton(it) }
        viewModel.saveStateLive.observe(this) { handleSaveState(it) }
    }

    private fun bindDecorList(list: List<BigDecor>) {
        // Replaces the whole list; identifiers equal indexes, which getPreviewUrl and
        // selectDecorById rely on.
        itemsSubject.clear()
        itemsSubject.add(mutableListOf<DecorItem>().apply {
            list.forEachIndexed { index, bigDecor ->
                add(DecorItem(bigDecor, getPreviewUrl(index)).apply { identifier = index.toLong() })
            }
        })
    }

    private fun onFlipHorizontalChanged(enabled: Boolean) {
        binding.svgView.setFlipHorizont(enabled)
    }

    private fun onFlipVerticalChanged(enabled: Boolean) {
        binding.svgView.setFlipVert(enabled)
    }

    private fun updateHelpButton(backgroundMoveEnabled: Boolean) {
        // The help button shows as selected when background move mode is off.
        binding.bottomBar.findViewById<View?>(R.id.help_button)?.isSelected =
            !backgroundMoveEnabled
    }

    private fun handleSaveState(state: EditorBigDecorSaveState) {
        when (state) {
            EditorBigDecorSaveState.IDLE -> dismissProgressDialog()
            EditorBigDecorSaveState.WORKING -> showProgress()
            EditorBigDecorSaveState.FINISH_CHANGE_SAVED -> finishWithChanges()
            EditorBigDecorSaveState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private suspend fun setupUi() {
        controls.add(binding.bottomBar.addTransformButton { onBackgroundMoveClick(it) })
        controls.add(binding.bottomBar.addFlipHorizontalButton { onFlipHorizontalClick(it) })
        controls.add(binding.bottomBar.addFlipVerticalButton { onFlipVerticalClick(it) })
        // Spacer with a fresh id between the edit buttons and the apply button.
        binding.bottomBar.addEmptyLayout(View.generateViewId())
        binding.bottomBar.addApplyButton { onApplyClick(it) }

        // Both views must be laid out before the sticker area can be sized
        val bigDecorView = binding.bigDecorView
        bigDecorView.awaitLaidOut()

        val stickersView = binding.svgView
        stickersView.awaitLaidOut()

        // The sticker area is a square of the smaller padded side, placed at the decor view's
        // padding origin. Example: padded size 1000 by 1400 with 20 px left and top padding gives
        // bounds (20, 20, 1020, 1020).
        val viewSize = Math.min(
            bigDecorView.widthWithPaddings,
            bigDecorView.heightWithPaddings
        )
        stickersView.apply {
            setBounds(
                Rect(bigDecorView.paddingLeft, bigDecorView.paddingTop,
                    bigDecorView.paddingLeft + viewSize, bigDecorView.paddingTop + viewSize)
            )
            setViewSize(viewSize, viewSize)
            setNeedBitmap(false)
        }

        bigDecorView.setImageBitmap(viewModel.photoBitmap)
        // Restores the background offset saved in the cookie, if any.
        viewModel.cookie?.let { bigDecorView.relativeOffset = it.offset }

        // Edit buttons stay off until a decoration is restored.
        setControlsEnabled(false)
    }

    private fun onBackgroundMoveClick(v: View) {
        viewModel.toggleBackgroundMoveMode()
    }

    private fun onFlipHorizontalClick(v: View) {
        viewModel.toggleFlipHorizontal()
    }

    private fun onFlipVerticalClick(v: View) {
        viewModel.toggleFlipVertical()
    }

    private fun onApplyClick(v: View) {
        applyDecor()
    }

    private fun showHelpIntro() {
        // The intro shows only when this preference reads true; tapping the target or closing
        // writes "0" to the same key.
        if (AppCore.getPreferences().getBoolean("SHOW_BIG_DECOR_HELP")) {
            introView = MaterialIntroView.show(this, findViewById(R.id.help_button), R.string.help_background_move, object : IntroListener {
                override fun onTargetClick() {
                    AppCore.getPreferences().putString("SHOW_BIG_DECOR_HELP", "0")
                }

                override fun onClose() {
                    introView = null
                    AppCore.getPreferences().putString("SHOW_BIG_DECOR_HELP", "0")
                }
            })
        }
    }

    private fun showExitDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.save_changes_question)
            .setMessageId(R.string.msg_save_changes_question)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    finish()
                }

                override fun onPositiveClick() {
                    applyDecor()
                }
            })
            .show(this)
    }

    private fun applyDecor() {
        val decorCookie = binding.svgView.getSvgCookiesList()
        // With no sticker there is nothing to save, so the screen just closes.
        if (decorCookie.isEmpty()) {
            finish()
        } else {
            val cookie = decorCookie[0]
            val clipart = ClipartRepository.getInstance().findById(cookie.id)
            // Pack id 0 skips the lock check; a locked pack goes through the unlock check, whose
            // callback saves the same cookie.
            if (clipart.packId != 0 && AppCore.getPackManager<PackItem<Any>, Any>().isLocked(clipart.packId)) {
                AppCore.getOrCreateVisualView().check(
                    this,
                    clipart.packId,
                    clipart.id
                ) { applyDecorAfterUnlock(cookie) }
            } else {
                viewModel.save(cookie, binding.bigDecorView.bitmap, binding.bigDecorView.relativeOffset)
            }
        }
    }

    private fun applyDecorAfterUnlock(cookie: SvgCookies) {
        viewModel.save(cookie, binding.bigDecorView.bitmap, binding.bigDecorView.relativeOffset)
    }

    private fun finishWithChanges() {
        logSaveEvent(Operation.name(24))
        dismissProgressDialog()
        // RESULT_OK tells the caller that a change was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Set enabled state of bottom bar controls
     *
     * @param enabled Enabled state
     */
    private fun setControlsEnabled(enabled: Boolean) {
        controls.forEach { view -> view.isEnabled = enabled }
    }

    private fun setupRecycler() {
        adapter.getSelectExtension().apply {
            multiSelect = false
            isSelectable = true
        }
        adapter.onClickListener = { _, _, item: DecorItem, _ -> onDecorSelected(item) }
        binding.recyclerView.apply {
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
            adapter = this@EditorBigDecorActivity.adapter
        }
    }

    private fun selectDecorById(id: Int) {
        // Index in the view model's list, which matches the adapter position because rows are
        // built in the same order.
        val index = viewModel.bigDecorList.indexOfFirst { it.id == id }
        // Skips selecting a row that is already selected.
        if (!adapter.getSelectExtension().selections.contains(index)) {
            adapter.getSelectExtension().select(index)
        }
        binding.recyclerView.scrollToPosition(index)
        // The decoration is drawn only when the view model has a cookie with its state.
        viewModel.cookie?.let {
            restoreDecor(viewModel.bigDecorList[index], it)
        }
    }

    private fun getPreviewUrl(index: Int): String {
        val pack = AppCore.getPackManager<PackItem<Any>, Any>().getPack(selectedTab)
        // Preview for row index 2 is base URL + pack sku + "/3.jpg", since file numbers start at
        // 1.
        return AppCore.getApiClient().getBaseUrl() + pack.sku + "/" + (index + 1) + ".jpg"
    }

    private fun restoreSession() {
        // With an empty preset nothing is loaded. Otherwise the preset is cleared, and a clone of
        // its last step's cookie is applied to the view model.
        if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
            if (!AppCore.getOperationsManager().isEmpty()) {
                // The operations are copied before the manager is cleared below.
                val operations = ArrayList(AppCore.getOperationsManager().operations)
                val cookie =
                    operations[operations.size - 1].cookie() as BigDecorCookie
                // The clone goes to the view model, so it keeps a cookie separate from the cleared
                // operation list.
                val newCookie = cookie.cloneObject()
                AppCore.getOperationsManager().clear()
                viewModel.applyBigDecor(newCookie.decorCookie.id, newCookie)
            }
        } else {
            // Otherwise the stored operation at operationPosition is loaded and its offset applied
            // to the background.
            viewModel.loadOperation(operationPosition)
            viewModel.cookie?.let {
                binding.bigDecorView.relativeOffset = it.offset
            }
        }
    }

    private fun readSelectedPackId() {
        // Falls back to 103 when the intent has no pack id.
        selectedTab = intent.getIntExtra("SELECTED_PACK_ID", 103)
    }

    private fun restoreDecor(bigDecor: BigDecor, cookie: BigDecorCookie) {
        binding.svgView.apply {
            // All stickers are removed, so at most one decoration is shown at a time.
            while (!isStickersEmpty) removeTopSticker()
            resetSelection()
            val clipart = ClipartRepository.getInstance().findById(bigDecor.id)
            addClipart(clipart, cookie.decorCookie, ClipartRepository.getPack(bigDecor.id))
        }

        // With a decoration shown, the edit buttons are enabled and the help intro may appear.
        setControlsEnabled(true)
        showHelpIntro()
    }
}
