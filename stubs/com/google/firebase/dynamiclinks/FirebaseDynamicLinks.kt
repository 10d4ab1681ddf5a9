/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), which no registry serves.
 * The link-shortening server can't be had, so the "short" link is the long link built locally.
 */
package com.google.firebase.dynamiclinks

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    fun buildShortDynamicLink(builder: DynamicLink.Builder, suffix: Int): Task<ShortDynamicLink> =
        try {
            val link = builder.buildDynamicLink().uri
            Tasks.forResult(ShortDynamicLink(link, link))
        } catch (e: IllegalArgumentException) {
            Tasks.forException(e)
        }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
