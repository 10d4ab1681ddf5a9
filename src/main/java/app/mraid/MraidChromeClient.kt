/*
 * A chrome client for the MRAID web view that answers every JavaScript dialog itself, so none is
 * shown to the user. Alerts, confirms and prompts are cancelled, and unload prompts are confirmed.
 * Window closing, permission requests and custom views are ignored, and console messages that have
 * text are reported as handled.
 */
package app.mraid

import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView

class MraidChromeClient(
    private val mraidView: MraidView
) : WebChromeClient() {

    override fun onCloseWindow(window: WebView) = Unit

    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        // A console message with no text returns false, which leaves it to the default WebView
        // handling.
        if (cm.message() == null) return false

        cm.message() + (if (cm.sourceId() == null) "" else " at " + cm.sourceId()) + ":" + cm.lineNumber()
        return true
    }

    override fun onExceededDatabaseQuota(
        url: String, databaseIdentifier: String, quota: Long, estimatedSize: Long,
        totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater
    ) {
        // The current quota is passed back unchanged instead of the larger size the page asked
        // for.
        quotaUpdater.updateQuota(quota)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // Cancelling the result and returning true dismisses the alert without showing it.
        result.cancel()
        return true
    }

    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // Confirming lets the page unload without asking the user.
        result.confirm()
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        result.cancel()
        // A cancelled confirm dialog gives false to the page script.
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // A cancelled prompt gives the page script no value, as if the user dismissed it.
        result.cancel()
        return true
    }

    override fun onJsTimeout(): Boolean {
        // Returning true lets the long-running script be interrupted.
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) = Unit

    override fun onProgressChanged(view: WebView, newProgress: Int) {  java.lang.String.valueOf(mraidView.webView)
        java.lang.String.valueOf(mraidView) }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) = Unit
}
