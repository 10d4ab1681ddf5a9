/*
 * Holds the state of an image-to-image remix as LiveData: the source image URI, the generated
 * images and one-shot actions, plus the adjustable strength, negative prompt and guidance scale.
 * init must run first, because generate reads the lateinit repository and creditsStrategy.
 * generate then translates the prompts, loads the bitmap from the URI set through setImageUri, and
 * calls the image-to-image API on a background coroutine. It posts either the resulting images to
 * getItems or an Error action to actions, and logs each stage as a Remix event.
 */
package com.ixlevia.text2image.visual.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.text2image.data.remote.Image2ImageApi
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.domain.model.Image2ImageInput
import com.ixlevia.text2image.domain.model.Text2ImageRepository
import com.ixlevia.text2image.utils.Cancellable
import com.ixlevia.text2image.utils.TranslationUtil
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.result2.fold

class RemixViewModel : ViewModel() {
    private val image2ImageApi = Image2ImageApi()

    /**
     * Only supplies the initial empty list for itemsData; later results arrive as new posted
     * lists, and this list is never added to.
     */
    private val items = ArrayList<GeneratedImage>()
    private val itemsData = MutableLiveData<List<GeneratedImage>>(items)

    /**
     * Starts as a wrapped Empty action, and dispatch stores a new wrapper for every action.
     */
    private var actionData = MutableLiveData(ConsumableValue<RemixAction>(RemixAction.Empty))

    private val uriData = MutableLiveData<String>()

    private lateinit var repository: Text2ImageRepository

    /**
     * Set only by init; generate calls cancel on it after a successful request, before posting the
     * images.
     */
    lateinit var creditsStrategy: Cancellable
        private set

    /**
     * Default 0.3, restored by reset and passed unchanged into Image2ImageInput.
     */
    var strength: Float = 0.3f

    var negativePrompt: String = ""

    var guidanceScale: Float = 7.5f

    private var generateJob: Job? = null

    private fun logStarted(engine: String) {
        AppCore.logEventWithArgs(
            "Remix",
            mapOf(
                "state" to "started",
                "engine" to engine
            )
        )
    }

    private fun logError(e: Throwable, engine: String) {
        AppCore.logEventWithArgs(
            "Remix",
            mapOf(
                "state" to "error",
                "reason" to e.message,
                "engine" to engine
            )
        )
    }

    private fun logFinished(time: Long, engine: String) {
        AppCore.logEventWithArgs(
            "Remix",
            mapOf(
                "state" to "finished",
                "time" to time.toString(),
                "engine" to engine
            )
        )
    }

    /**
     * On the main thread the value is set at once; elsewhere it is posted, since LiveData.setValue
     * may only run on the main thread.
     */
    fun dispatch(action: RemixAction) {
        if (ResourceUtils.isMainThread()) {
            actionData.value = ConsumableValue(action)
        } else {
            actionData.postValue(ConsumableValue(action))
        }
    }

    /**
     * Restores the negative prompt and strength defaults; guidanceScale keeps its current value.
     */
    fun reset() {
        negativePrompt = ""
        strength = 0.3f
    }

    /**
     * Posted, so imageUri updates asynchronously; generate sees only a URI that has already been
     * delivered.
     */
    fun setImageUri(uri: String) {
        uriData.postValue(uri)
    }

    /**
     * Posts a fresh empty list and leaves the items field untouched.
     */
    fun clearItems() {
        itemsData.postValue(ArrayList())
    }

    fun generate(context: Context, textPrompt: String, engine: SDEngine, style: String, bg: String) {
        generateJob = viewModelScope.launch(Dispatchers.Default) {
            // Each prompt falls back in turn to a translation the repository already stored, then
            // TranslationUtil, then the text as typed.
            val positivePrompt = repository.findTranslatedPrompt(textPrompt) ?: TranslationUtil.getTranslatedPrompt(textPrompt) ?: textPrompt
            val negativePrompt = repository.findTranslatedPrompt(negativePrompt) ?: TranslationUtil.getTranslatedPrompt(negativePrompt) ?: negativePrompt
            val bitmap = BitmapUtils.loadBitmap(imageUri.value, imageUri.value)
            // Style and background are appended with spaces and the ends trimmed, so "cat", "oil"
            // and "" give "cat oil".
            val fullPrompt = "$positivePrompt $style $bg".trim()
            repository.addRecentImagePrompt(textPrompt, positivePrompt)
            // The local negativePrompt shadows the property, so this@RemixViewModel reaches the
            // untranslated text; an empty negative prompt is not saved as recent.
            if (this@RemixViewModel.negativePrompt.isNotEmpty()) {
                repository.addRecentNegativePrompt(this@RemixViewModel.negativePrompt, negativePrompt)
            }
            val input = Image2ImageInput(bitmap, null, fullPrompt, negativePrompt, strength, cfgScale = guidanceScale, engine = engine)
            logStarted(engine = engine.name.lowercase())
            val result = image2ImageApi.generate(context, input)
            // The first block receives the images and elapsed time on success, and the second
            // receives the failure.
            result.fold({ _, items, time ->
                creditsStrategy.cancel()
                itemsData.postValue(items)
                logFinished(time, engine = engine.name.lowercase())
            }) {
                Logger2.e(it)
                logError(it, engine = engine.name.lowercase())
                // This runs on the Default dispatcher, so dispatch takes its postValue branch.
                dispatch(RemixAction.Error(it))
            }
        }
    }

    val actions: LiveData<ConsumableValue<RemixAction>>
        get() = actionData

    val imageUri: LiveData<String>
        get() = uriData

    fun getItems(): LiveData<List<GeneratedImage>> {
        return itemsData
    }

    /**
     * Must be called before generate; creates the repository for the given engine list.
     */
    fun init(context: Context, creditsStrategy: Cancellable, engineList: List<SDEngine>) {
        this.creditsStrategy = creditsStrategy
        repository = Text2ImageRepository.create(context, "", "examplestudio", engineList)
    }
}
