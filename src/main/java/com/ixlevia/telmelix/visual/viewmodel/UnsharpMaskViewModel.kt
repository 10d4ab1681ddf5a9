/*
 * Holds the radius, amount and threshold of an unsharp mask, each stored in a saved-state LiveData
 * with a read and write property over it. All three default to -25 within a shared range of -50 to
 * 50 in steps of 1. setPendingValues stores new values and applies them at once,
 * applyPendingValues re-applies the last stored ones, and hasChanges compares the live values with
 * the defaults.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class UnsharpMaskViewModel(savedState: SavedStateHandle) : ViewModel() {
    /**
     * The defaults seed the saved state and are also used by resetToDefaults and hasChanges.
     */
    private val defaultRadius = -25f
    private val defaultAmount = -25f
    private val defaultThreshold = -25f

    /**
     * Start at the defaults, so calling applyPendingValues before any setPendingValues sets all
     * three to -25.
     */
    private var pendingRadius: Float = defaultRadius
    private var pendingAmount: Float = defaultAmount
    private var pendingThreshold: Float = defaultThreshold

    val range = FloatRange(-50f, 50f, 1f)

    val radiusStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, defaultRadius, null)
    var radius: Float by MutableLiveDataDelegate(radiusStream, true)

    val amountStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, defaultAmount, null)
    var amount: Float by MutableLiveDataDelegate(amountStream, true)

    val thresholdStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, defaultThreshold, null)
    var threshold: Float by MutableLiveDataDelegate(thresholdStream, true)


    /**
     * Exact float comparison: any value other than -25, even -24.9, counts as a change.
     */
    fun hasChanges(): Boolean = radius != defaultRadius ||
        amount != defaultAmount ||
        threshold != defaultThreshold

    /**
     * True for every radius except -50, for example -25 gives true and -50 gives false.
     */
    fun isAtMinRadius(): Boolean = radius != -50f

    fun setPendingValues(radius: Float, amount: Float, threshold: Float) {
        this.pendingRadius = radius
        this.pendingAmount = amount
        this.pendingThreshold = threshold
        applyPendingValues()
    }

    fun applyPendingValues() {
        this.radius = pendingRadius
        this.amount = pendingAmount
        this.threshold = pendingThreshold
    }

    /**
     * Leaves the pending values untouched, so a later applyPendingValues brings back the last
     * values that were set.
     */
    fun resetToDefaults() {
        this.radius = defaultRadius
        this.amount = defaultAmount
        this.threshold = defaultThreshold
    }

}
