/*
 * Previews and saves a slope effect on the current editable image, with the angle and direction
 * set by a scroll bar and the mode picked from a two-item list. Each scroll change turns the
 * signed progress into an angle and an axis, rebuilds an EffectAlgorithm over a fresh copy of the
 * image and shows the result. The fields type, axis and angle are the whole edit state: they are
 * saved in a SlopeCookie on state save, read back from the bundle or an existing operation on
 * create, and compared with that operation to decide whether anything changed. Saving puts the
 * preview bitmap into the editable image and adds a new operation or replaces the one at
 * operationPosition.
 */
package com.ixlevia.telmelix.visual.activities

import app.adapters.TextImageItem
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import listeners.FragmentCallbackC
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.SlopeCookie
import app.binding.EditorBottomBarBinding3 as ActivitySlopeBinding
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.ScrollBarContainer
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditorSlopeActivity : BaseActivity(), View.OnClickListener, FragmentCallbackC {
    /**
     * Starts as 1, the first list item; axis stays 0 until the first scroll change, which sets it
     * to 1 or 2.
     */
    private var type = 1
    private var axis = 0
    private var angle = 0f
    private var slopeAlgorithm: EffectAlgorithm? = null
    private var applyButton: View? = null
    /**
     * Both arrays are sized in onCreate from the editable image, so applySlope must not run before
     * onCreate has created them.
     */
    private lateinit var originalPixels: IntArray
    private lateinit var pixels: IntArray
    private lateinit var scrollBarContainer: ScrollBarContainer

    private val bindingDelegate = ViewBindingProperty(this, ActivitySlopeBinding::inflate)
    private val binding by bindingDelegate

    private fun applySlope() {
        // Each call starts from a new copy of the image, so earlier previews never build up on
        // each other.
        val bitmap = BitmapUtils2.copy(PSApplication.getImage(false).bitmap)
        bitmap.getPixels(originalPixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The previous algorithm is released before it is replaced, and onDestroy releases the
        // last one.
        slopeAlgorithm?.release()
        slopeAlgorithm =
            EffectAlgorithm(
                originalPixels,
                null,
                bitmap.width,
                bitmap.height,
                -24,
                floatArrayOf(type.toFloat(), angle, axis.toFloat())
            )
        slopeAlgorithm?.resultPixels = pixels
        slopeAlgorithm?.run()
        // The copy, with originalPixels written back into it, becomes the preview that
        // saveAndFinish later reads from the image view.
        bitmap.setPixels(originalPixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        binding.previewImage.setImageBitmap(bitmap)
    }

    /**
     * Converts angle and axis back to a scroll value. For example, angle 60 gives 50 on axis 1 and
     * -50 on any other axis, and angle 30 gives 25 on axis 1 and -25 on any other axis.
     */
    private fun getScrollValue() = if (axis == 1) (angle * 50 / 60f).roundToInt() else (-angle * 50 / 60f).roundToInt()

    private fun updateApplyButton() {
        // A zero angle leaves nothing to apply, so the button is disabled.
        applyButton?.isEnabled = angle != 0f
    }

    private fun setupBottomBar() {
        val bottomBar = binding.bottomBar
        bottomBar.removeAllViews()
        applyButton = bottomBar.addApplyButton()
        // This creates the lateinit scrollBarContainer, which restore and reset use, so it must
        // run before them.
        scrollBarContainer = bottomBar.addScrollBar(0)
        bottomBar.addBackButton()
    }

    private fun hasChanges(): Boolean {
        // A new edit counts as changed whenever the angle is non-zero; an existing operation
        // counts as changed when its cookie differs from one built from the current type, axis and
        // angle.
        return if (operationPosition == -1) {
            (angle != 0f)
        } else {
            AppCore.getOperationsManager().getOperation(operationPosition).cookie() !=
                    SlopeCookie(type, axis, angle)
        }
    }

    private fun selectType(type: Int, reset: Boolean = true) {
        if (reset) resetSlope()

        this.type = type

        val selectionAdapter =
            (binding.recyclerView.adapter as FastAdapter<*>).getSelectExtension()

        // Selects the list position equal to the index of type in defaultIds, the same value used
        // as the item identifiers in setupTypeList.
        selectionAdapter.select(defaultIds.indexOf(this.type))
    }

    private fun restoreFromOperation(position: Int): Boolean {
        val operation = AppCore.getOperationsManager().getOperation(position)
        // Only an operation of type 35 carries a SlopeCookie; for any other operation, or none,
        // the caller falls back to a plain selectType.
        if (operation != null && operation.type() == 35) {
            val cookie = (operation.cookie() as SlopeCookie)

            type = cookie.type
            axis = cookie.axis
            angle = cookie.angle

            // Moves the bar to match the restored angle, e.g. angle 30 on axis 2 gives position
            // -25.
            scrollBarContainer.setValueByIndex(getScrollValue().toFloat())
            return true
        }
        return false
    }

    /**
     * Only the angle goes back to zero; type and axis keep their values.
     */
    private fun resetSlope() {
        binding.previewImage.setImageBitmap(PSApplication.getEditableImage().bitmap)
        scrollBarContainer.setValueByIndex(0f)
        angle = 0f

        updateApplyButton()
    }

    private fun saveAndFinish() {
        // Nothing to save, so the activity closes without setting a result.
        if (angle == 0f || !hasChanges()) {
            finish()
            return
        }

        showProgress()
        lifecycleScope.launch(Dispatchers.Main) {
            // The saved bitmap is the preview already on screen, so the saved result matches what
            // the user saw.
            val bitmap = (binding.previewImage.drawable as BitmapDrawable).bitmap
            val image = PSApplication.getEditableImage()
            val op = Operation(35, SlopeCookie(type, axis, angle))

            image.setBitmap2(bitmap, null)
            // -1 means a new edit, which is appended; any other position replaces that operation.
            if (operationPosition == -1) {
                AppCore.getOperationsManager().addOperation(op, bitmap)
            } else {
                AppCore.getOperationsManager().replaceOperation(operationPosition, op, bitmap)
            }

            logSaveEvent(op.name())

            dismissProgressDialog()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun setupTypeList() {
        val itemAdapter = ItemAdapter<TextImageItem>()
        val fastAdapter = FastAdapter.with(itemAdapter)

        val selectionAdapter = fastAdapter.getSelectExtension()
        selectionAdapter.isSelectable = true
        selectionAdapter.multiSelect = false
        // Type 1 is preselected to match the initial value of the type field.
        selectionAdapter.select(defaultIds.indexOf(1))

        binding.recyclerView.apply {
            LayoutUtils.setItemSpacing(this, resources.getDimensionPixelSize(R.dimen.option_panel_small_spacing))
            adapter = fastAdapter
        }

        val textImageItems = arrayOf(
            TextImageItem(
                defaultIds.indexOf(1),
                R.string.slope_vertical,
                R.drawable.ic_transform_slope_vertical
            ),
            TextImageItem(
                defaultIds.indexOf(2),
                R.string.flip_horizontal,
                R.drawable.ic_transform_slope_horizontal
            )
        )
        itemAdapter.add(*textImageItems)

        // Each click maps the item identifier back to its type and resets the preview before
        // switching.
        fastAdapter.onClickListener = { _, _, item, _ ->
            when (item.identifier.toInt()) {
                defaultIds.indexOf(2) -> selectType(2)
                defaultIds.indexOf(1) -> selectType(1)
            }
            false
        }
    }

    override fun onBackPressed() {
        // Uses the same test as saveAndFinish, so the dialog only appears when saving would store
        // something.
        if (angle == 0f || !hasChanges()) {
            super.onBackPressed()
        } else {
            SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.confirmation)
                .setMessageId(R.string.save_changes)
                .setPositiveTextId(R.string.save)
                .setNegativeTextId(R.string.cancel)
                .build().apply {
                    setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                        override fun onNegativeClick() {
                            // Cancel leaves without saving.
                            finish()
                        }

                        override fun onPositiveClick() {
                            saveAndFinish()
                        }
                    })
                }.show(this)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The back button in the bottom bar undoes the slope and keeps the activity open.
            R.id.back_button -> resetSlope()
            R.id.bottom_bar_apply_button -> saveAndFinish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText(binding.contentPanel.toolbar, R.string.slope)
        ColorUtils.setupStatusBar(this)
        // Bottom bar and type list must exist before the restore steps below, which use the scroll
        // bar and the list adapter.
        setupBottomBar()
        setupTypeList()

        val bitmap = PSApplication.getEditableImage().bitmap
        originalPixels = IntArray(bitmap.width * bitmap.height)
        pixels = IntArray(bitmap.width * bitmap.height)

        // After a recreation, the bundle cookie wins and selection is restored without reset so
        // the restored angle survives.
        savedInstanceState?.let {
            (it.getSerializable("COOKIE") as SlopeCookie?)?.let { cookie ->
                type = cookie.type
                axis = cookie.axis
                angle = cookie.angle
            }
            scrollBarContainer.setValueByIndex(getScrollValue().toFloat())
            selectType(type, false)
        } ?: run {
            logOpenEvent(Operation.name(35))
            // A fresh open with no matching operation resets the preview and the bar to zero; a
            // restored operation keeps its angle.
            if (!restoreFromOperation(operationPosition)) selectType(type) else selectType(type, false)
        }

        // A zero angle shows the untouched image; any other angle rebuilds the preview at once.
        if (angle == 0f) {
            binding.previewImage.setImageBitmap(bitmap)
            binding.rootLayout.postInvalidate()
        } else {
            applySlope()
        }

        updateApplyButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        slopeAlgorithm?.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in onCreate.
        outState.putSerializable("COOKIE", SlopeCookie(type, axis, angle))
    }

    override fun onProgressChanged(sender: CustomScrollBar) {
        val progress = sender.progress
        // Progress is signed: its size sets the angle and its sign the axis, e.g. 50 gives angle
        // 60 on axis 1, and -25 gives angle 30 on axis 2.
        angle = (abs(progress) * 60f / 50f)
        axis = if (progress >= 0) 1 else 2
        applySlope()
        updateApplyButton()
    }
}
