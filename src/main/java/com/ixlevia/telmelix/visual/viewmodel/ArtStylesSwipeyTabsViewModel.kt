/*
 * Backs a tabbed screen of art collage categories, tracking the selected page and the list of
 * categories, and sending one-shot events to the UI. Either init overload registers with EventBus
 * and collects the repository's categories on the IO dispatcher. After the first day since first
 * start, it drops the "what's new" tab, picks the starting page and then publishes the list as a
 * DataLoadState. Style clicks and EventBus download events are turned into Event values sent
 * through events. Opening the editor needs the categories to have loaded already, because the
 * style's category id is looked up in that list. onCleared undoes the EventBus registration made
 * in init.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.repository.ArtCollageRepository
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.ArtCollageCategory
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.posters.data.PostersPackage
import com.ixlevia.videoeffects.data.DataLoadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ui.geometry.DownloadEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArtStylesSwipeyTabsViewModel(stateHandle: SavedStateHandle) : ViewModel() {

    val positionStream: LiveData<Int> by SavedStateLiveDataDelegate(stateHandle, 0, null)
    /**
     * Written by both init overloads, selectPage and selectCategory; the delegate is built over
     * positionStream.
     */
    var pagePosition by MutableLiveDataDelegate(positionStream, false)

    private val repository = ArtCollageRepository

    private val mutableCategories: MutableLiveData<DataLoadState<List<ArtCollageCategory>>> =
        MutableLiveData(DataLoadState.Loading)
    private var categoriesDataState by MutableLiveDataDelegate(mutableCategories, true)
    val categories: LiveData<DataLoadState<List<ArtCollageCategory>>> = mutableCategories

    private val mutableEvent = MutableLiveData<LiveDataEvent<Event>>()
    var event by MutableLiveDataDelegate(mutableEvent, true)
    val events: LiveData<LiveDataEvent<Event>> = mutableEvent

    var wasEditorOpened: Boolean by SerializableValueDelegate(stateHandle, { false }, null)

    /**
     * A new LiveDataEvent wrapper is made for each call, so two equal Event values posted in a row
     * are still two distinct values.
     */
    private fun postEvent(e: Event) {
        event = LiveDataEvent(e)
    }

    /**
     * initialCategory is a category id, and -1 means none was given; findInitialPosition then
     * picks "what's new" or "all".
     */
    fun init(initialCategory: Int) {
        // The guard keeps repeated init calls from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        viewModelScope.launch {
            // flowOn moves only the upstream work to IO; collection runs in viewModelScope. The
            // position is set before the Success state, so observers of categories already see the
            // chosen page.
            repository.artCollageCategories
                .flowOn(Dispatchers.IO)
                .stateIn(this)
                .collect { result ->
                    result.fold(onSuccess = {
                        val categories = if (!UpdateUtils.isDayElapsed(AppCore.getPreferences().getLongWithDefault("APP_FIRST_START_TIME", 0L))) {
                            // A first-start time of 0L is what the preference read falls back to
                            // when no value is stored.
                            it.categories
                        } else {
                            // The "what's new" tab is kept only in the first day after the first
                            // start and dropped later.
                            it.categories.filter { caterory -> caterory.sku != WHATS_NEW_SKU }
                        }

                        pagePosition = findInitialPosition(categories, initialCategory)
                        categoriesDataState = DataLoadState.Success(categories)
                    }, onFailure = {
                        categoriesDataState = DataLoadState.Failure(it)
                    })
                }
        }
    }

    /**
     * If no category has this sku, indexOfFirst returns -1, and that -1 is written to
     * pagePosition.
     */
    fun init(initialCategorySku: String) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        viewModelScope.launch {
            repository.artCollageCategories
                .flowOn(Dispatchers.IO)
                .stateIn(this)
                .collect { result ->
                    result.fold(onSuccess = {
                        val categories = if (!UpdateUtils.isDayElapsed(
                                AppCore.getPreferences().getLongWithDefault("APP_FIRST_START_TIME", 0L)
                            )
                        ) {
                            it.categories
                        } else {
                            it.categories.filter { caterory -> caterory.sku != WHATS_NEW_SKU }
                        }

                        val position = categories.indexOfFirst { category ->
                            category.sku == initialCategorySku
                        }

                        pagePosition = position
                        categoriesDataState = DataLoadState.Success(categories)
                    }, onFailure = {
                        categoriesDataState = DataLoadState.Failure(it)
                    })
                }
        }
    }

    fun selectPage(position: Int) {
        pagePosition = position
    }

    /**
     * Pairs with the registration in init; the instance would otherwise stay subscribed after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers on the main thread, where the LiveData-backed event property is assigned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // A type 3 event leads to the editor only for a poster pack that is installed and whose
        // style is listed in a loaded category. A type 4 event is forwarded as a download error.
        if (event.type == 3) {
            if (TelmeLixPackCatalog.isPosterPack(event.packId)) {
                val pack = AppCore.getPackManager<PackItem<Any>, Any>().getPack(event.packId)
                if (pack.isInstalled) {
                    val categoryId = findCategoryIdForStyle(event.packId)
                    categoryId?.let {
                        postEvent(Event.StartEditorEvent(categoryId, pack.packId))
                    }
                }
            }
        } else if (event.type == 4) {
            // The event's code goes into data and its extra into url.
            val errorEvent = Event.PackageDownloadErrorEvent(event.code, event.packId, event.extra)
            postEvent(errorEvent)
        }
    }

    fun onStylePackClick(stylePack: PostersPackage) {
        // A pack that is not installed is downloaded after a start event, or an error message is
        // shown when there is no network. An installed pack goes straight to the editor.
        if (!stylePack.isInstalled) {
            if (ThemeUtils.isNetworkAvailable(AppCore.getAppContext())) {
                postEvent(Event.PackageDownloadStartEvent(stylePack))
                PacksSystemDownloader.getInstance().download(stylePack)
            } else {
                postEvent(Event.ErrorEvent(R.string.no_internet_connection))
            }
        } else {
            val categoryId = findCategoryIdForStyle(stylePack.packId)
            categoryId?.let {
                postEvent(Event.StartEditorEvent(categoryId, stylePack.packId))
            }
        }
    }

    fun selectCategory(position: Int) {
        pagePosition = position
    }

    /**
     * Returns null while categories are loading or have failed, or when no category lists the
     * style. For example, if category id 2 has styles [5, 9], stylePackId 9 returns 2.
     */
    private fun findCategoryIdForStyle(stylePackId: Int): Int? {
        if (categoriesDataState is DataLoadState.Success) {
            // The "all" and "what's new" entries are skipped, so the id comes from one of the
            // other categories.
            val categories = (categoriesDataState as DataLoadState.Success<List<ArtCollageCategory>>).value
                .filterNot { it.sku == ALL_SKU || it.sku == WHATS_NEW_SKU }

            val category = categories.firstOrNull { stylePackId in it.styles }
            category?.let {
                return it.id
            }
        }

        return null
    }

    // Without an explicit category, the "what's new" tab opens once after its first style changes, otherwise "all"
    private fun findInitialPosition(categories: List<ArtCollageCategory>, initialCategory: Int) : Int {
        // Example: the stored id is 0 and the first "what's new" style is 42. The code stores 42
        // and returns the "what's new" index, and on later calls, with 42 stored, it returns the
        // "all" index.
        return if (initialCategory == -1) {
            val lastWhatsNew = AppCore.getPreferences().getIntWithDefault("ARTCOLLAGE_LAST_WHATS_NEW_ID", 0)
            // When the "what's new" tab has been filtered out, this falls back to 0.
            val firstWhatsNewStyle = categories.firstOrNull { it.sku == WHATS_NEW_SKU }?.styles?.first() ?: 0
            if (lastWhatsNew != firstWhatsNewStyle) {
                AppCore.getPreferences().putInt("ARTCOLLAGE_LAST_WHATS_NEW_ID", firstWhatsNewStyle)
                categories.indexOfFirst { it.sku == WHATS_NEW_SKU }
            } else {
                categories.indexOfFirst { it.sku == ALL_SKU }
            }
        } else {
            categories.indexOfFirst { it.id == initialCategory }
        }
    }

    sealed class Event {
        data class ErrorEvent(@StringRes val messageRes: Int) : Event()
        /**
         * For PackageDownloadErrorEvent, data holds the download event's code and url holds its
         * extra.
         */
        data class PackageDownloadErrorEvent(val data: Int, val packId: Int, val url: String?) : Event()
        data class PackageDownloadStartEvent(val stylePack: PostersPackage) : Event()
        data class StartEditorEvent(val categoryId: Int, val styleId: Int) : Event()
    }

    companion object {
        /**
         * These values are matched against ArtCollageCategory.sku to find or exclude the special
         * tabs.
         */
        private const val ALL_SKU = "all"
        private const val WHATS_NEW_SKU = "whats_new"
    }

}
