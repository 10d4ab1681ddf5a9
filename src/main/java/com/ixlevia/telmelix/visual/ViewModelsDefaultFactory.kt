/*
 * Supplies the activity's default ViewModel factory, reading it from the activity each time it is
 * invoked.
 */
package com.ixlevia.telmelix.visual

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelsDefaultFactory(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
