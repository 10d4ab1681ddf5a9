/*
 * Models the navigation outcomes a caller can act on: nothing, launching a prepared Intent,
 * starting an activity class with optional extras and a finish flag, or finishing the current
 * screen with a result code.
 */
package com.ixlevia.telmelix.utils

import android.content.Intent
import android.os.Bundle

sealed class NavigationCommand {
    object NoOp : NavigationCommand()
    data class NavigateWithIntent(val intent: Intent) : NavigationCommand()

    class NavigateToActivity protected constructor() : NavigationCommand() {
        var activityClass: Class<*>? = null
            private set
        var extras: Bundle? = null
            private set
        var finishSelf = false
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateToActivity) return false
            if (activityClass != other.activityClass) return false
            if (extras != other.extras) return false
            return finishSelf == other.finishSelf
        }

        /**
         * Combines the same three fields that equals compares, using the multiplier 31, so
         * commands that are equal also hash alike.
         */
        override fun hashCode(): Int {
            var result = activityClass!!.hashCode()
            result = 31 * result + (extras?.hashCode() ?: 0)
            result = 31 * result + finishSelf.hashCode()
            return result
        }

        override fun toString(): String {
            return "NavigateToActivity(activityClass=$activityClass, extras=$extras, finishSelf=$finishSelf)"
        }
    }

    data class FinishSelf(val resultCode: Int) : NavigationCommand()
}
