/*
 * Drives a background-image picker that searches Pixabay, keeps recent images and user tags in a
 * local database, and exposes everything as LiveData. Text put into searchQuery passes through a
 * debounced, filtered flow into searchImages, which calls the API on the IO dispatcher and
 * publishes the outcome through requestState while searchProgressState brackets the call. A
 * MediatorLiveData merges recent images, stored tags and tags given to setConfigTags into one
 * list. The request parameters object is built once and reused, with only its query text replaced
 * on each search.
 */
package com.ixlevia.telmelix.visual.viewmodel.replace_background

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag
import com.ixlevia.telmelix.data.replace_background.db.SolteRiaPixabayDatabase
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.pixabay.ImageItem
import com.ixlevia.pixabay.network.PixabayRequestData
import com.ixlevia.pixabay.network.PixabayRequestDataOrientation
import com.ixlevia.pixabay.toImageItem
import com.ixlevia.pixabay.toLargeImageItem
import com.ixlevia.pixabay.network.PixabayApi
import logging.Logger2 as Logger
import app.storage.RecentImageDao
import app.storage.TagDao
import retrofit2.HttpException
import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

class SolteRiaPixabayViewModel(
    savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * Each dependency is created on first access, but images and userTags read the DAOs in
     * property initializers, so the database is opened while the view model is constructed.
     */
    private val pixabayApi by lazyUnsynchronized { PixabayApi.getInstance(AppCore.getAppContext()) }
    private val database by lazyUnsynchronized {
        SolteRiaPixabayDatabase.getDatabase(AppCore.getAppContext())
    }
    private val tagDao: TagDao by lazyUnsynchronized { database.getPixabayCategoryDao() }
    private val recentImageDao: RecentImageDao by lazyUnsynchronized { database.getPixabayImageDao() }

    val images = recentImageDao.getAll().map { list ->
        list.map { it.toLargeImageItem() }
    }

    /**
     * Backed by the saved state handle, so the last request state is restored after process
     * recreation, which needs PixabayRequestState to be Serializable.
     */
    private val _requestStateStream: MutableLiveData<PixabayRequestState> =
            savedState.getLiveData("_requestStateStream")

    private val userTags = tagDao.getAll().map { list ->
        list.map { ObveLioLocalTag.UserTag(it.tag) }
    }
    private val configTags = MutableLiveData<List<ObveLioLocalTag.ConfigTag>>()

    private val mergedTags = MediatorLiveData<List<ObveLioLocalTag>>()
    val tags: LiveData<List<ObveLioLocalTag>> = mergedTags

    private val photoRepository by lazyUnsynchronized { PhotoRepository() }
    /**
     * Orientation is fixed on first use: an aspect ratio of 0.75 selects VERTICAL, while 1.0 or
     * above selects HORIZONTAL.
     */
    private val pixabayRequestData by lazyUnsynchronized {
        PixabayRequestData(
            key = "YOUR_PIXABAY_API_KEY",
            orientation = if (photoRepository.getAspectRatio() < 1f) {
                PixabayRequestDataOrientation.VERTICAL.value
            } else {
                PixabayRequestDataOrientation.HORIZONTAL.value
            },
            perPage = 100
        )
    }

    /**
     * The initial query is read from saved state, falling back to an empty string.
     */
    val searchQuery = MutableStateFlow(savedState.get<String>("SolteRiaPixabayViewModel_Saved") ?: "")

    // Queries shorter than 3 characters are not sent
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    val searchResults: LiveData<Unit> = searchQuery
        .debounce(1000).distinctUntilChanged().filter {
            it.length >= 3
        }.mapLatest { searchImages(it) }.flowOn(Dispatchers.IO).asLiveData()

    val requestStateLiveData: LiveData<PixabayRequestState> = _requestStateStream
    var requestState: PixabayRequestState
            by MutableLiveDataDelegate(_requestStateStream, true)

    private val savePixabayProgressStream = MutableLiveData(ProgressState.IDLE)
    val savePixabayProgressLive: LiveData<ProgressState> = savePixabayProgressStream
    var savePixabayProgressState by MutableLiveDataDelegate(savePixabayProgressLive, true)

    private val searchProgressStream = MutableLiveData(ProgressState.IDLE)
    val searchProgressLive: LiveData<ProgressState> = searchProgressStream
    var searchProgressState by MutableLiveDataDelegate(searchProgressLive, true)

    /**
     * A change in any of the three sources rebuilds the whole list from the latest values of all
     * three.
     */
    init {
        mergedTags.addSource(images) { updateMergedTags() }
        mergedTags.addSource(userTags) { updateMergedTags() }
        mergedTags.addSource(configTags) { updateMergedTags() }
    }

    private fun updateMergedTags() {
        // The order is recent, user, config: with two stored images, one user tag "dogs" and two
        // config tags the result is RecentTag, UserTag(dogs), then both config tags; with no
        // images RecentTag is left out.
        val recent = if (images.value?.isNotEmpty() == true) listOf(ObveLioLocalTag.RecentTag) else emptyList()
        val user = userTags.value ?: emptyList()
        val config = configTags.value ?: emptyList()

        mergedTags.value = recent + user + config
    }

    fun setConfigTags(tags: List<ObveLioLocalTag.ConfigTag>) {
        configTags.value = tags
    }

    /**
     * The write runs on the IO dispatcher, and the merged tags update through the userTags source.
     */
    fun addTag(name: String) = viewModelScope.launch(Dispatchers.IO) {
        tagDao.insert(name)
    }

    fun addToRecent(image: ImageItem) = viewModelScope.launch(Dispatchers.IO) {
        recentImageDao.insert(image.toRecentImage())
    }

    /**
     * Setting the flow to empty triggers no search, because the length filter rejects it.
     */
    fun clearSearch() {
        searchQuery.value = ""
        requestState = PixabayRequestState.None
    }

    /**
     * Direct calls skip the debounce and the three-character minimum; only blank input is rejected
     * here.
     */
    fun searchImages(searchQuery: String) {
        val trimmedQuery = searchQuery.trim()
        if (trimmedQuery.isEmpty()) return
        searchProgressState = ProgressState.IN_PROGRESS
        // Tag separators become '+' in the Pixabay query
        pixabayRequestData.q = trimmedQuery.replace(Regex("_and_|_|&"), "+")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val map = pixabayRequestData.toMap()
                val response = pixabayApi.search(params = map)
                // A successful response with no body leaves requestState unchanged, though
                // progress still returns to IDLE.
                if (response.isSuccessful) {
                    response.body()?.let {
                        val imageItems = it.hits.map { pixabayImageData ->
                            pixabayImageData.toImageItem(trimmedQuery)
                        }
                        requestState = PixabayRequestState.Success(trimmedQuery, imageItems)
                    }
                } else {
                    val httpException = HttpException(response)
                    Logger.e(httpException)
                    // HTTP 429 maps to RateLimitError, and any other status code is wrapped as
                    // ApiError.
                    requestState = when (httpException.code()) {
                        429 -> PixabayRequestState.Error.RateLimitError
                        else -> PixabayRequestState.Error.ApiError(HttpException(response))
                    }
                    requestState = PixabayRequestState.None
                }
            } catch (exception: Throwable) {
                Logger.e(exception)
                // An IOException maps to ConnectionError, and any other throwable becomes
                // InternalError.
                requestState = when (exception) {
                    is IOException -> PixabayRequestState.Error.ConnectionError(exception)
                    else -> PixabayRequestState.Error.InternalError(exception)
                }
                requestState = PixabayRequestState.None
            }
            // Reached after success, an HTTP error or a caught exception, so the progress state is
            // cleared in each case.
            searchProgressState = ProgressState.IDLE
        }
    }

    /**
     * Success pairs the hit list with the trimmed query that produced it, and the Error subtypes
     * separate rate limiting, connection, internal and API failures.
     */
    sealed class PixabayRequestState : Serializable {

        data class Success(
            val searchQuery: String,
            val data: List<ImageItem>,
        ) : PixabayRequestState()

        data object None : PixabayRequestState()

        sealed class Error : PixabayRequestState() {
            data object RateLimitError : Error()

            class ConnectionError(val throwable: Throwable) : Error()

            class InternalError(val throwable: Throwable) : Error()

            class ApiError(val throwable: Throwable) : Error()
        }
    }
}
