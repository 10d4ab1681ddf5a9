/*
 * Runs the no-crop editing screen: the session photo is scaled to fit the shorter side of a
 * DraggableLayout and shown as a draggable view, and the background is a blurred image, a texture
 * or a solid color. Setup comes from one of three sources: a saved instance Bundle, the last step
 * of a preset, or the stored operation at operationPosition. Each source waits for the layout to
 * be measured before it sizes anything. Blur changes go through a ProcessingThread, and its pixel
 * output arrives in onBitmapReady. On save, the current state is packed into NoCropCookies,
 * rendered with NoCropAlgorithm, and added to or replaced in the operations manager; the same
 * cookies are compared with the stored one to decide whether leaving needs a prompt.
 */
package com.ixlevia.telmelix.visual

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.addCallback
import androidx.core.graphics.scale
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.algorithm.NoCropAlgorithm
import com.ixlevia.telmelix.algorithm.ProcessingThread
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.collage.views.refreshChildren
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.NoCropCookies
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.telmelix.visual.fragment.CollageBackgroundOptionsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.belnebex.utils.AspectRatio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BackPressHandler
import listeners.CloseListener
import callbacks.OptionsCallbacks
import app.billing.BillingManagerFactory

/**
 * Bundle keys written in onSaveInstanceState and read back in restoreState; the two
 * background-image keys are present only when a custom texture with a background view was active.
 */
private const val IMAGE_DRAGGABLE_VIEW_DATA = "ADDED_PHOTO"
private const val BLUR_MODE_KEY = "BLUR_MODE"
private const val BLUR_LEVEL_KEY = "BLUR_LEVEL"
private const val BG_COLOR_KEY = "BG_COLOR"
private const val BG_IMAGE_DATA = "BG_DATA"
private const val BG_TEXTURE_ID_KEY = "BG_TEXTURE_ID"

/**
 * EditorNoCropActivity - экран операции «без обрезки»: фото размещается на холсте,
 * фон настраивается размытием, цветом или текстурой.
 *
 * @see DraggableLayout Холст для размещения фото
 * @see ImageDraggableView Перетаскиваемый вид фотографии
 */
class EditorNoCropActivity : BaseActivity(), CloseListener, OptionsCallbacks {

  private lateinit var backgroundOptionsFragment: CollageBackgroundOptionsFragment
  private lateinit var draggableLayout: DraggableLayout
  /**
   * Transform of a background image waiting to be restored; onBitmapReady gives it to the first
   * blurred background it creates and then clears it.
   */
  private var bgImageData: ImageDraggableView.ImageDraggableViewData? = null
  /**
   * Created lazily on the first blur change and stopped in onDestroy; its callback is
   * onBitmapReady.
   */
  private var matrixUpdater: ProcessingThread<FloatArray>? = null
  /**
   * Defaults for a fresh edit are blur on at level 0; parsing or restoring may overwrite both
   * before they are passed to the options fragment.
   */
  private var blurMode = true
  private var blurLevel: Int = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_editor_no_crop)
    ThemeHelper.applyCurrentTheme(this)
    setOperationTitle(R.string.no_crop)
    registerBackPressCallback()

    AspectRatio.getInstance().ratioId = 0
    draggableLayout = findViewById(R.id.photo_view_container)
    // GridPainter.instance is a shared static slot; here it is pointed at this screen's grid view.
    GridPainter.instance = findViewById(R.id.grid_painter)
    setupDraggableLayout()
    restoreState(savedInstanceState)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    draggableLayout.refreshChildren()
    supportFragmentManager.findFragmentById(R.id.options_container_fragment)?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onClose() {
    // With operationPosition -1, hasUnsavedChanges is always true, so closing a new edit always
    // saves.
    if (hasUnsavedChanges()) saveImage() else finish()
  }

  override fun onDestroy() {
    super.onDestroy()
    matrixUpdater?.stop()
  }

  /**
   * The scrollbar progress is converted to a fraction and sent as a one-element array; the
   * ProcessingThread later delivers the resulting pixels to onBitmapReady.
   */
  override fun onBlurLevelChanged(value: Int) {
    if (matrixUpdater == null) {
      matrixUpdater = ProcessingThread({ pixels, width, height ->
        onBitmapReady(pixels, width, height)
      }, 27)
    }

    val intensity = CustomScrollBar.progressToFraction(value)
    matrixUpdater?.offerInput(floatArrayOf(intensity))
  }

  /**
   * Applies a restored blur level to the background once the layout has its size.
   */
  private fun setScrollBarValue(value: Int) {
    onBlurLevelChanged(value)
  }

  /**
   * Applies a stored NoCropCookies. The photo is added in its own coroutine, which this method
   * does not wait for. A blur cookie only records blurLevel and bgImageData, and the blur itself
   * is produced later through setScrollBarValue. A texture id of -1 selects a solid color; any
   * other id waits for layout and applies that texture with the stored background transform.
   * Always returns true.
   */
  private suspend fun parseOperation(op: Operation): Boolean {
    val noCropCookie = op.cookie() as NoCropCookies

    lifecycleScope.launch {
      addImage(noCropCookie.imageDraggableData)
    }

    if (noCropCookie.isBlurUsed) {
      blurLevel = noCropCookie.blurLevel
      bgImageData = noCropCookie.bgImageDraggableData
    } else {
      if (noCropCookie.bgTextureId == -1) {
        blurMode = false
        draggableLayout.setBgColor(noCropCookie.bgColor)
      } else {
        blurMode = false
        draggableLayout.awaitLaidOut()
        draggableLayout.applyTexture(noCropCookie.bgTextureId, noCropCookie.bgImageDraggableData)
      }
    }

    return true
  }

  /**
   * backgroundOptionsFragment is set only inside a coroutine on a fresh start, so if state is
   * saved before that coroutine runs, the blurMode and blurLevel fields are saved instead. The
   * background-image transform is kept only for a custom texture id with a background view;
   * otherwise restoreState uses the saved background color.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    val imageDraggableView = draggableLayout.findSelectedView(ImageDraggableView::class.java)
    outState.putParcelable(IMAGE_DRAGGABLE_VIEW_DATA, imageDraggableView!!.toData())
    outState.putBoolean(BLUR_MODE_KEY, if (::backgroundOptionsFragment.isInitialized) backgroundOptionsFragment.isBlurMode() else blurMode)
    outState.putInt(BLUR_LEVEL_KEY, if (::backgroundOptionsFragment.isInitialized) backgroundOptionsFragment.getBlurLevel() else blurLevel)
    outState.putInt(BG_COLOR_KEY, draggableLayout.backgroundColor)

    if (TextureRepository.isCustomId(draggableLayout.textureId) && draggableLayout.hasBackgroundView()) {
      val data = draggableLayout.backgroundView.toData()
      outState.putParcelable(BG_IMAGE_DATA, data)
      outState.putInt(BG_TEXTURE_ID_KEY, draggableLayout.textureId)
    }
  }

  override fun startBillingManager() {
    billingManager = BillingManagerFactory.createBillingManager(this)
  }

  /**
   * Only operations of type 106, the type this screen logs and saves, are parsed. A missing
   * operation or any other type returns false, and the caller then places a default image.
   */
  private suspend fun applyOperationAt(position: Int) : Boolean {
    val operation = AppCore.getOperationsManager().getOperation(position)
    if (operation != null && operation.type() == 106) {
      return parseOperation(operation)
    }
    return false
  }

  private fun registerBackPressCallback() {
    onBackPressedDispatcher.addCallback(this) {
      handleBackPress()
    }
  }

  /**
   * The fragment gets the first say. The exit flow runs when there is no options fragment, or when
   * the fragment is a BackPressHandler and its onBackPressed returns true. If the fragment is not
   * a BackPressHandler, the press does nothing here.
   */
  private fun handleBackPress() {
    val fragment = supportFragmentManager.findFragmentById(R.id.options_container_fragment)
    if (fragment == null || (fragment is BackPressHandler && fragment.onBackPressed())) {
      if (hasUnsavedChanges()) {
        showExitDialog()
      } else {
        finish()
      }
    }
  }

  private fun restoreState(savedInstanceState: Bundle?) {
    if (savedInstanceState != null) {
      // On recreation the FragmentManager already holds the options fragment, so it is looked up
      // rather than created; the cast expects a CollageBackgroundOptionsFragment.
      backgroundOptionsFragment = supportFragmentManager.findFragmentById(R.id.options_container_fragment) as CollageBackgroundOptionsFragment
      val bgImageDraggableViewData = savedInstanceState.getParcelable<ImageDraggableView.ImageDraggableViewData?>(BG_IMAGE_DATA)
      // Without saved background-image data the background is a plain color, and it is restored
      // right away.
      if (bgImageDraggableViewData == null) {
        draggableLayout.setBgColor(savedInstanceState.getInt(BG_COLOR_KEY))
      }

      // The photo is added first, then the layout is awaited, so the texture and the blur bitmap
      // are sized against a measured layout.
      lifecycleScope.launch {
        val data = savedInstanceState.getParcelable<ImageDraggableView.ImageDraggableViewData?>(IMAGE_DRAGGABLE_VIEW_DATA)
        addImage(data)
        blurMode = savedInstanceState.getBoolean(BLUR_MODE_KEY)
        blurLevel = savedInstanceState.getInt(BLUR_LEVEL_KEY)
        draggableLayout.awaitLaidOut()
        if (bgImageDraggableViewData != null) {
          draggableLayout.applyTexture(savedInstanceState.getInt(BG_TEXTURE_ID_KEY), bgImageDraggableViewData)
        }
        if (blurMode) {
          setScrollBarValue(blurLevel)
        }
      }
    } else {
      lifecycleScope.launch {
        logOpenEvent(Operation.name(106))
        // For a preset edit, only the preset's last step is parsed, then the preset is cleared.
        if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
          if (!AppCore.getOperationsManager().isEmpty) {
            val ops = ArrayList(AppCore.getOperationsManager().operations)
            parseOperation(ops[ops.size - 1])
            AppCore.getOperationsManager().clear()
          }
        } else {
          // When no matching operation is applied, addImage(null) places the photo at its default
          // centered position.
          val applied = applyOperationAt(operationPosition)
          if (!applied) {
            addImage(null)
          }
        }

        // The options fragment is built only after parsing, so it starts with the parsed blurMode
        // and blurLevel.
        backgroundOptionsFragment = CollageBackgroundOptionsFragment.newInstance(true, blurMode, blurLevel)
        FragmentTransactions.replaceFragmentNow(
          supportFragmentManager,
          R.id.options_container_fragment,
          backgroundOptionsFragment,
          "CollageBackgroundOptionsFragment"
        )
        draggableLayout.awaitLaidOut()
        if (blurMode) setScrollBarValue(blurLevel)
      }
    }
  }

  private fun showExitDialog() {
    SimpleDialogFragment.newBuilder()
      .setTitleId(R.string.exit_dialog_title)
      .setMessageId(R.string.no_crop_exit_dialog_message)
      .setPositiveTextId(R.string.save)
      .setNegativeTextId(R.string.cancel)
      .build()
      .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
        override fun onPositiveClick() {
          saveImage()
        }

        override fun onNegativeClick() {
          finish()
        }
      }).show(this)
  }

  /**
   * A new edit (position -1) always counts as changed. Otherwise the stored cookie is compared
   * with a freshly built one, which relies on NoCropCookies equality and needs a selected
   * ImageDraggableView for buildCookies.
   */
  private fun hasUnsavedChanges(): Boolean {
    if (operationPosition == -1) {
      return true
    }

    val op = AppCore.getOperationsManager().getOperation(operationPosition)
    val savedCookie = op.cookie()
    return !savedCookie.equals(buildCookies())
  }

  /**
   * Records the photo's 3x3 matrix as 9 floats, plus layoutSize (the layout's shorter side) and
   * maxSize (the source's longer side). The background is chosen in priority order: blur with a
   * background view, then any texture id other than -1, then a solid color. If none matches, no
   * background fields are set.
   */
  private fun buildCookies(): NoCropCookies {
    val imageDraggableView = draggableLayout.findSelectedView(ImageDraggableView::class.java)
    val layoutSize = draggableLayout.width.coerceAtMost(draggableLayout.height)
    val maxSize = imageDraggableView!!.sourceWidth.coerceAtLeast(imageDraggableView.sourceHeight)
    val matrix = FloatArray(9)
    imageDraggableView.matrix.getValues(matrix)
    val cookies = NoCropCookies(matrix, imageDraggableView.toData(), layoutSize, maxSize)

    if (backgroundOptionsFragment.isBlurMode() && draggableLayout.hasBackgroundView()) {
      val bgImageDraggableView = draggableLayout.backgroundView
      cookies.bgImageDraggableData = bgImageDraggableView.toData()
      val bgMatrix = FloatArray(9)
      bgImageDraggableView.matrix.getValues(bgMatrix)
      cookies.setBgImageMatrix(bgMatrix)
      cookies.blurLevel = backgroundOptionsFragment.getBlurLevel()
      cookies.blurSize = bgImageDraggableView.width
    } else if (draggableLayout.textureId != -1) {
      if (draggableLayout.hasBackgroundView()) {
        cookies.bgImageDraggableData = draggableLayout.backgroundView.toData()
        cookies.setBgImageMatrix(draggableLayout.bgImageMatrixValues)
      }
      cookies.bgTextureId = draggableLayout.getTextureId()
    } else if (draggableLayout.hasSolidBackground()) {
      cookies.bgColor = draggableLayout.backgroundColor
    }

    return cookies
  }

  /**
   * Cookies are built on the main thread because they read view state, and rendering then runs on
   * Dispatchers.Default. If renderNoCrop throws, recover substitutes the unmodified session
   * bitmap, so the operation is still stored and the screen still finishes.
   */
  private fun saveImage() {
    showProgress()

    val cookies = buildCookies()

    lifecycleScope.launch(Dispatchers.Default) {
      val sessionBitmap = PhotoHolderManager.getInstance().obtainSession(false)
      val bitmap: Bitmap?

      val result = runCatching {
        NoCropAlgorithm.renderNoCrop(cookies, sessionBitmap.bitmap, BitmapUtils2.copyBitmap(sessionBitmap.bitmap))
      }.recover {
        // fallback в случае ошибки
        sessionBitmap.bitmap
      }

      bitmap = result.getOrThrow()

      val operation = Operation(106, cookies)

      sessionBitmap.setBitmap2(bitmap, null)

      // Position -1 appends a new operation; any other position replaces the operation being
      // edited.
      if (operationPosition == -1) {
        AppCore.getOperationsManager().addOperation(operation, bitmap)
      } else {
        AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
      }

      setResult(RESULT_OK)
      logSaveEvent(operation.name())
      dismissProgressDialog()
      finish()
    }
  }

  /**
   * Scales the session photo to fit the layout's shorter side while keeping its aspect ratio. With
   * a 1000-pixel side, 4000x3000 becomes 1000x750 and 3000x4000 becomes 750x1000. Any aspect
   * between 0.99 and 1.01 is treated as square and becomes 750x750.
   */
  private suspend fun addImage(data: ImageDraggableView.ImageDraggableViewData?) {
    draggableLayout.awaitLaidOut()

    val layoutSize = draggableLayout.width.coerceAtMost(draggableLayout.height)

    val bitmap = withContext(Dispatchers.Default) {
      val sessionBitmap = PhotoHolderManager.getInstance().obtainSession(true)
      val srcBitmap = sessionBitmap.bitmap
      val aspectRatio = srcBitmap.width.toFloat() / srcBitmap.height

      if (aspectRatio !in 0.99..1.01) {
        if (aspectRatio > 1f) {
          val width = layoutSize
          val height = (layoutSize / aspectRatio).toInt()

          srcBitmap.scale(width, height, false)
        } else {
          val width = (layoutSize * aspectRatio).toInt()
          val height = layoutSize

          srcBitmap.scale(width, height, false)
        }
      } else {
        srcBitmap.scale((layoutSize * 0.75).toInt(), (layoutSize * 0.75).toInt(), false)
      }
    }

    val imageDraggableView = ImageDraggableView(this, data)
    imageDraggableView.borderDrawable.strokeWidth = 0f
    imageDraggableView.setSourceBitmap(bitmap, false)

    draggableLayout.addView(imageDraggableView)
    imageDraggableView.setParentLayout(draggableLayout)

    imageDraggableView.loadData()

    // Only a fresh image gets a default position, because saved data is applied through loadData.
    // Each case centers the image within a layoutSize square and shifts it by borderPadding. For
    // 1000x750 this gives x = -padding and y = (1000-750)/2 - padding = 125 - padding. A 750
    // square gets 0.125*1000 - padding = 125 - padding on both axes.
    if (data == null) {
      val borderPadding =
        resources.getDimensionPixelSize(R.dimen.layout_border_internal_size) / 2 +
          resources.getDimensionPixelSize(R.dimen.layout_border_size)

      when {
        // квадрат
        bitmap.width == bitmap.height -> {
          val offset = 0.125f * layoutSize - borderPadding
          imageDraggableView.setNewX(offset)
          imageDraggableView.setNewY(offset)
        }

        // горизонтальное изображение
        bitmap.width > bitmap.height -> {
          imageDraggableView.setNewX(-borderPadding.toFloat())
          imageDraggableView.setNewY((bitmap.width - bitmap.height) / 2f - borderPadding)
        }

        // вертикальное изображение
        else -> {
          imageDraggableView.setNewX(
            (bitmap.height - bitmap.width) / 2f - borderPadding
          )
          imageDraggableView.setNewY(-borderPadding.toFloat())
        }
      }

      imageDraggableView.invalidate()
    }

    draggableLayout.setSelected(imageDraggableView)
  }

  /**
   * Skipped once the activity is gone. Pixels arrive row by row with stride equal to width. An
   * existing background view is refilled in place. Otherwise a bitmap is built on the layout's
   * handler and installed with any pending bgImageData, which is then cleared. Resetting textureId
   * to -1 makes buildCookies treat the background as blur rather than texture.
   */
  private fun onBitmapReady(pixels: IntArray, width: Int, height: Int) {
    if (AppCore.isActivityGone(this)) return

    if (draggableLayout.hasBackgroundView()) {
      draggableLayout.fillBackgroundPixels(pixels, width, height)
    } else {
      draggableLayout.handler.post {
        val bitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        draggableLayout.setBackgroundImage(bitmap, bgImageData)
        bgImageData = null
      }
    }

    draggableLayout.textureId = -1
  }

  /**
   * Focus background and both border sizes are turned off. computeLayoutParams runs only after the
   * layout has been measured, and the coroutine then waits for layout once more.
   */
  private fun setupDraggableLayout() {
    draggableLayout.setFocusBackgroundDisabled(true)
    draggableLayout.setBorderInternalSize(0)
    draggableLayout.setBorderSize(0)

    lifecycleScope.launch {
      draggableLayout.awaitLaidOut()

      draggableLayout.computeLayoutParams()

      draggableLayout.awaitLaidOut()
    }
  }

  companion object
}
