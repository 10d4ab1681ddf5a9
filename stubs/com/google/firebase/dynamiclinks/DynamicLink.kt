/*
 * Stand-in for Firebase Dynamic Links' DynamicLink (com.google.firebase.dynamiclinks), which no
 * registry serves: the link's parameters, and the long link built from them.
 */
package com.google.firebase.dynamiclinks

import android.net.Uri

class DynamicLink private constructor(val uri: Uri) {

    class SocialMetaTagParameters private constructor(val title: String?, val description: String?, val imageUrl: Uri?) {
        class Builder {
            var title: String? = null
            var description: String? = null
            var imageUrl: Uri? = null

            fun build() = SocialMetaTagParameters(title, description, imageUrl)
        }
    }

    class Builder {
        var link: Uri? = null
        var socialMetaTagParameters: SocialMetaTagParameters? = null

        /** The long link: the given link with the social tags added as st, sd and si. */
        fun buildDynamicLink(): DynamicLink {
            val builder = (link ?: throw IllegalArgumentException("Link must be set")).buildUpon()
            socialMetaTagParameters?.let { tags ->
                tags.title?.let { builder.appendQueryParameter("st", it) }
                tags.description?.let { builder.appendQueryParameter("sd", it) }
                tags.imageUrl?.let { builder.appendQueryParameter("si", it.toString()) }
            }
            return DynamicLink(builder.build())
        }
    }
}
