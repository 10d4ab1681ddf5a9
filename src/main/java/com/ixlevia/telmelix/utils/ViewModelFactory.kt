package com.ixlevia.telmelix.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Used only to look up view models that already exist.
 */
internal class ViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException("ViewModel creation not supported")
    }

    // This factory never creates a view model, so the lookup only succeeds if one already exists.
    fun <T : ViewModel> canCreateViewModel(activity: androidx.activity.ComponentActivity, viewModelClass: Class<T>): Boolean {
        return try {
            androidx.lifecycle.ViewModelProvider(activity, this).get(viewModelClass)
            true
        } catch (_: Exception) {
            false
        }
    }
}
