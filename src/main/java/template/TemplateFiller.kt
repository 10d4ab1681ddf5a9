package template

import ads.manager.view.AdViewManager

/**
 * Puts the ad server's markup into the page that the ad web view loads: a page with the viewport
 * of a mobile page and the MRAID script (answered by the web view client from the SDK's copy), the
 * markup as its body. Markup that is a whole page already is loaded as it is.
 */
object TemplateFiller {
    @JvmStatic
    fun fill(@Suppress("UNUSED_PARAMETER") manager: AdViewManager, markup: String): String {
        if (markup.contains("<html", ignoreCase = true)) {
            return markup
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
            "<script src=\"mraid.js\"></script></head>" +
            "<body style=\"margin:0;padding:0\">" + markup + "</body></html>"
    }
}
