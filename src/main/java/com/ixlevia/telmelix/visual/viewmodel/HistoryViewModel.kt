/*
 * Keeps a linear undo/redo list of T values with a cursor, position, that points at the latest
 * applied entry, where -1 means none applied. push, undo and redo move the cursor, write it (push
 * also writes the list) to the SavedStateHandle so the constructor can restore both, and refresh
 * the can-undo and can-redo LiveData. undo and redo also publish the entries from the start up to
 * the cursor.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class HistoryViewModel<T> : ViewModel {
    private val savedState: SavedStateHandle
    /**
     * Ranges from -1 (nothing applied) up to history.size - 1 (the newest entry).
     */
    private var position = -1
    private var history: MutableList<T> = ArrayList<T>()
    private val historyLiveData = MutableLiveData<List<T>>()
    private val canUndoLiveData: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)
    private val canRedoLiveData: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(false)

    constructor(savedState: SavedStateHandle) {
        this.savedState = savedState
        // Position and history are restored independently, but the undo and redo flags are
        // refreshed only when a saved history list is found.
        val position = savedState.get<Int?>("HVM_POSITION")
        if (position != null) {
            this.position = position
        }
        val history = savedState.get<List<T>?>("HVM_HISTORY")
        if (history != null) {
            this.history.addAll(history)
            updateLiveData()
        }
    }

    private fun updateLiveData() {
        canUndoLiveData.setValue(canUndo())
        canRedoLiveData.setValue(canRedo())
    }

    fun push(item: T) {
        // Drops every entry after the cursor so the new item replaces any redo branch; with
        // [A,B,C] at position 0 only [A] is kept, then D is appended giving [A,D] at position 1.
        if (position >= -1 && position < history.size) {
            val remaining = ArrayList<T>()
            for (i in history.indices) {
                if (i < position + 1) {
                    remaining.add(history.get(i))
                }
            }
            history.clear()
            history.addAll(remaining)
        }

        history.add(item)
        position++
        savedState.set("HVM_POSITION", position)
        savedState.set("HVM_HISTORY", history)
        updateLiveData()
    }

    fun getCurrent(): T? {
        try {
            // Position -1 or any index outside the list throws here and becomes null, so an empty
            // or fully undone history has no current item.
            return history.get(position)
        } catch (_: Exception) {
            return null
        }
    }

    fun getHistory(): List<T> {
        return ArrayList<T>(history)
    }

    fun getPosition(): Int {
        return position
    }

    fun getHistoryLiveData(): LiveData<List<T>> {
        return historyLiveData
    }

    fun hasHistory(): Boolean {
        return history.isNotEmpty()
    }

    fun canRedo(): Boolean {
        // With [A,B,C], redo is possible at position -1, 0 or 1 but not at 2.
        return history.isNotEmpty() && position != history.size - 1
    }

    fun getCanRedoLiveData(): LiveData<Boolean?> {
        return this.canRedoLiveData
    }

    fun canUndo(): Boolean {
        return position > -1
    }

    fun getCanUndoLiveData(): LiveData<Boolean?> {
        return this.canUndoLiveData
    }

    fun redo(): T? {
        if (!canRedo()) {
            return null
        }

        // The cursor advances first, so redo returns the entry it re-applies, which is then also
        // what getCurrent returns.
        position++
        val state = history.get(position)

        historyLiveData.setValue(getUndoHistory())

        savedState.set("HVM_POSITION", position)
        updateLiveData()

        return state
    }

    fun setHistory(history: List<T>) {
        this.history.clear()
        this.history.addAll(history)
        // The cursor lands on the newest entry, so afterwards canRedo is false and canUndo is true
        // for any non-empty list.
        position = this.history.size - 1


        updateLiveData()
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun undo(): T? {
        if (!canUndo()) {
            return null
        }

        // The entry is read before the decrement, so undo returns the item being undone, not the
        // new current one; with [A,B] at position 1 it returns B and leaves position 0.
        val state = history.get(position)
        position--

        historyLiveData.setValue(getUndoHistory())

        savedState.set("HVM_POSITION", position)
        updateLiveData()

        return state
    }

    /**
     * Copies entries 0 through position inclusive, and returns an empty list when position is -1.
     */
    fun getUndoHistory(): List<T> {
        if (!canUndo()) {
            return ArrayList<T>()
        }

        val historyList = ArrayList<T>()
        for (i in 0..position) {
            historyList.add(history.get(i))
        }

        return historyList
    }
}
