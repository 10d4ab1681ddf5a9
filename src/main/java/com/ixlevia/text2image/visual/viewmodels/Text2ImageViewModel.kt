package com.ixlevia.text2image.visual.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result2.fold
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.visual.Text2ImageActivity
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.domain.model.Text2ImageInput
import com.ixlevia.text2image.domain.model.Text2ImageRepository
import com.ixlevia.text2image.exception.NoCreditsLeftException
import com.ixlevia.text2image.utils.BitmapStorage
import com.ixlevia.text2image.utils.TranslationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger2
import java.io.File
import java.util.UUID

/**
 * A text-to-image session: the prompt, the requested size and engine, the generated results and
 * the one selected, and the events the screens act on. Each generation translates the prompt when
 * needed, asks the backend chosen in [initialize] for an image, keeps it in the recent history and
 * adds it to the results; with counted credits it uses one of them.
 */
class Text2ImageViewModel : ViewModel() {

    /** True when the images come from the app's own backend rather than the keyed provider. */
    var isDemo = true

    /** Index of the engine in the engine list that the next generation uses. */
    var prevEngine = 0

    /** The provider given to the last [initialize]. */
    var selectedProvider: String = ""
        private set

    /** Set when the prompt was completed from a suggestion; reported with the share events. */
    var autoCompleteUsed = false

    val defaultStyle = ""
    val defaultBg = ""

    private var steps = 50
    private var imageWidth = 1024
    private var imageHeight = 1024
    private var sizeEditable = true
    private var prompt = ""

    private lateinit var repository: Text2ImageRepository
    private lateinit var dependencies: Text2ImageActivity.Dependencies
    private var engines: List<SDEngine> = SDEngine.entries

    private val recentPromptsData = MediatorLiveData<List<String>>()
    private val recentNegativePromptsData = MediatorLiveData<List<String>>()
    private val titleData = MutableLiveData<String>()
    private val resultsData = MutableLiveData<List<Text2ImageUpscaleResult>>(emptyList())
    private val actionData = MutableLiveData<ConsumableValue<RemixAction>>()
    private val saveResultData = MutableLiveData<ConsumableValue<SaveResult>>()
    private val menuActionData = MutableLiveData<ConsumableValue<Int>>()

    private var selectedResult: Text2ImageUpscaleResult? = null
    private var processing = false
    private var scrollRequested = false
    private var generateJob: Job? = null

    val recentPrompts: LiveData<List<String>> get() = recentPromptsData
    val recentNegativePrompts: LiveData<List<String>> get() = recentNegativePromptsData
    val remixActionStream: LiveData<ConsumableValue<RemixAction>> get() = actionData
    val saveResultStream: LiveData<ConsumableValue<SaveResult>> get() = saveResultData
    val menuActionStream: LiveData<ConsumableValue<Int>> get() = menuActionData

    /** The result the next remix, save or share works on. */
    val upscaleResult: Text2ImageUpscaleResult? get() = selectedResult

    val creditsInfo = Credits()

    /** Credits count only where packs are free; elsewhere generation is not limited. */
    inner class Credits {
        fun hasCreditsLeft(): Boolean =
            !dependencies.packManager.isPacksFree || dependencies.preferences.getIntWithDefault(CREDITS_KEY, 0) > 0
    }

    fun initialize(context: Context, apiKey: String?, provider: String, dependencies: Text2ImageActivity.Dependencies, engines: List<SDEngine>) {
        this.dependencies = dependencies
        this.engines = engines
        selectedProvider = provider
        if (::repository.isInitialized) return
        repository = Text2ImageRepository.create(context.applicationContext, apiKey, provider, engines)
        recentPromptsData.addSource(repository.getRecentPromptsLiveData()) { recentPromptsData.value = it }
        recentNegativePromptsData.addSource(repository.getRecentNegativePromptsLiveData()) { recentNegativePromptsData.value = it }
    }

    fun updateStep(steps: Int) {
        this.steps = steps
    }

    /** The size is fixed once [setSizeEditable] locked it. */
    fun setImageWidth(width: Int) {
        if (sizeEditable) imageWidth = width
    }

    fun setImageHeight(height: Int) {
        if (sizeEditable) imageHeight = height
    }

    fun setSizeEditable(editable: Boolean) {
        sizeEditable = editable
    }

    fun setPrompt(prompt: String) {
        this.prompt = prompt
    }

    fun getPrompt(): String = prompt

    /** The results screen's menu: the final actions on a picture (share, collage). */
    fun getMainMenuType(): Int = 18

    fun setCategoryTitle(title: String) {
        titleData.value = title
    }

    fun getTitle(): LiveData<String> = titleData

    fun getEvents(): LiveData<ConsumableValue<RemixAction>> = actionData

    fun getResults(): LiveData<List<Text2ImageUpscaleResult>> = resultsData

    fun getSelectedResult(): Text2ImageUpscaleResult? = selectedResult

    fun selectResult(result: Text2ImageUpscaleResult) {
        selectedResult = result
    }

    fun isProcessing(): Boolean = processing

    fun isScrollRequested(): Boolean = scrollRequested

    fun canGenerate(): Boolean = prompt.isNotBlank() && !processing

    /** setValue works only on the main thread; elsewhere the action is posted. */
    fun postRemixAction(action: RemixAction) {
        if (ResourceUtils.isMainThread()) {
            actionData.value = ConsumableValue(action)
        } else {
            actionData.postValue(ConsumableValue(action))
        }
    }

    /** A tap on the page's menu: the screen acts on it through [menuActionStream]. */
    fun onMainMenuItemClick(itemId: Int) {
        menuActionData.value = ConsumableValue(itemId)
    }

    fun onMessageShown() {
        postRemixAction(RemixAction.Empty)
    }

    fun onCloseSelected() {
        generateJob?.cancel()
        processing = false
    }

    fun onResultScreenClosed() {
        scrollRequested = false
    }

    /** Generates one image for the prompt; without credits the screen is told so instead. */
    fun startGeneration() {
        if (!creditsInfo.hasCreditsLeft()) {
            postRemixAction(RemixAction.Failed(NoCreditsLeftException()))
            return
        }
        val text = prompt
        val engine = engines.getOrElse(prevEngine) { engines.last() }
        val width = imageWidth
        val height = imageHeight
        processing = true
        scrollRequested = true
        generateJob = viewModelScope.launch(Dispatchers.IO) {
            val translated = repository.findTranslatedPrompt(text) ?: TranslationUtil.getTranslatedPrompt(text)
            val uid = UUID.randomUUID().toString()
            val input = Text2ImageInput(uid, "$translated $defaultStyle $defaultBg".trim(), "", width, height, steps = steps, engine = engine)
            repository.getRemoteImagePathList(AppCore.getAppContext(), input).fold({ responseId, paths, _ ->
                val result = Text2ImageUpscaleResult(responseId, uid, text, defaultStyle, defaultBg, width, height, imagePath = paths.first())
                viewModelScope.launch(Dispatchers.IO) {
                    repository.addRecentImagePrompt(text, translated)
                    repository.addRecentImage(responseId, text, defaultStyle, defaultBg, paths.first(), engine.name, uid, width, height, false)
                }
                useCredit()
                viewModelScope.launch(Dispatchers.Main) {
                    selectedResult = result
                    resultsData.value = resultsData.value.orEmpty() + result
                }
            }) {
                Logger2.e(it)
                postRemixAction(RemixAction.GenerationError(it))
            }
            processing = false
        }
    }

    /** A remix image becomes a result of its own, made from the current prompt. */
    fun applyRemixResult(image: GeneratedImage) {
        val path = image.path ?: return
        val size = BitmapUtils.getImageSize(path)
        val result = Text2ImageUpscaleResult(image.id ?: "", UUID.randomUUID().toString(), prompt, defaultStyle, defaultBg, size.x, size.y, imagePath = path)
        selectedResult = result
        scrollRequested = true
        resultsData.value = resultsData.value.orEmpty() + result
    }

    /**
     * Hands the selected image on: for use in the calling screen ([forUse]) its own file, else a
     * copy in the save folder. [preferUpscaled] takes the upscaled copy when there is one.
     */
    fun saveImage(@Suppress("UNUSED_PARAMETER") context: Context, forUse: Boolean, preferUpscaled: Boolean) {
        val result = selectedResult
        val path = (if (preferUpscaled) result?.upScaledPath else null) ?: result?.imagePath
        if (path == null) {
            saveResultData.postValue(ConsumableValue(SaveResult.Error(IllegalStateException("No image selected"))))
            return
        }
        if (forUse) {
            saveResultData.postValue(ConsumableValue(SaveResult.ReadyForUse(PhotoPath.create(path))))
            return
        }
        runCatching {
            val target = FileIOTools.createMediaFile(FileIOTools.getDefaultSavePath(), FileIOTools.getNewFileName(), ".jpg")
            File(path).copyTo(File(target.path), overwrite = true)
            target
        }.onSuccess {
            saveResultData.postValue(ConsumableValue(SaveResult.Success(it)))
        }.onFailure {
            Logger2.e(it)
            saveResultData.postValue(ConsumableValue(SaveResult.Error(it)))
        }
    }

    /** Stops a running generation and deletes the generated files that no screen took. */
    fun release() {
        generateJob?.cancel()
        processing = false
        val selectedPath = selectedResult?.imagePath
        BitmapStorage.deleteFiles(resultsData.value.orEmpty().mapNotNull { it.imagePath }.filter { it != selectedPath })
    }

    private fun useCredit() {
        if (!dependencies.packManager.isPacksFree) return
        val preferences = dependencies.preferences
        preferences.putInt(CREDITS_KEY, maxOf(0, preferences.getIntWithDefault(CREDITS_KEY, 0) - 1))
    }

    companion object {
        private const val CREDITS_KEY = "SD_CREDITS"
    }
}
