package com.ixlevia.telmelix.visual

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MiniaturesAdapter
import app.binding.VignetteBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.algorithm.VignetteAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.VignetteCookies
import com.ixlevia.telmelix.utils.VignetteManager
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.MiniatureClickListener
import com.ixlevia.telmelix.visual.viewmodel.VignetteViewModel
import listeners.CustomScrollBarValueListener
import java.util.Vector
import java.util.concurrent.Executors

/**
 * The vignette tool (operation 34): the photo darkened or tinted towards its edges around a centre
 * that the user drags, with the strength from the slider and the colour and blend mode of the
 * vignette chosen in the list (VignetteManager's custom and default vignettes). Apply adds the
 * operation to the history, or replaces the one being edited.
 */
class EditorVignetteActivity : BaseActivity(), PixelTaskListener, MiniatureClickListener,
    CustomScrollBarValueListener {

    private lateinit var binding: VignetteBinding
    private val viewModel: VignetteViewModel by viewModels()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var sourcePixels: IntArray
    private var vignetteTask: ImagePixelTask? = null
    private var listAdapter: MiniaturesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VignetteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setOperationTitle(R.string.vignette)

        val bitmap = PSApplication.getEditableImage().bitmap
        sourcePixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(sourcePixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        binding.vignetteView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true))
        binding.vignetteView.setOnTouchUpListener { renderVignette() }

        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(34))
            if (!restoreFromOperation(operationPosition)) {
                viewModel.selectVignette(VignetteManager.getInstance().firstVignette.id)
            }
        }

        setupList()
        setupBottomBar()
        viewModel.observeVignetteSettings().observe(this) { settings ->
            listAdapter?.setSelectedPosition(settings.id)
            renderVignette()
        }
    }

    /**
     * An operation of type 34 gives back its centre, strength, colour and blend mode; the vignette
     * selected is the one of the same colour and mode, if the list still holds it.
     */
    private fun restoreFromOperation(position: Int): Boolean {
        val operation = AppCore.getOperationsManager().getOperation(position) ?: return false
        if (operation.type() != 34) return false
        val cookies = operation.cookie() as VignetteCookies
        binding.vignetteView.setVignetteX(cookies.vignetteX)
        binding.vignetteView.setVignetteY(cookies.vignetteY)
        val manager = VignetteManager.getInstance()
        val vignette = (manager.customVignettes + manager.defaultVignettes)
            .firstOrNull { it.color == cookies.color && it.blendAlgorithmMode == cookies.mode }
            ?: manager.firstVignette
        viewModel.selectVignette(vignette.id)
        viewModel.vignetteSettings = viewModel.vignetteSettings.copy(progressValue = cookies.value.toInt())
        return true
    }

    private fun setupList() {
        val manager = VignetteManager.getInstance()
        val vignettes = Vector<Miniature>(manager.customVignettes + manager.defaultVignettes)
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        listAdapter = MiniaturesAdapter(this, vignettes, 17, -1).also {
            it.setSelectedPosition(viewModel.getVignetteId())
            binding.recyclerView.adapter = it
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()
            addScrollBar(34, 0, viewModel.vignetteSettings.progressValue).apply {
                setValueListener(this@EditorVignetteActivity)
                setOnValueChangeListener(this@EditorVignetteActivity::onValueChanged)
            }
            addApplyButton { applyInBackground() }
        }
    }

    override fun onMiniatureClick(adapter: RecyclerView.Adapter<*>?, view: View?, position: Int, itemId: Long): Boolean {
        viewModel.selectVignette(itemId.toInt())
        return true
    }

    override fun onValueChanged(scrollBar: CustomScrollBar) {
        viewModel.vignetteSettings = viewModel.vignetteSettings.copy(progressValue = scrollBar.progress)
    }

    private fun createCookies(): VignetteCookies {
        val settings = viewModel.vignetteSettings
        return VignetteCookies(
            settings.progressValue.toFloat(),
            binding.vignetteView.vignetteX,
            binding.vignetteView.vignetteY,
            settings.color,
            settings.blendAlgorithmMode
        )
    }

    /**
     * Each pass starts from the original pixels; a pass still running is cancelled first, so only
     * the latest settings reach the view.
     */
    private fun renderVignette() {
        if (viewModel.getVignetteId() == -1) return
        vignetteTask?.cancel()
        val bitmap = binding.vignetteView.safeBitmap ?: return
        vignetteTask = VignetteAlgorithm(this, sourcePixels.copyOf(), bitmap.width, bitmap.height, createCookies())
            .also { it.start() }
    }

    override fun onPixelsReady(pixels: IntArray, width: Int, height: Int) {
        handler.post {
            if (!isFinishing) {
                val bitmap = binding.vignetteView.safeBitmap ?: return@post
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                binding.vignetteView.invalidate()
            }
        }
    }

    override fun onError(t: Throwable) {
        handler.post { dismissProgressDialog() }
    }

    override fun onMessage(message: String) {
    }

    private fun applyInBackground() {
        showProgress()
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { saveResult() }
        executor.shutdown()
    }

    /**
     * The vignette is rendered once more in full from the original pixels, so the result does not
     * depend on a preview pass that may still be running.
     */
    private fun saveResult() {
        vignetteTask?.cancel()
        val cookies = createCookies()
        val image = PSApplication.getEditableImage()
        val bitmap = image.bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val pixels = sourcePixels.copyOf()
        VignetteAlgorithm(null, pixels, bitmap.width, bitmap.height, cookies).run()
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        val operation = Operation(34, cookies)
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
        image.setBitmap2(bitmap, null)
        logSaveEvent(operation.name())
        handler.post {
            dismissProgressDialog()
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        vignetteTask?.cancel()
        listAdapter?.onDetach()
        super.onDestroy()
    }
}
