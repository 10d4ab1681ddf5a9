/*
 * Base view model for an editor screen that keeps one session's working data: a random session id,
 * an operation repository, a current operation index, the current operation state, a job slot and
 * a bitmap. The state starts as Empty and is exposed to observers only as read-only LiveData.
 */
package app.editor

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.repository.OperationRepository
import java.util.UUID
import kotlinx.coroutines.Job

abstract class EditorViewModel<UE : Any>(protected val savedState: SavedStateHandle): ViewModel() {

    // Идентификатор сессии
    private var sessionId = UUID.randomUUID()

    // Расширение для файла
    private val fileExtension = ".jpg"

    // Репозиторий операций
    protected val operationRepository = OperationRepository()

    // Текущий индекс операции
    protected var currentIndex = -1

    private val mutableState: MutableLiveData<OperationState> = MutableLiveData(OperationState.Empty())
    /**
     * Read-only view of mutableState, so only this class can change the state.
     */
    val state: LiveData<OperationState> = mutableState

    // Работа
    protected var job: Job? = null

    protected var bitmap: Bitmap? = null

}
