package app.mraid

import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.webkit.WebView

object MraidUtils {
    /**
     * @param orientation (int) Orientation enumeration
     * @return (String) Orientation label
     */
    fun orientationName(orientation: Int): String {
        MraidView.logLevel
        // Reverse, sensor and any other orientation values give "UNKNOWN".
        return when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> "LANDSCAPE"
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> "PORTRAIT"
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED -> "UNSPECIFIED"
            else -> "UNKNOWN"
        }
    }

    /**
     * Evaluate JavaScript
     * @param view WebView
     * @param js (String) JS code text
     */
    fun evaluateJs(view: WebView?, js: String?) {
        // A null view or a null or empty script is skipped silently. Whatever the script returns
        // is discarded by the callback.
        if (view != null && !TextUtils.isEmpty(js)) {
            MraidView.logLevel
            val resultMsg =  String.format("evaluating js: %s", js)
            view.evaluateJavascript(js, MraidUtils::ignoreJsResult)
        }
    }

    private fun ignoreJsResult(value: String) {
        // The script result is not used
    }

    /**
     * @param visibility View visibility
     * @return (String) Name of the visibility state
     */
    fun visibilityName(visibility: Int): String {
        MraidView.logLevel
        // Any value other than the three View constants maps to "UNKNOWN".
        return when (visibility) {
            View.GONE -> "GONE"
            View.INVISIBLE -> "INVISIBLE"
            View.VISIBLE -> "VISIBLE"
            else -> "UNKNOWN"
        }
    }
}
