/*
 * Stand-in for Firebase Dynamic Links' ShortDynamicLink (com.google.firebase.dynamiclinks), which no
 * registry serves.
 */
package com.google.firebase.dynamiclinks

import android.net.Uri

class ShortDynamicLink(val shortLink: Uri?, val previewLink: Uri?) {
    object Suffix {
        const val UNGUESSABLE = 1
        const val SHORT = 2
    }
}
