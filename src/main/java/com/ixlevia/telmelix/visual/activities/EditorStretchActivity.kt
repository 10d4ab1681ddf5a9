/*
 * Screen that stretches or squeezes the editable image along either axis, changing the StretchView
 * scale by a fixed step per list click. On first creation the scale is read from the stored
 * operation at operationPosition; after recreation it comes from the saved instance state. Apply
 * renders the scaled bitmap on a background coroutine, writes it into the editable image, adds or
 * replaces an operation of type 10, then finishes with RESULT_OK. The reset button is enabled only
 * while the view reports it is scaled, and is rechecked after every touch, click and reset.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import com.mikepenz.fastadapter.FastAdapter
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Operation
import app.binding.StretchEditorBinding as ActivityStretchBinding
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.StretchView
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import intro.IntroListener
import listeners.OnTouchUpListener
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.adapters.TextImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditorStretchActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the reset button returned by the bottom bar so its enabled state can follow the view's
     * scaled state.
     */
    private var actionView: View? = null

    private val binding by ViewBindingProperty(this, ActivityStretchBinding::inflate)

    private var introView: MaterialIntroView? = null

    private fun showHelp() {
        if (!shouldShowHelp()) {
            return
        }

        // The intro is kept so that the back handler can dismiss it while it is visible.
        introView = MaterialIntroView.show(
            this,
            null,
            R.drawable.stretch_screen_help,
            R.string.help_message_stretch, object : IntroListener {
                override fun onNext() {
                    // Storing false makes shouldShowHelp return false from then on, so the intro
                    // shows once and back handling falls through to its normal branches.
                    storeHelpShown(false)
                }

                override fun onClose() {
                    storeHelpShown(false)
                }
            })
    }

    private fun updateActionView() {
        actionView?.isEnabled = binding.stretchView.isScaled()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)

        setTitleText(binding.listHeader.toolbar, R.string.stretch)

        // Queued on the view, so the bitmap is set after onCreate has returned rather than during
        // it.
        binding.stretchView.post { showPreviewBitmap() }
        binding.stretchView.setDrawOriginalBorders(true)
        binding.stretchView.setOnTouchUpListener(object : OnTouchUpListener {
            override fun onTouchUp() = this@EditorStretchActivity.onTouchUp()
        })

        // Only a fresh start reads the stored operation; a recreated screen keeps the scale the
        // user had, defaulting to 1 if the key is absent.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(10))
            restoreOperation(operationPosition)
        } else {
            binding.stretchView.scaleX = savedInstanceState.getFloat(SCALE_X, 1f)
            binding.stretchView.scaleY = savedInstanceState.getFloat(SCALE_Y, 1f)
        }

        setupBottomBar()
        setupTransformList()
        showHelp()
    }

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()

            // The view returned here is the one updateActionView enables or disables.
            actionView = this.addResetButton()

            addEmptyLayout()
            addApplyButton()
        }

        updateActionView()
    }

    private fun shouldShowHelp(): Boolean {
        return AppCore.getPreferences().getBoolean(SHOW_STRESH_HELP)
    }

    private fun storeHelpShown(helpShown: Boolean) {
        AppCore.getPreferences().putBoolean(SHOW_STRESH_HELP, helpShown)
    }

    private fun hasChanges(): Boolean {
        // A new operation has nothing to compare against, so it always counts as changed.
        if (operationPosition == -1) {
            return true
        }

        // Cookies are compared by content, so for example a stored [1.0, 1.0] against a current
        // [1.03, 1.0] reports a change.
        val oldCookie = AppCore.getOperationsManager().getOperation(operationPosition).cookie() as FloatArray
        val newCookie = binding.stretchView.cookie as FloatArray
        return !oldCookie.contentEquals(newCookie)
    }

    private fun showPreviewBitmap() {
        binding.stretchView.setImageBitmap(PSApplication.getEditableImage().bitmap)
    }

    private fun onTouchUp() {
        updateActionView()
    }

    private fun restoreOperation(opIndex: Int) {
        val op = AppCore.getOperationsManager().getOperation(opIndex)
        // A missing operation or one of another type leaves the view at its default scale.
        if (op == null || op.type() != 10) {
            updateActionView()
            return
        }

        // The cookie is read as [scaleX, scaleY].
        val cookie = op.cookie() as FloatArray
        binding.stretchView.scaleX = cookie[0]
        binding.stretchView.scaleY = cookie[1]

        updateActionView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putFloat(SCALE_X, binding.stretchView.scaleX)
        outState.putFloat(SCALE_Y, binding.stretchView.scaleY)
    }

    private fun setupTransformList() {
        val itemAdapter = ItemAdapter<TextImageItem>()
        val fastAdapter = FastAdapter.with(itemAdapter)

        binding.recyclerView.let {
            LayoutUtils.setupRecyclerView(
                it,
                it.resources.getDimensionPixelSize(R.dimen.top_bar_item_width)
            )

            it.adapter = fastAdapter
        }

        @DrawableRes val stretchIcon = R.drawable.ic_transform_stretch_vertical
        @DrawableRes val squeezeIcon = R.drawable.ic_transform_squeeze_vertical

        // Identifiers 1 to 4 are the keys that onTransformItemClick switches on: vertical stretch,
        // vertical squeeze, horizontal stretch, horizontal squeeze.
        itemAdapter.add(
            listOf(
                TextImageItem(
                    1,
                    textRes = R.string.stretch,

                    drawableRes = stretchIcon
                ),
                TextImageItem(
                    2,
                    textRes = R.string.squeeze,

                    drawableRes = squeezeIcon
                ),
                TextImageItem(
                    3,
                    textRes = R.string.stretch,

                    drawableRes = R.drawable.ic_transform_stretch_horizontal
                ),
                TextImageItem(
                    4,
                    textRes = R.string.squeeze,

                    drawableRes = R.drawable.ic_transform_squeeze_horizontal
                )
            )
        )

        fastAdapter.onClickListener = { _, _, item, _ ->
            onTransformItemClick(item, binding.stretchView)
        }
    }

    private fun onTransformItemClick(item: TextImageItem, view: StretchView): Boolean {
        // scale change per click
        val alpha = 0.015f

        when (item.identifier.toInt()) {
            1 -> view.scaleY += alpha
            2 -> view.scaleY -= alpha
            3 -> view.scaleX += alpha
            4 -> view.scaleX -= alpha
        }

        updateActionView()

        // Returning false reports the click as not consumed to FastAdapter.
        return false
    }

    private fun save() {
        showProgress()

        // Rendering and storing run off the main thread; the progress dialog stays up until the
        // operation is written.
        lifecycleScope.launch(Dispatchers.Default) {
            val size = PSApplication.getEditableImage()
            val bmp = binding.stretchView.scaledBitmap
            val cookie = Operation(10, binding.stretchView.cookie)
            // The editable image gets the new bitmap before the operation list is updated.
            size.setBitmap2(bmp, null)

            // With no existing position the result is appended; otherwise it overwrites the
            // operation being edited.
            if (operationPosition == -1) {
                AppCore.getOperationsManager().addOperation(cookie, bmp)
            } else {
                AppCore.getOperationsManager().replaceOperation(operationPosition, cookie, bmp)
            }

            logSaveEvent(cookie.name())

            dismissProgressDialog()

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun showCancelDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.warning)
            .setMessageId(R.string.discard_changes_summary)
            .setPositiveTextId(R.string.discard)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    // Cancel only closes the question; the changes stay on the screen.
                }

                override fun onPositiveClick() {
                    finish()
                }
            })
            .show(this)
    }

    override fun onBackPressed() {
        when {
            // while the help is enabled, back only closes a visible intro
            shouldShowHelp() -> if (introView != null && introView!!.visibility == View.VISIBLE) introView?.dismiss()
            // Leaving without a prompt happens when the view is unscaled or matches the stored
            // cookie.
            binding.stretchView.isScaled() && hasChanges() -> showCancelDialog()
            else -> super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bottom_bar_apply_button ->
                if ((binding.stretchView.scaleX == 1f && binding.stretchView.scaleY == 1f) || !hasChanges()) {
                    finish()
                } else {
                    save()
                }
            R.id.reset_button -> {
                binding.stretchView.scaleX = 1f
                binding.stretchView.scaleY = 1f
                updateActionView()
                // Forces a redraw, since the scale is set directly on the view.
                binding.stretchView.invalidate()
            }
        }
    }

    companion object {
        private const val SCALE_X = "SCALE_X"
        private const val SCALE_Y = "SCALE_Y"
        /**
         * Preferences key for the help flag; its value, not the constant's name, is what gets
         * stored.
         */
        private const val SHOW_STRESH_HELP = "SHOW_STRETCH_HELP"
    }
}
