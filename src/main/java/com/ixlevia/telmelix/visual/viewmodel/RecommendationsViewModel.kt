/*
 * Backs the recommendations screen: it restores the chosen recommendation, survey answers and
 * applied items from saved state, and builds the category content from the recommendations config.
 * Editing calls (undo, redo, save, instrument and preset handlers) go through the operation and
 * photo repositories, and each one that ends in updatePreviewPath republishes the newest step's
 * file path. UI events arrive as Action values: emitAction stores the action and publishes it
 * once, and the handle methods read that stored action back before it is replaced. Survey answers
 * and applied presets, instruments and packs become analytics parameters, and unreferenced free
 * preset packs can be removed in a background job.
 */
package com.ixlevia.telmelix.visual.viewmodel

import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.recommendations.RecommendationCategory
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.config.recommendations.AiInstrumentsConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.ExpressCreativityConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.ExpressCreativityConfigSubCategory
import com.ixlevia.telmelix.utils.config.recommendations.ImprovePhotoConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.TransformPhotoConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.UsersAge
import com.ixlevia.telmelix.utils.config.recommendations.UsersSex
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.ParcelableValueDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.extensions.setValueSafely
import com.ixlevia.telmelix.utils.preset.PresetLogger
import com.ixlevia.telmelix.utils.preset.PresetManager
import recommendations.RecommendationsConfigLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import logging.Logger2
import app.model.PresetUriModel
import app.cache.EffectTracker

class RecommendationsViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val presetManager = PresetManager.getInstance()
    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    /**
     * Backing stream for the newest operation's preview file path, kept in saved state with an
     * empty-string default; the property below writes through it.
     */
    private val _lastOperationPreviewPathStream by SavedStateLiveDataDelegate(savedState, "", null)
    var lastOperationPreviewPath: String by MutableLiveDataDelegate(_lastOperationPreviewPathStream, true)

    /**
     * Survey choice that loadCategory switches on; it defaults to NONE, which yields an empty
     * category and skips the recommendation survey event.
     */
    var recommendation: Recommendation by SerializableValueDelegate<Recommendation>(
        savedState,
        { Recommendation.NONE },
        null
    )
    /**
     * Survey answers that pick the express-creativity variants and are logged and persisted when
     * the survey ends; NONE means unanswered and SKIP means declined.
     */
    var usersSex: UsersSex by SerializableValueDelegate<UsersSex>(savedState, { UsersSex.NONE }, null)
    var usersAge: UsersAge by SerializableValueDelegate<UsersAge>(savedState, { UsersAge.NONE }, null)

    /**
     * Holds the built category so the screen can show it again after state restoration without
     * waiting for loadCategory.
     */
    private val _categoryStream by SavedStateLiveDataDelegate<RecommendationCategory>(
        savedState,
        RecommendationCategory.Empty,
        null
    )
    var category: RecommendationCategory by MutableLiveDataDelegate(_categoryStream, true)

    /**
     * Emits each action wrapped in a ConsumableValue so an observer can handle it once; the stored
     * copy in action is what the handle methods read.
     */
    private val _actionStream = MutableLiveData<ConsumableValue<Action>>()
    /**
     * Kept in saved state with a None default; the setter is private, so emitAction is the only
     * way to change it.
     */
    var action: Action by ParcelableValueDelegate<Action>(savedState, { Action.None }, null)
        private set

    /**
     * Starts at IDLE and changes only through updateProgressState.
     */
    private val _progressStream = MutableLiveData(ProgressState.IDLE)
    private var progressState: ProgressState by MutableLiveDataDelegate(_progressStream, true)

    /**
     * Filled by updateCategoryOrder with config order entries followed by any category types not
     * already listed.
     */
    private val _categoryTypeOrderStream = MutableLiveData<ArrayList<String>>(arrayListOf())
    private var categoryTypeOrder: ArrayList<String> by MutableLiveDataDelegate(_categoryTypeOrderStream, true)

    /**
     * Each default supplier returns the one list created when the property is set up, so every
     * call to it yields the same instance. These lists collect what the user applied and are read
     * by buildSurveyParams and clearUnusedPresetPackages.
     */
    private var appliedPresetList: ArrayList<String> by SerializableValueDelegate<ArrayList<String>>(
        savedState, arrayListOf<String>().let { initial -> { initial } }, null
    )
    private var appliedInstrumentList: ArrayList<String> by SerializableValueDelegate<ArrayList<String>>(
        savedState, arrayListOf<String>().let { initial -> { initial } }, null
    )
    private var appliedPackList: ArrayList<Int> by SerializableValueDelegate<ArrayList<Int>>(
        savedState, arrayListOf<Int>().let { initial -> { initial } }, null
    )

    /**
     * Preview image; it stays null until loadOriginalBitmap finishes or the setter assigns a
     * value.
     */
    private val _originalBitmapStream = MutableLiveData<Bitmap?>(null)
    val originalBitmapStream: LiveData<Bitmap?>
        get() = _originalBitmapStream

    var previewBitmap: Bitmap?
        get() = _originalBitmapStream.value
        set(value) {
            _originalBitmapStream.setValueSafely(value)
        }

    /**
     * Loads once: while an image is already present nothing happens. The operation repository's
     * original is tried first and the photo repository's bitmap is the fallback, and postValue is
     * used because the work runs on the IO dispatcher.
     */
    fun loadOriginalBitmap() {
        if (previewBitmap == null) {
            viewModelScope.launch(Dispatchers.IO) {
                _originalBitmapStream.postValue(
                    operationRepository.getOriginalBitmap() ?: photoRepository.getBitmap()
                )
            }
        }
    }

    val lastOperationPreviewPathStream: LiveData<String>
        get() = _lastOperationPreviewPathStream
    val categoryStream: LiveData<RecommendationCategory>
        get() = _categoryStream
    val actionStream: LiveData<ConsumableValue<Action>>
        get() = _actionStream
    val progressStream: LiveData<ProgressState>
        get() = _progressStream
    val categoryTypeOrderStream: LiveData<ArrayList<String>>
        get() = _categoryTypeOrderStream

    /**
     * Handle for the running category load, so a new request can cancel the old one.
     */
    private var categoryJob: Job? = null

    /**
     * Cancelling the previous job keeps a slower, older load from overwriting a newer result. The
     * config is read on IO, and the value is set after withContext returns, back on the scope's
     * main dispatcher, where setting a LiveData value directly is allowed.
     */
    fun loadCategory() {
        categoryJob?.cancel()
        categoryJob = viewModelScope.launch {
            _categoryStream.value = withContext(Dispatchers.IO) {
                val categories = RecommendationsConfigLoader.instance.getConfig(false).categories

                // Each branch takes the first config category of the matching type and falls back
                // to Empty when the config has none of that type.
                when (recommendation) {
                    Recommendation.EXPRESS_CREATIVITY -> {
                        val expressCreativity =
                            categories.filterIsInstance<ExpressCreativityConfigCategory>()
                                .firstOrNull()
                        if (expressCreativity != null) {
                            // when empty, they are reusing all variants inside category
                            val variants = collectVariants(expressCreativity)
                            // Packs and presets are passed twice, as a preview of at most four
                            // entries and as the full list; with packs [1,2,3,4,5] the preview is
                            // [1,2,3,4]. Instruments are passed only in full.
                            RecommendationCategory.ExpressCreativity(
                                usersSex,
                                usersAge,
                                variants.first.take(4),
                                variants.first,
                                variants.second.take(4),
                                variants.second,
                                variants.third
                            )
                        } else {
                            RecommendationCategory.Empty
                        }
                    }

                    Recommendation.IMPROVE_PHOTO -> {
                        val improvePhoto =
                            categories.filterIsInstance<ImprovePhotoConfigCategory>()
                                .firstOrNull()
                        if (improvePhoto != null) {
                            RecommendationCategory.ImprovePhoto(improvePhoto.content)
                        } else {
                            RecommendationCategory.Empty
                        }
                    }

                    Recommendation.AI_INSTRUMENTS -> {
                        val aiTools =
                            categories.filterIsInstance<AiInstrumentsConfigCategory>()
                                .firstOrNull()
                        if (aiTools != null) {
                            RecommendationCategory.AiTools(aiTools.content)
                        } else {
                            RecommendationCategory.Empty
                        }
                    }

                    Recommendation.TRANSFORM -> {
                        val transformPhoto =
                            categories.filterIsInstance<TransformPhotoConfigCategory>()
                                .firstOrNull()
                        if (transformPhoto != null) {
                            RecommendationCategory.Transform(transformPhoto.content)
                        } else {
                            RecommendationCategory.Empty
                        }
                    }

                    else -> RecommendationCategory.Empty
                }
            }
        }
    }

    /**
     * Picks variants by the survey answers. With both answers set, only the first variant matching
     * both is used; with one answer set, every variant matching it is used. If nothing matches or
     * neither answer is set, all variants are used. Packs, presets and instruments are then merged
     * without duplicates, so variants with packs [1,2] and [2,3] give [1,2,3].
     */
    private fun collectVariants(expressCreativity: ExpressCreativityConfigCategory): Triple<List<Int>, List<String>, List<String>> {

        var variants = listOf<ExpressCreativityConfigSubCategory>()

        if (usersSex != UsersSex.NONE && usersAge != UsersAge.NONE) {
            expressCreativity.variants.firstOrNull {
                it.sex == usersSex && it.age == usersAge
            }?.let {
                variants = listOf(it)
            }
        } else if (usersSex != UsersSex.NONE) {
            variants = expressCreativity.variants.filter { it.sex == usersSex }
        } else if (usersAge != UsersAge.NONE) {
            variants = expressCreativity.variants.filter { it.age == usersAge }
        }

        return if (variants.isEmpty()) {
            Triple(
                expressCreativity.variants.flatMap { it.packs }.distinct(),
                expressCreativity.variants.flatMap { it.presets }.distinct(),
                expressCreativity.variants.flatMap { it.instruments }.distinct()
            )
        } else {
            Triple(
                variants.flatMap { it.packs }.distinct(),
                variants.flatMap { it.presets }.distinct(),
                variants.flatMap { it.instruments }.distinct()
            )
        }
    }


    /**
     * Config order comes first and category types follow, and distinct keeps the first occurrence
     * of each. For example, order [a,b] with types [b,c] gives [a,b,c], so types missing from
     * categoryOrder are still included, at the end.
     */
    fun updateCategoryOrder() = viewModelScope.launch(Dispatchers.IO) {
        val config = RecommendationsConfigLoader.instance.getConfig(false)
        val categoryOrder = arrayListOf<String>().apply {
            addAll(config.categoryOrder)
            addAll(config.categories.map { it.type })
        }
        categoryTypeOrder = ArrayList(categoryOrder.distinct())
    }


    /**
     * Sends a screen event with the given event and name; the banner variant below also sends the
     * URL, using an empty string when it is null.
     */
    fun logScreenEvent(event: String, name: String) {
        AppCore.logEventWithArgs(
            "RecommendationScreen",
            mapOf(
                "event" to event,
                "name" to name
            )
        )
    }

    fun logScreenStart() {
        AppCore.logEventWithArgs(
            "RecommendationScreen",
            mapOf(
                FullscreenConstants.eventKey to "start",
            )
        )
    }

    /**
     * Sends the edit summary from buildSurveyParams, which also registers the applied presets with
     * PresetLogger.
     */
    fun logEditEvent() {
        AppCore.logEventWithArgs("RecommendationScreen", buildSurveyParams("edit"))
    }

    fun logScreenEventWithBanner(event: String, name: String, bannerUrl: String?) {
        AppCore.logEventWithArgs(
            "RecommendationScreen",
            mapOf(
                "event" to event,
                "name" to name,
                "banner_url" to (bannerUrl ?: "")
            )
        )
    }

    fun logDiscardEvent() {
        AppCore.logEventWithArgs("RecommendationScreen", buildSurveyParams("discard"))
    }

    fun logSurveyStart() {
        AppCore.logEventWithArgs(
            "RecommendationSurvey", mapOf(
                "event" to "start",
            )
        )
    }

    /**
     * Recommendation is always logged when it is set, but sex and age are logged only for express
     * creativity. Both answers are persisted in every case, before the finish event is sent.
     */
    fun logFinishSurvey() {
        logRecommendationSurvey()
        if (recommendation == Recommendation.EXPRESS_CREATIVITY) {
            logUserSexSurvey()
            logUserAgeSurvey()
        }
        persistUsersSex()
        persistUsersAge()
        AppCore.logEventWithArgs(
            "RecommendationSurvey", mapOf(
                "event" to "finish",
            )
        )
    }

    /**
     * Same sequence as logFinishSurvey, but the last event is exit and it carries the step value
     * where the user left.
     */
    fun logExitSurvey(step: ExitStep) {
        logRecommendationSurvey()
        if (recommendation == Recommendation.EXPRESS_CREATIVITY) {
            logUserSexSurvey()
            logUserAgeSurvey()
        }
        persistUsersSex()
        persistUsersAge()
        AppCore.logEventWithArgs(
            "RecommendationSurvey", mapOf(
                "event" to "exit",
                "step" to step.value
            )
        )
    }

    /**
     * Undo is computed against the photo repository's bitmap. The editable image is replaced only
     * when a result is returned, and the preview path is refreshed either way.
     */
    fun undo() = viewModelScope.launch {
        val originalBitmap = photoRepository.getBitmap()
        val undoImage = operationRepository.undo(originalBitmap)
        if (undoImage != null) {
            photoRepository.getEditableImage().setBitmap2(undoImage, null)
        }
        updatePreviewPath()
    }

    /**
     * Mirrors undo: a non-null redo result replaces the editable image, and the preview path is
     * refreshed in all cases.
     */
    fun redo() = viewModelScope.launch {
        val originalBitmap = photoRepository.getBitmap()
        val redoImage = operationRepository.redo(originalBitmap)
        if (redoImage != null) {
            photoRepository.getEditableImage().setBitmap2(redoImage, null)
        }
        updatePreviewPath()
    }

    /**
     * Reads the stored action, so it must run before another emitAction replaces it. A packId of
     * -1, the default, means no pack and is not recorded. The list reassignments run the
     * delegate's setter, which the add calls alone do not.
     */
    fun handleOpenInstrument() {
        if (action is Action.OpenInstrument) {
            val openInstrumentAction = action as Action.OpenInstrument
            val packId = openInstrumentAction.packId
            if (packId != -1) {
                appliedPackList.add(packId)
                appliedPackList = appliedPackList
            }
            appliedInstrumentList.add(openInstrumentAction.instrumentInfo.name)
            appliedInstrumentList = appliedInstrumentList
        }
        updatePreviewPath()
    }

    /**
     * Pending operations are committed before cloning so the clone and the saved copy include
     * them. The stored action is read before ScrollListToTop replaces it, since the order matters
     * here.
     */
    fun handleShowPresetDetails() {
        operationRepository.commitPendingOperations()
        operationRepository.setOperations(operationRepository.cloneOperations())
        operationRepository.saveOperations()

        if (action is Action.ShowPresetDetails) {
            val openPresetAction = action as Action.ShowPresetDetails
            appliedPresetList.add(openPresetAction.presetName)
            appliedPresetList = appliedPresetList
        }
        emitAction(Action.ScrollListToTop)
        updatePreviewPath()
    }

    /**
     * Pending work is committed and saved first, then the editable image takes the repository's
     * result bitmap.
     */
    fun saveCurrentOperation() {
        operationRepository.commitPendingOperations()
        operationRepository.saveOperations()
        photoRepository.getEditableImage().setBitmap2(operationRepository.getResultBitmap(), null)
        AppCore.getLocalizer().remove()
    }

    fun canUndo(): Boolean {
        return operationRepository.canUndo()
    }

    fun canRedo(): Boolean {
        return operationRepository.canRedo()
    }

    fun updateProgressState(progressState: ProgressState) {
        this.progressState = progressState
    }

    /**
     * NonCancellable lets the cleanup finish even if viewModelScope is cancelled mid-run. A pack
     * is removed only if it is installed, free and not listed by any applied preset; names the
     * preset manager cannot resolve are dropped. Example: applied presets use pack 5 and packs 5
     * and 7 are installed and free, so only 7 is removed.
     */
    fun clearUnusedPresetPackages() = viewModelScope.launch(
        Dispatchers.IO
                + NonCancellable
    ) {
        EffectTracker.obtain().clearForClass(PresetUriModel::class.java)

        val packagesStore = AppCore.getPackManager<PackItem<Any>, Any>()
        val appliedPresets = appliedPresetList.mapNotNull { presetManager.getPreset(it) }
        val packsToDelete = packagesStore.allPacks
            .filter { it.isInstalled }
            .filter { it.isFree }
            .filter { pack ->
                return@filter !appliedPresets.any { preset ->
                    preset.packageIds.contains(pack.packId)
                }
            }

        if (packsToDelete.isNotEmpty()) {
            Logger2.d("Removing %s simple packages...", packsToDelete.size)
            packsToDelete.forEach { packagesStore.removePack(it) }
            Logger2.d(" ... done")
        }
    }

    /**
     * The first operation entry is skipped, and the remaining names are sent as a list string,
     * such as "[A, B]". Presets, instruments and packs are added only when non-empty, and each
     * applied preset is also passed to PresetLogger on every call.
     */
    private fun buildSurveyParams(event: String): MutableMap<String, String> {
        val operations = operationRepository
            .getAllOperations()
            .drop(1)
            .map { it.operation.name() }
        val params = mutableMapOf("event" to event)
        params["operations"] = operations.toString()
        if (appliedPresetList.isNotEmpty()) {
            params["presets"] = appliedPresetList.toString()
            appliedPresetList.forEach { preset ->
                PresetLogger.addPreset(preset)
            }
        }
        if (appliedInstrumentList.isNotEmpty()) {
            params["instruments"] = appliedInstrumentList.toString()
        }
        if (appliedPackList.isNotEmpty()) {
            params["packs"] = appliedPackList.toString()
        }
        return params
    }

    /**
     * Sends nothing while no recommendation has been chosen.
     */
    private fun logRecommendationSurvey() {
        if (recommendation == Recommendation.NONE) {
            return
        }
        AppCore.logEventWithArgs(
            "RecommendationSurvey", mapOf(
                "event" to "recommendation",
                "value" to recommendation.value
            )
        )
    }

    /**
     * A SKIP answer is logged but not written to preferences, and NONE produces neither.
     */
    private fun logUserSexSurvey() {
        if (usersSex == UsersSex.NONE) {
            return
        }

        if (usersSex != UsersSex.SKIP) {
            AppCore.getPreferences().putString(
                "USERS_SEX",
                usersSex.value
            )
        }

        AppCore.logEventWithArgs(
            "RecommendationSurvey", mapOf(
                "event" to "user sex",
                "value" to usersSex.value
            )
        )
    }

    /**
     * Only a real answer is written to preferences; SKIP and NONE leave the stored value as it
     * was.
     */
    private fun persistUsersSex() {
        if (usersSex == UsersSex.SKIP || usersSex == UsersSex.NONE) {
            return
        }

        AppCore.getPreferences().putString(
            "USERS_SEX",
            usersSex.value
        )
    }

    /**
     * Logs an age answer, SKIP included; NONE sends nothing.
     */
    private fun logUserAgeSurvey() {
        if (usersAge == UsersAge.NONE) {
            return
        }

        AppCore.logEventWithArgs(
            "RecommendationSurvey", mapOf(
                "event" to "user age",
                "value" to usersAge.value
            )
        )
    }

    /**
     * Like persistUsersSex, only a real age answer is saved, under its own key.
     */
    private fun persistUsersAge() {
        if (usersAge == UsersAge.SKIP || usersAge == UsersAge.NONE) {
            return
        }

        AppCore.getPreferences().putString(
            "USERS_AGE",
            usersAge.value
        )
    }

    /**
     * The image after the last step; last() throws when there are no operation pairs, so at least
     * one pair must exist before this is called.
     */
    fun updatePreviewPath() {
        lastOperationPreviewPath = operationRepository.getOperationPairs().last().filePath
    }

    /**
     * Stores the given [action] and emits it wrapped in a [ConsumableValue].
     *
     * @param action The action to emit.
     */
    fun emitAction(action: Action) {
        // The stored copy survives state restoration and is what handleOpenInstrument and
        // handleShowPresetDetails read.
        this.action = action
        _actionStream.value = ConsumableValue(action)
    }


    /**
     * Screen actions that can be kept in saved state. Hand-written classes use their own CREATOR,
     * and data objects use Parcelize.
     */
    sealed class Action : Parcelable {
        class OpenInstrument(
            val instrumentInfo: InstrumentInfo,
            val packId: Int = -1
        ) : Action() {
            override fun describeContents(): Int = 0

            /**
             * Write order must match createFromParcel: the instrument info first, then the pack
             * id.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                instrumentInfo.writeToParcel(dest, flags)
                dest.writeInt(packId)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<OpenInstrument> =
                    object : Parcelable.Creator<OpenInstrument> {
                        // Reads in the order written: instrument info through its CREATOR, then
                        // the pack id as an int.
                        override fun createFromParcel(parcel: Parcel): OpenInstrument {
                            return OpenInstrument(
                                InstrumentInfo.CREATOR.createFromParcel(parcel),
                                parcel.readInt()
                            )
                        }

                        override fun newArray(size: Int): Array<OpenInstrument?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }

        /**
         * Carries only a pack id, written and read as one int.
         */
        class ShowPackDetails(val packId: Int) : Action() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(packId)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ShowPackDetails> =
                    object : Parcelable.Creator<ShowPackDetails> {
                        override fun createFromParcel(parcel: Parcel): ShowPackDetails {
                            return ShowPackDetails(parcel.readInt())
                        }

                        override fun newArray(size: Int): Array<ShowPackDetails?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }

        /**
         * The name is written as a string and read back with a non-null assertion, since the
         * constructor takes a non-null value.
         */
        class ShowPresetDetails(val presetName: String) : Action() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(presetName)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ShowPresetDetails> =
                    object : Parcelable.Creator<ShowPresetDetails> {
                        override fun createFromParcel(parcel: Parcel): ShowPresetDetails {
                            return ShowPresetDetails(parcel.readString()!!)
                        }

                        override fun newArray(size: Int): Array<ShowPresetDetails?> {
                            return arrayOfNulls(size)
                        }
                    }
            }
        }

        /**
         * Parameterless actions are singletons, so consumers can compare them by identity or
         * equality.
         */
        @Parcelize
        data object ShowPacksScreen : Action()

        @Parcelize
        data object ShowPresetsScreen : Action()

        @Parcelize
        data object ScrollListToTop : Action()

        /**
         * Default stored action before anything is emitted.
         */
        @Parcelize
        data object None : Action()
    }
}
