/*
 * Bundles an Intent with a finishSelf flag into one immutable value.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.content.Intent

data class NavigationAction(
    val intent: Intent,
    val finishSelf: Boolean,
)
