/*
 * Maps a fixed set of five social apps to their Android package names. fromPackageName compares a
 * name exactly against those five and returns null for any other package, including names that
 * differ only in letter case.
 */
package com.ixlevia.telmelix.visual.viewmodel

sealed class SocialApp private constructor(val packageName: String) {
    object Facebook : SocialApp("com.facebook.katana")
    object WhatsApp : SocialApp("com.whatsapp")
    object VKontakte : SocialApp("com.vkontakte.android")
    object Twitter : SocialApp("com.twitter.android")
    object Instagram : SocialApp("com.instagram.android")
    
    companion object {
        fun fromPackageName(packageName: String): SocialApp? {
            return when (packageName) {
                Facebook.packageName -> Facebook
                WhatsApp.packageName -> WhatsApp
                VKontakte.packageName -> VKontakte
                Twitter.packageName -> Twitter
                Instagram.packageName -> Instagram
                else -> null
            }
        }
    }
}
