/*
 * Results are either two singleton failures or an UnexpectedError whose optional details and cause
 * only the class itself can set.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

sealed class Outcome {
    sealed class Failure : Outcome() {
        data object ApiObsoleteAndGone : Failure()
        data object ConnectionError : Failure()
        class UnexpectedError protected constructor() : Failure() {
            var details: Map<String, String>? = null
                private set
            var cause: Throwable? = null
                private set
        }
    }
}
