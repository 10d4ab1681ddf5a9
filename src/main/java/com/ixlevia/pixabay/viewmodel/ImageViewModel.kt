package com.ixlevia.pixabay.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.ixlevia.pixabay.network.PixabayApi
import app.storage.TagDao
import app.storage.TagEntity
import com.ixlevia.pixabay.PixabayBase
import com.ixlevia.pixabay.db.PixabayDatabase
import com.ixlevia.pixabay.network.PixabayRequestData
import com.ixlevia.pixabay.toImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.util.Date

/**
 * ViewModel that performs Pixabay image searches and stores used tags.
 */
class ImageViewModel
    (application: Application) : AndroidViewModel(application) {
    private val repository: PixabayApi
    private val database: PixabayDatabase
    private val tagDao: TagDao

    val requestData = PixabayRequestData()

    /**
     * Encapsulate a search result with it's request query (to distinguish
     * real search results from search query suggestions).
     */
    val searchResults = MutableLiveData<Pair<String, List<PixabayBase>>>()

    /**
     * Encapsulate a request loading state.
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * Encapsulate an exception as a LiveData object.
     */
    val error = MutableLiveData<Throwable?>()

    /**
     * Encapsulate that we have too many requests.
     */
    val rateLimited = MutableLiveData<Boolean>()

    val hasResults = MutableLiveData<Boolean>()

    /**
     * Encapsulate user search query input transformation to a "kinda" search trigger function
     * with a flow state maintained by the [searchInput] MutableStateFlow.
     */
    val searchInput = MutableStateFlow("")
    // Every emitted value clears hasResults first, even when it is too short to search. Only
    // queries of at least 3 characters that stay unchanged for 1000 ms reach searchImages, and
    // StateFlow drops a value equal to the current one.
    val searchTrigger: LiveData<Unit> = searchInput
        .onEach {
            hasResults.postValue(false)
        }
        .filter {
            it.length >= 3
        }
        .debounce(1000)
        .mapLatest {
            searchImages(it)
        }
        .asLiveData()

    init {
        repository = PixabayApi.getInstance(application.baseContext)
        database = PixabayDatabase.getDatabase(application.applicationContext)

        tagDao = database.imageDao
    }

    fun addTag(tag: String) {
        viewModelScope.launch(Dispatchers.IO) {
            tagDao.insert(tag)
        }
    }

    /**
     * Perform an API search request for the provided query (can be anything).
     *
     * @param searchQuery The query string to be searched with the API.
     */
    fun searchImages(searchQuery: String) {
        // Replace "_and_", "_" and "&" separators with "+"
        requestData.q = searchQuery.replace("_and_|_|&".toRegex(), "+")
        viewModelScope.launch(Dispatchers.IO) {
            // Publish LiveData events
            loading.postValue(true)
            // Cleared at the start so an error from an earlier request is not shown during this
            // one.
            error.postValue(null)

            // Perform request
            try {
                hasResults.postValue(false)

                // Perform the request with the current request data
                val result = repository.search(params = requestData.toMap())

                // Check server response
                if (result.isSuccessful) {
                    // Get data
                    val response = result.body()
                    // A successful response without a body posts no results, and hasResults stays
                    // false.
                    if (response != null) {
                        // Convert to ImageItem objects before sending results
                        val items = response.hits.map {
                            // Items keep the original query, not the rewritten requestData.q.
                            it.toImageItem(searchQuery)
                        }

                        // Send results to LiveData and store it with query value
                        hasResults.postValue(items.isNotEmpty())
                        // The query travels with the results so observers can match them to their
                        // request. Results are shuffled, so the same query shows a different order
                        // each time.
                        searchResults.postValue(Pair(searchQuery, items.shuffled()))
                    }
                } else {
                    val e = HttpException(result)
                    Log.e(LOG, "Cannot perform API request $e")
                    // HTTP 429 (Too Many Requests) is reported through rateLimited only, so error
                    // stays null as posted at the start.
                    if (e.code() == 429) {
                        rateLimited.postValue(true)
                    } else {
                        error.postValue(HttpException(result))
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(LOG, "Cannot perform API request", throwable)
                error.postValue(throwable)
            }
            // Reached after success and after any caught Throwable, so loading is always reset.
            loading.postValue(false)
        }
    }

    companion object {
        /**
         * Log tag.
         */
        private val LOG = ImageViewModel::class.java.simpleName
    }
}
