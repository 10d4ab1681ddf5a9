package com.ixlevia.telmelix.visual.viewmodel.facial_expresiions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * The facial expression tool (operation 125) behind FacialRecognitionActivity: keeps the edited
 * operation's position and session id, the progress of the running request and the screen's
 * exit events. Re-editing a saved operation keeps the operation's own id, so its stored files are
 * the ones replaced.
 */
class FacialRecognitionActivityViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val operationRepository = OperationRepository()

    private var position: Int by SerializableValueDelegate(savedState, { -1 }, null)
    private var sessionUuid: UUID by SerializableValueDelegate(savedState, { UUID.randomUUID() }, null)

    private val progressStream = MutableLiveData(ProgressState.IDLE)
    private val eventStream = MutableLiveData<LiveDataEvent<FacialExpressionState>>()

    private var processJob: Job? = null

    val progressState: LiveData<ProgressState> get() = progressStream

    val uiEvents: LiveData<LiveDataEvent<FacialExpressionState>> get() = eventStream

    fun initialize(position: Int) {
        this.position = position
        val operation = if (position == -1) null else operationRepository.getOperation(position)
        sessionUuid = if (operation != null && operation.type() == 125) operation.getUUID() else UUID.randomUUID()
    }

    /** After recreation the saved position and session id stand; a new position starts anew. */
    fun restore(position: Int) {
        if (this.position != position) {
            initialize(position)
        }
    }

    fun setState(state: FacialExpressionState) {
        eventStream.value = LiveDataEvent(state)
    }

    fun cancelProcessing() {
        processJob?.cancel()
        progressStream.value = ProgressState.IDLE
    }

    /** Drops the results of this session; a re-edited operation keeps its stored files. */
    fun cancel() {
        cancelProcessing()
        val newOperation = position == -1
        val uuid = sessionUuid
        viewModelScope.launch(Dispatchers.IO) {
            if (newOperation) {
                val workDir = AppCore.getLocalizer().getSessionDir()
                File(workDir, String.format(Operation.fileFormat(125), uuid)).delete()
                File(workDir, String.format(Operation.fileHistoryFormat(125), uuid)).delete()
            }
            File(FileIOTools.getCacheDir(AppCore.getAppContext()), "facial_recognition").deleteRecursively()
        }
    }
}
