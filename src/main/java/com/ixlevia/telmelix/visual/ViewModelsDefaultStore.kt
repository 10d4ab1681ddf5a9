/*
 * Supplies the activity's ViewModelStore, reading it from the activity on each invocation.
 */
package com.ixlevia.telmelix.visual

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelsDefaultStore(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke() = activity.viewModelStore
}
