/*
 * Holds survey answers and reports them. The free-text reason is LiveData backed by the saved
 * state handle through SavedStateLiveDataDelegate, and the selection flag is plain LiveData.
 * Property delegates let callers read and write both as ordinary values, and submitSurvey turns
 * the chosen reasons into strings sent as a single tracked event.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.annotation.IdRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import java.io.Serializable

class SurveyViewModel(savedState: SavedStateHandle) : ViewModel() {
    val reasonTextLiveData: MutableLiveData<ReasonText> by SavedStateLiveDataDelegate(savedState, ReasonText(""), null)
    val reasonSelectedLiveData = MutableLiveData(false)

    var reasonSelected: Boolean by MutableLiveDataDelegate(reasonSelectedLiveData, true)

    var reasonText: ReasonText by MutableLiveDataDelegate(reasonTextLiveData, true)

    fun submitSurvey(reasonList: List<Reason>) {
        val reasons = reasonList.map { reason ->
            if (reason == Reason.Other) {
                // Only Other carries the typed text, cut to 300 characters, with a placeholder
                // when it is empty. For example, the text "too slow" gives "Other(too slow)".
                val reasonText = this.reasonText.text.take(300).ifEmpty { "No reason entered" }
                "$reason($reasonText)"
            } else {
                reason.toString()
            }
        }
        // The list's toString joins the entries, for example "[ComplicatedUI, Other(too slow)]".
        AppCore.trackEvent("Survey", mapOf("reasons" to reasons.toString()), true)
    }

    enum class Reason(@IdRes val id: Int) {
        None(-1),
        UninterestingContentAndTools(R.id.reason_1),
        ComplicatedUI(R.id.reason_2),
        LimitedAccessToContent(R.id.reason_3),
        ExcessiveAds(R.id.reason_4),
        AccidentalInstall(R.id.reason_5),
        Other(R.id.reason_6);

        companion object {
            /**
             * Maps a view id back to its reason. Any unmatched id gives None, which is also the
             * entry with id -1.
             */
            fun fromId(@IdRes id: Int): Reason = values().find { it.id == id } ?: None
        }
    }

    data class ReasonText(val text: String) : Serializable

    companion object
}
