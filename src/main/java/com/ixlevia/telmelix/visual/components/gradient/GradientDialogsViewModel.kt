/*
 * Runs gradient create, update and delete work for dialogs in one activity and reports each
 * outcome as a ConsumableValue of GradientResult. Each of these calls runs on Dispatchers.Default
 * in viewModelScope, so the work is cancelled when the view model is cleared. Each posts to
 * actionResults with a fixed action code: 0 for add, 1 for edit and 2 for remove. A cancellation
 * goes to resultsLiveData instead, with action 4 and id -1.
 */
package com.ixlevia.telmelix.visual.components.gradient

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.data.GradientTexture
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.GradientManager
import app.gradient2.GradientStop
import app.pager.GradientStopAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GradientDialogsViewModel: ViewModel() {
    var job: GradientStopAdapter? = null
    val resultsLiveData: MutableLiveData<ConsumableValue<GradientResult>> = MutableLiveData()
    val actionResults: MutableLiveData<ConsumableValue<GradientResult>> = MutableLiveData()

    fun addGradient(
        angle: Float,
        colors: Array<GradientStop>,
        widthDivider: Int,
        heightDivider: Int,
        tileMode: Int,
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            val id = GradientManager.getInstance()
                .createCustomGradient(angle.toDouble(), colors, widthDivider, heightDivider, tileMode)

            // postValue is required off the main thread; if several posts land before the main
            // thread runs, observers see only the last.
            actionResults.postValue(ConsumableValue(GradientResult(0, id)))
        }
    }

    fun editGradient(
        id: Int,
        angle: Float,
        colors: Array<GradientStop>,
        widthDivider: Int,
        heightDivider: Int,
        tileMode: Int,
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            GradientManager.getInstance()
                .updateCustomGradient(id, angle.toDouble(), colors, widthDivider, heightDivider, tileMode)

            actionResults.postValue(ConsumableValue(GradientResult(1, id)))
        }
    }

    fun removeGradient(id: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            GradientManager.getInstance()
                .deleteGradient(id)

            actionResults.postValue(ConsumableValue(GradientResult(2, id)))
        }
    }

    fun getTextureById(id: Int): GradientTexture {
        return GradientManager.getInstance().getGradientTexture(id)
    }

    fun notifyCancelled() {
        // Posts only while job is non-null; job itself is neither read further nor cleared here.
        job?.let { resultsLiveData.postValue(ConsumableValue(GradientResult(4, -1))) }
    }

    companion object {
    }
}
