/*
 * Lazily supplies ViewModel creation extras: the given producer's result when a producer is set,
 * otherwise the activity's default extras.
 */
package com.ixlevia.telmelix.visual

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelsDefaultExtras(private val extrasProducer: Function0<CreationExtras>?, private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
