/*
 * Applies EffectAlgorithm to the pixels inside a movable, resizable selection rectangle drawn over
 * a copy of the session bitmap, and saves the result as an operation of type 104. onCreate builds
 * the ZoomController from a saved bundle, from a stored type-104 operation, or fresh. It wires
 * that controller into the selection view's touch listener, then starts a first algorithm run
 * after 100 ms. Each lift of a touch that began inside the selection runs the algorithm again.
 * Applying stores the operation with cookies holding the rectangle, the image size and the zoom
 * state.
 */
package com.ixlevia.telmelix.visual

import app.constants2.StringKeys
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import intro.IntroListener

import co.mobiwise.materialintro.view.MaterialIntroView

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.AAutoLevelsCookies
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ZoomState
import app.binding.EditorBottomBarBinding as ActivityAreaAutoLevelsBinding
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.toSerializable
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.SelectionTouchListener
import com.ixlevia.telmelix.visual.components.ZoomController
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class EditorAreaAutoLevelsActivity : BaseActivity() {

    private val binding by ViewBindingProperty(this, ActivityAreaAutoLevelsBinding::inflate)
    private val selectionRect = RectF()
    /**
     * Becomes true once any algorithm run has delivered its result, and never goes back to false.
     * canSkipAlgorithm and goBack both require it.
     */
    private var resultReady = false
    private var algorithmTask: ImagePixelTask? = null

    private lateinit var zoomControl: ZoomController
    private lateinit var zoomListener: SelectionTouchListener
    /**
     * Center of the rectangle used by the last finished run. Both start at 0, so isSelectionMoved
     * compares against these until the first result arrives.
     */
    private var selectionCenterX = 0f
    private var selectionCenterY = 0f

    private var zoomInButton: View? = null
    private var zoomOutButton: View? = null

    /**
     * Uses exact float comparison, so any sub-pixel drag counts as a move.
     */
    private fun isSelectionMoved() =
        selectionCenterX != binding.selectionView.selectionRect.centerX() || selectionCenterY != binding.selectionView.selectionRect.centerY()

    /**
     * Only an operation at pos whose type is 104 is used. Its zoom state is copied, so zooming
     * here does not alter the stored cookie. Returns true even when that state is null (a default
     * controller is made), and false otherwise, leaving the caller to create the controller.
     */
    private fun restoreZoomState(pos: Int): Boolean {
        val operation = AppCore.getOperationsManager().getOperation(pos)
        if (operation != null && operation.type() == 104) {
            (operation.cookie() as AAutoLevelsCookies).also { cookies ->
                val state = cookies.zoomState
                zoomControl = if (state != null) ZoomController(state.copy()) else ZoomController()
                return true
            }
        }
        return false
    }

    /**
     * Centers the pan at 0.5/0.5 and sets zoom 1.0. It notifies observers, resets the listener's
     * level and asks the view for a fresh initial rectangle.
     */
    private fun resetZoom() {
        zoomControl.zoomState.setPanX(0.5f)
        zoomControl.zoomState.setPanY(0.5f)
        zoomControl.zoomState.setZoom(1.0f)
        zoomControl.zoomState.notifyObservers()
        zoomListener.resetZoomLevel()
        binding.selectionView.requestInitRect()
    }

    private fun runAlgorithm() {
        // Snapshots the selection into a field; createCookies later reads this copy, not the live
        // view rectangle.
        selectionRect.set(binding.selectionView.selectionRect)

        // Order left, top, right, bottom; the callback rebuilds a RectF from these indices.
        val selectionRectValues = floatArrayOf(
            selectionRect.left,
            selectionRect.top,
            selectionRect.right,
            selectionRect.bottom
        )

        val algorithmListener = object : NoOpAlgorithmListener() {
            // Pixels overwrite the whole view bitmap with stride equal to its width. A null array
            // leaves the bitmap unchanged but still marks the result as ready.
            override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
                if (pixels != null) {
                    binding.selectionView.imageBitmap.setPixels(
                        pixels,
                        0,
                        binding.selectionView.imageBitmap.width,
                        0,
                        0,
                        binding.selectionView.imageBitmap.width,
                        binding.selectionView.imageBitmap.height
                    )
                }
                resultReady = true
                // The center comes from this run's values, not the live selection. If the user
                // dragged during computation, isSelectionMoved stays true afterwards.
                lifecycleScope.launch {
                    zoomListener.isChanged = false
                    RectF(selectionRectValues[0], selectionRectValues[1], selectionRectValues[2], selectionRectValues[3]).apply {
                        selectionCenterX = centerX()
                        selectionCenterY = centerY()
                    }
                    binding.selectionView.invalidate()
                }
            }
        }

        // The session supplies the source pixels and dimensions; each call replaces algorithmTask
        // with a new task.
        PhotoHolderManager.getInstance().obtainSession(true).apply {
            algorithmTask = EffectAlgorithm(
                    pixelsArray,
                    algorithmListener,
                    bitmap.width, bitmap.height,
                    -10, selectionRectValues
            )
        }
        algorithmTask!!.start()
    }


    /**
     * Cookies, the operation store and the session update run on Dispatchers.Default. Only the
     * dialog, logging, result and finish return to the main thread. It needs algorithmTask to be
     * set, since its sourcePixels go to setBitmap2.
     */
    private fun saveResult() {
        showProgress()
        val bitmap = binding.selectionView.imageBitmap
        lifecycleScope.launch(Dispatchers.Default) {
            val session = PhotoHolderManager.getInstance().obtainSession(true)!!
            val cookies = createCookies(session)
            val operation = Operation(104, cookies)
            storeOperation(operation, bitmap)
            session.setBitmap2(bitmap, algorithmTask!!.sourcePixels)
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                logSaveEvent(operation.name())
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun showHelp() {
        MaterialIntroView.show(this, null, R.string.help_area_auto_levels, IntroDismissListener())
    }

    private fun showExitDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.warning)
            .setMessageId(R.string.exit_without_saving)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(R.string.cancel).build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Routes through onDoneClicked, so Save saves only if the shown result matches the
                // current selection; otherwise it starts a new run.
                override fun onPositiveClick() {
                    onDoneClicked()
                }

                override fun onNegativeClick() {
                    finish()
                }
            }).show(this)
    }

    private fun updateZoomButtons() {
        zoomInButton?.isEnabled = zoomListener.canZoomIn()
        zoomOutButton?.isEnabled = zoomListener.canZoomOut()
    }

    private fun registerBackCallback(){
        onBackPressedDispatcher.addCallback(this) {
            goBack()
        }
    }

    private fun storeOperation(operation: Operation, bitmap: Bitmap) {
        // -1 means a new operation that is appended; any other value replaces the operation at
        // that index.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
    }

    /**
     * If a result is ready and nothing moved, it saves when hasChanges() is true and otherwise
     * just finishes. If zoom or selection changed, it only reruns the algorithm, and the user must
     * press apply again. If no result exists and nothing changed, it does nothing.
     */
    private fun onDoneClicked() {
        when {
            canSkipAlgorithm() -> { if (hasChanges()) saveResult() else finish() }
            zoomListener.isChanged || isSelectionMoved() -> runAlgorithm()
        }
    }

    /**
     * Checked in order: pop an open fragment first, warn only when an unsaved result exists,
     * otherwise leave.
     */
    private fun goBack() {
        when {
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            resultReady && hasChanges() -> showExitDialog()
            else -> finish()
        }
    }

    /**
     * Width and height come from the session bitmap, not the view copy. The live zoomState object
     * is passed, not a copy.
     */
    private fun createCookies(session: EditableImage): AAutoLevelsCookies {
        val serializableRect = selectionRect.toSerializable()
        val width = session.bitmap.width.toFloat()
        val height = session.bitmap.height.toFloat()
        val zoomState = zoomControl.zoomState
        return AAutoLevelsCookies(serializableRect, width, height, zoomState)
    }

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()
            zoomInButton = addZoomInButton {
                zoomListener.zoomIn()
                updateZoomButtons()
            }
            zoomOutButton = addZoomOutButton {
                zoomListener.zoomOut()
                updateZoomButtons()
            }
            addEmptyLayout()
            addApplyButton { onDoneClicked() }
        }
        updateZoomButtons()
    }

    private fun canSkipAlgorithm(): Boolean = resultReady && !(zoomListener.isChanged || isSelectionMoved())

    /**
     * A new operation always counts as changed. When editing, the stored cookie is compared with
     * freshly built cookies using equals, e.g. an unchanged rectangle and zoom give false.
     */
    private fun hasChanges(): Boolean {
        if (operationPosition == -1) return true

        val cookies = AppCore.getOperationsManager().getOperation(operationPosition).cookie()
        val session = PhotoHolderManager.getInstance().obtainSession(false)
        return cookies != createCookies(session)
    }

    /**
     * Both callbacks store "0" under the help key, so finishing or closing the intro behaves the
     * same.
     */
    class IntroDismissListener : IntroListener {

        override fun onNext() {
            onClose()
        }

        override fun onClose() {
            AppCore.getPreferences().putString("SHOW_AREA_AUTO_LEVELS_HELP", "0")
        }

    }

    /**
     * super runs first so the selection view can set isInsideAreaTouch during this event before it
     * is checked. The flag is cleared on every ACTION_UP, whether or not the algorithm ran.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val superResult = super.dispatchTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP) {
            if (binding.selectionView.isInsideAreaTouch) {
                runAlgorithm()
            }
            binding.selectionView.isInsideAreaTouch = false
        }
        return superResult
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.includedPanel.toolbar, R.string.area_auto_levels)
        registerBackCallback()
        if (savedInstanceState != null) {
            // Only the zoom state is restored here; the zoom level is applied at 296 once
            // zoomListener exists.
            zoomControl = ZoomController(savedInstanceState.getSerializable("ZOOM_STATE") as ZoomState?)
        } else {
            logOpenEvent(Operation.name(104))
            if (!restoreZoomState(operationPosition)) {
                zoomControl = ZoomController()
            }
        }

        binding.selectionView.run {
            zoomListener = SelectionTouchListener(this)
            zoomListener.setTransformController(zoomControl)
            setZoomState(zoomControl.zoomState)
            setOnTouchListener(zoomListener)
            setDrawSizeText(false)
            // The view gets a copy of the session bitmap, so results are written into the copy
            // until saveResult hands it to the session.
            setImage(BitmapUtils2.copyBitmap(PhotoHolderManager.getInstance().obtainSession(true).bitmap))
            setDrawBlackout(false)
            setInitRectSize(0.5f)
            setResizeIcon(ContextCompat.getDrawable(this@EditorAreaAutoLevelsActivity, R.drawable.ic_corner_resize))
        }

        zoomControl.setZoomSource((binding.selectionView.aspectQuotient))

        // Only a new operation gets an initial rectangle and a zoom reset; when editing, the
        // view's initial rectangle is not requested here.
        if (savedInstanceState == null) {
            if (operationPosition == -1) {
                binding.selectionView.requestInitRect()
                resetZoom()
            }
        } else {
            zoomListener.zoomLevel = savedInstanceState.getInt("ZOOM_POW")
        }

        setupBottomBar()

        if (AppCore.getPreferences().getBoolean(StringKeys.showAreaAutoLevelsHelpKey)) {
            showHelp()
        }

        // The first run is started from a coroutine after a 100 ms delay rather than directly in
        // onCreate.
        lifecycleScope.launch {
            delay(100)
            runAlgorithm()
        }
    }

    /**
     * Cancels any running task and detaches all observers from the zoom state.
     */
    override fun onDestroy() {
        super.onDestroy()
        algorithmTask?.cancel()
        zoomControl.zoomState.deleteObservers()
    }

    /**
     * Keys must match those read in onCreate: "ZOOM_STATE" and "ZOOM_POW".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("ZOOM_STATE", zoomControl.zoomState)
        outState.putInt("ZOOM_POW", zoomListener.zoomLevel)
    }

    companion object
}
