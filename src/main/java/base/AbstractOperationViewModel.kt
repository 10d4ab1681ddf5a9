package base

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.repository.OperationRepository
import kotlinx.coroutines.Job

/**
 * Base of a tool screen's view model that edits one operation of the photo's history: the
 * operation repository, the position of the operation being edited (-1 for a new one, kept in the
 * saved state), the original picture the tool starts from, and the jobs it runs, cancelled when the
 * screen goes. UE is the type of the screen's UI events.
 */
abstract class AbstractOperationViewModel<UE : Any>(
    protected val savedStateHandle: SavedStateHandle
) : ViewModel() {

    protected val operationRepository = OperationRepository()

    protected var operationPosition: Int
        get() = savedStateHandle.get<Int>(OPERATION_POSITION_KEY) ?: -1
        set(value) = savedStateHandle.set(OPERATION_POSITION_KEY, value)

    private val _originalBitmapStream = MutableLiveData<Bitmap>()

    val originalBitmapStream: LiveData<Bitmap> = _originalBitmapStream

    private val jobs = mutableListOf<Job>()

    abstract fun onReset()

    abstract fun reloadOperation(opPosition: Int)

    abstract fun save()

    abstract fun buildOriginalBitmap(operationPosition: Int)

    protected fun onOriginalBitmapReady(bitmap: Bitmap) {
        _originalBitmapStream.postValue(bitmap)
    }

    protected fun registerJob(job: Job) {
        synchronized(jobs) { jobs += job }
        job.invokeOnCompletion { synchronized(jobs) { jobs -= job } }
    }

    override fun onCleared() {
        synchronized(jobs) { jobs.toList() }.forEach { it.cancel() }
        super.onCleared()
    }

    private companion object {
        const val OPERATION_POSITION_KEY = "operation_position"
    }
}
