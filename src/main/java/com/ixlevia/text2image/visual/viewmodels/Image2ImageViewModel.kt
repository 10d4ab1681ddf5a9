/*
 * Holds a source bitmap and style list, drives image-to-image generation and upscaling through the
 * remote APIs, and publishes the results through LiveData. init must run first: it stores the
 * cookie, starts collecting styles (which set selectedStyle and imageStrength) and sets the bitmap
 * that aspectRatio and generateImage read. generateImage puts two placeholders at the head of the
 * shared images list and later replaces them with results or removes them on failure.
 * upscaleSelectedImage posts the upscaled bitmap, or the original file on failure, paired with the
 * image id.
 */
package com.ixlevia.text2image.visual.viewmodels

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.data.cookies.Image2ImageCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.text2image.data.remote.Image2ImageApi
import com.ixlevia.text2image.data.remote.Image2ImageStylesRepository
import com.ixlevia.text2image.data.remote.KVADUpscaleImageApi
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.domain.model.Image2ImageInput
import com.ixlevia.text2image.domain.model.UpscaleImageInput
import com.ixlevia.text2image.remoteconfig.ImageStyle
import com.ixlevia.text2image.utils.BitmapStorage
import com.ixlevia.text2image.utils.Image2ImageAlgorithm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.result2.Reply
import app.result2.fold
import app.textprompt.Result2 as DataLoadState
import timber.log.Timber

class Image2ImageViewModel : ViewModel() {
    /**
     * Reading aspectRatio or calling generateImage before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bitmap: Bitmap
    private var cookie: Image2ImageCookie? = null
    /**
     * Both generateImage and upscaleSelectedImage store their job here, so a new call replaces the
     * reference and cancelGeneration can only reach the latest job.
     */
    private var upscaleJob: Job? = null

    private val imageApi = Image2ImageApi()
    private val upscaleApi = KVADUpscaleImageApi()
    private val stylesRepository = Image2ImageStylesRepository

    val stylesLiveData: LiveData<DataLoadState<List<ImageStyle>>> = MutableLiveData()
    private val stylesStateDelegate = MutableLiveDataDelegate(stylesLiveData, false)
    private val images = mutableListOf<GeneratedImage>()
    /**
     * The LiveData holds the same mutable list instance, so each post re-emits that reference
     * after in-place changes.
     */
    private val _imagesLiveData = MutableLiveData<List<GeneratedImage>>(images)
    val imagesLiveData: LiveData<List<GeneratedImage>>
        get() = _imagesLiveData
    private val _errorsLiveData = MutableLiveData<ConsumableValue<Throwable>>()
    val errorsLiveData: LiveData<ConsumableValue<Throwable>>
        get() = _errorsLiveData
    private val _resultLiveData = MutableLiveData<ScarError>()
    val resultLiveData: LiveData<ScarError>
        get() = _resultLiveData
    /**
     * A fraction; a style strength of 70 becomes 0.7 at the end of init's collector.
     */
    var imageStrength = 0.5f
    var selectedStyle: ImageStyle? = null
    var selectedImage: GeneratedImage? = null
    val aspectRatio: Float
        get() = bitmap.width.toFloat() / bitmap.height

    private fun removeEmptyImages() {
        // removeAll returns true only when a placeholder was dropped, so observers are not
        // notified for no change.
        if (images.removeAll(::isPending)) {
            _imagesLiveData.postValue(images)
        }
    }

    // Placeholders added before generation have no file path yet
    private fun isPending(image: GeneratedImage) = image.path == null

    private var stylesState by stylesStateDelegate

    fun init(bitmap: Bitmap, cookie: Image2ImageCookie?) {
        this.cookie = cookie
        imageStrength = cookie?.imageStrength ?: 0.5f

        viewModelScope.launch {
            stylesRepository.observeStyles()
                .flowOn(Dispatchers.IO)
                .stateIn(this)
                .collect { result ->
                    result.exceptionOrNull()?.let { error ->
                        stylesState = DataLoadState.Error(error)
                        // On error the previous selection and strength are left as they were.
                        return@collect
                    }
                    val stylesConfig = result.getOrThrow()
                    selectedStyle = if (cookie == null) {
                        // first() throws NoSuchElementException if the style list is empty.
                        stylesConfig.styles.first()
                    } else {
                        // find gives null when no style matches the stored hash, and generateImage
                        // then returns without doing anything.
                        stylesConfig.styles.find { it.hash == cookie.styleHash }
                    }
                    // Only a fresh session takes the style's strength; a cookie keeps its own
                    // value set earlier in init.
                    if (cookie == null) imageStrength = (selectedStyle?.strength?.toFloat() ?: 0.5f) / 100F
                    stylesState = DataLoadState.Success(stylesConfig.styles)
                }
        }
        // Assigned after the collection is launched; the collector never reads this field.
        this.bitmap = Image2ImageAlgorithm.copyBitmap(bitmap)
    }

    fun upscaleSelectedImage() {
        val selectedImage = selectedImage ?: return
        upscaleJob = viewModelScope.launch(Dispatchers.Default) {
            val size = BitmapUtils.getImageSize(selectedImage.path)
            // The target width is derived from the stored image's pixel size.
            val upscaleWidth = Image2ImageAlgorithm.computeMaxDimension(size.x, size.y)

            val image = UpscaleImageInput(selectedImage.path, null, upscaleWidth)

            when (val result = upscaleApi.upscaleImageToBitmap(image)) {
                is Reply.Success -> _resultLiveData.postValue(ScarError(result.data, selectedImage.id))
                is Reply.Failure -> {
                    Timber.e(result.exception)
                    _resultLiveData.postValue(
                        ScarError(BitmapUtils.loadBitmap(selectedImage.path, null), selectedImage.id)
                    )
                }
            }

            // Runs after either branch posts; it covers every image that has a path.
            BitmapStorage.deleteFiles(images.mapNotNull { it.path })
        }
    }

    fun cancelGeneration() {
        upscaleJob?.let {
            it.cancel()
            // Placeholders are only removed when a job was actually running.
            removeEmptyImages()
        }
        upscaleJob = null
    }

    fun generateImage(context: Context) {
        val selectedStyle = selectedStyle ?: return

        val emptyImages = mutableListOf(
            GeneratedImage(),
            GeneratedImage(),
        )

        // Inserting at index 0 keeps the newest pair at the top of the list.
        images.addAll(0, emptyImages)
        _imagesLiveData.postValue(images)

        upscaleJob = viewModelScope.launch {
            val input = Image2ImageInput(
                bitmap = bitmap,
                imagePath = null,
                textPrompt = selectedStyle.prompt,
                negativeTextPrompt = "",
                imageStrength = imageStrength,
                samples = 2,
                engine = SDEngine.Standard
            )

            withContext(Dispatchers.Default) { imageApi.generate(context, input) }.fold({ _, data, _ ->
                val placeholderIndices = emptyImages.map { p -> images.indexOfFirst { it === p } }
                // With two samples the first and last results fill the two slots; a single result
                // would fill both with the same image.
                emptyImages[0] = emptyImages[0].copy(
                    data.first().preview,
                    data.first().path,
                    data.first().id
                )

                emptyImages[1] = emptyImages[1].copy(
                    data.last().preview,
                    data.last().path,
                    data.last().id
                )

                placeholderIndices.forEachIndexed { i, index -> if (index >= 0) images[index] = emptyImages[i] }
                // The first new image becomes the target of a later upscaleSelectedImage call.
                selectedImage = emptyImages[0]
                _imagesLiveData.postValue(images)
            }, {
                Timber.e(it)
                // Placeholders are dropped before the error is posted, so the list never shows
                // empty entries after a failure.
                removeEmptyImages()
                _errorsLiveData.postValue(ConsumableValue(it))
            })
        }
    }
}
