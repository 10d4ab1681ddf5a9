/*
 * Holds the editing operations of a post-processing screen in SavedStateHandle-backed LiveData,
 * alongside event streams for editor results, preview commands, UUID events and the animation
 * toggle. setSvgCookies or setTextCookies fill the list and keep a baseline list built from the
 * incoming cookies. hasAnimationChanges compares the live cookies against that baseline, and
 * syncAnimations writes the baseline animations back into them. Every edit made through
 * updateOperation reruns recalculateIntervals, which places animated text operations by their
 * order and republishes the list.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.OneShotValue
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import timeline.Cookie
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import java.util.UUID

class PostProcessViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val _operationListData = savedState.getLiveData("operation_list", mutableListOf<Operation>())
    var operationList: MutableList<Operation> by MutableLiveDataDelegate(_operationListData, false)
    /**
     * Kept in saved state; editedOperation resolves it against the current list on each read, so
     * it gives null once that operation is gone.
     */
    private val _editedOperationUuid = savedState.getLiveData<UUID?>("edited_operation", null)
    private val _uuidEvent = MutableLiveData<OneShotValue<UUID?>>()
    private val _previewCommands = MutableLiveData<PendingAction>()
    private val _editorActions = MutableLiveData<ApplyResult?>()
    private val _animationEnabled = MutableLiveData<Boolean>()
    var maskCookies: MaskAlgorithmCookie? by SerializableSavedStateDelegate(savedState, null, null)

    val operationListData: LiveData<MutableList<Operation>> = _operationListData
    val editedOperationUuid: LiveData<UUID?> = _editedOperationUuid
    val editorActions: LiveData<ApplyResult?> = _editorActions
    val uuidEvent: LiveData<OneShotValue<UUID?>> = _uuidEvent
    val previewCommands: LiveData<PendingAction> = _previewCommands
    val animationEnabled: LiveData<Boolean> = _animationEnabled

    val editedOperation: Operation?
        get() = findOperation(_editedOperationUuid.value)

    val svgOperations
        get() = operationList.filter { it.type() == 25 }

    val textOperations
        get() = operationList.filter { it.type() == 16 }

    /**
     * A null value counts as disabled, so this sends Confirm before setAnimationEnabled is first
     * called.
     */
    fun toggleAnimationPreview() {
        if (_animationEnabled.value == true) {
            postPreviewCommand(PendingAction.Dismiss(true))
        } else {
            postPreviewCommand(PendingAction.Confirm())
        }
    }

    fun setAnimationEnabled(enabled: Boolean) {
        _animationEnabled.value = enabled
    }

    /**
     * Leaves the edited UUID, maskCookies and the cookie baselines untouched.
     */
    fun reset() {
        operationList = mutableListOf()
        _editorActions.value = null
        _animationEnabled.value = false
    }

    /**
     * Matches live and baseline cookies by uniqueId; each updateOperation call here reruns
     * recalculateIntervals.
     */
    fun syncAnimations() {
        textOperations.forEach {
            val animation = textCookies?.find { cookie -> cookie?.uniqueId == it.uuid }?.animation
            if (animation != null) {
                (it.cookie() as TextCookie).animation = Animation(animation)
                updateOperation(it)
            }
        }

        svgOperations.forEach {
            val animation = svgCookies?.find { cookie -> cookie?.uniqueId == it.uuid }?.animation
            if (animation != null) {
                (it.cookie() as SvgCookies).animation = Animation(animation)
                updateOperation(it)
            }
        }
    }

    fun setEditedOperationUuid(uuid: UUID?) {
        // postValue delivers later on the main thread, so editedOperation read right after this
        // call may still resolve the previous UUID.
        _editedOperationUuid.postValue(uuid)
    }

    fun postUuidEvent(uuid: UUID?) {
        _uuidEvent.postValue(OneShotValue(uuid))
    }

    /**
     * Only text operations count, so svg animations never add to this sum.
     */
    val totalAnimationDuration
        get() = textOperations
            .filter { (it.cookie() as TextCookie).hasAnimation() }
            .sumOf { (it.cookie() as TextCookie).animation!!.duration.toLong() }

    /**
     * Example: orders 0 and 1 with durations 1000 and 500 give a total of 1500, so the first gets
     * Interval(0, 1500) and the second Interval(1000, 1500).
     */
    fun recalculateIntervals() {
        val totalDuration = totalAnimationDuration
        var currentTime: Long = 0

        textOperations.filter { (it.cookie() as TextCookie).hasAnimation() }
            .sortedBy { (it.cookie() as TextCookie).animation!!.order }
            .forEach {
                val animation = (it.cookie() as TextCookie).animation!!
                (it.cookie() as Cookie).interval = Interval(currentTime, totalDuration)
                currentTime += animation.duration.toLong()
            }

        // Assigns the list, edited in place, back through the delegate over _operationListData.
        operationList = operationList
    }

    fun updateOperation(operation: Operation) {
        val index = operationList.indexOfFirst { it.uuid == operation.uuid }
        // An operation whose uuid is not in the list is ignored and no recalculation happens.
        if (index >= 0) {
            operationList[index] = operation
            recalculateIntervals()
        }
    }

    /**
     * The operation's animation goes back to none; the intervals are recomputed without it.
     */
    fun resetAnimation(uuid: UUID) {
        val operation = findOperation(uuid) ?: return
        (operation.cookie() as? Cookie)?.animation = Animation(AnimationType.NONE)
        updateOperation(operation)
    }

    fun hasAnimationChanges(): Boolean {
        val textCookies = textOperations.map { it.cookie() as TextCookie }
        val svgCookies = svgOperations.map { it.cookie() as SvgCookies }

        // A baseline cookie with no live match is compared against null, so one that has an
        // animation counts as a change. With no baseline set, the result is false.
        this.textCookies?.forEach { cookie ->
            if (cookie?.animation != textCookies.firstOrNull { it.uniqueId == cookie?.uniqueId }?.animation) return true
        }
        this.svgCookies?.forEach { cookie ->
            if (cookie?.animation != svgCookies.firstOrNull { it.uniqueId == cookie?.uniqueId }?.animation) return true
        }
        return false
    }

    fun postEditorAction(editorAction: ApplyResult) {
        _editorActions.postValue(editorAction)
    }

    fun postPreviewCommand(previewCommand: PendingAction) {
        // Sets the value directly, so it must be called on the main thread.
        _previewCommands.value = previewCommand
    }

    fun findOperation(uuid: UUID?): Operation? {
        uuid ?: return null
        val operation = operationList.find { it.uuid == uuid }
        return operation
    }

    private var svgCookies: List<SvgCookies?>? = null
    private var textCookies: List<TextCookie?>? = null

    /**
     * Replaces the whole list, so calling this after setTextCookies drops the text operations, and
     * the same holds the other way. Operations wrap the passed cookies, while the baseline holds
     * new SvgCookies built from them.
     */
    fun setSvgCookies(cookies: List<SvgCookies>) {
        svgCookies = cookies.map(::SvgCookies)
        operationList.clear()
        operationList.addAll(cookies.map { Operation(25, it, it.uniqueId) })
        operationList = operationList
    }

    fun setTextCookies(cookies: Array<TextCookie>) {
        textCookies = cookies.map(::TextCookie)
        operationList.clear()
        operationList.addAll(cookies.map { Operation(16, it, it.uniqueId) })
        operationList = operationList
    }
}
