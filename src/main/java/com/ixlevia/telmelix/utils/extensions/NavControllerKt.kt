package com.ixlevia.telmelix.utils.extensions

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigate only if the current destination has an action for [navDirections].
 * */
fun NavController.navigateIfAvailable(navDirections: NavDirections) {
    // Navigation is skipped when the current destination is missing or has no such action, instead
    // of letting navigate throw.
    if (currentDestination?.getAction(navDirections.actionId) != null) {
        navigate(directions = navDirections)
    }
}
