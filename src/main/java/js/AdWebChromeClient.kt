/*
 * Logs WebView chrome events for an ad view and otherwise keeps the default WebChromeClient
 * behaviour. Most overrides log and then call the superclass, so windows, focus, progress and
 * JavaScript dialogs act as they would by default. Two override the default: the video poster
 * becomes a tiny blank bitmap, and console messages are consumed.
 */
package js

import android.graphics.Bitmap
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import ads.manager.view.AdViewManager
import logging.VisxLogger
import strings.pool.StringPool

@Suppress("unused")
internal class AdWebChromeClient(visxAdManager: AdViewManager) : WebChromeClient() {

    /**
     * A new 10×10 ARGB bitmap is made on each call. Nothing is drawn on it, so its pixels stay
     * transparent.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    override fun onCloseWindow(window: WebView) {
        VisxLogger.log("CustomWebChromeClient onCloseWindow(): WebView " + window.title)
        super.onCloseWindow(window)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Logs through Android's Log with its own tag rather than VisxLogger.
        Log.i("VISX_SDK --->", "CustomWebChromeClient onShowCustomView()")
        super.onShowCustomView(view, callback)
    }

    override fun onRequestFocus(view: WebView) {
        VisxLogger.log("CustomWebChromeClient onRequestFocus(): WebView " + view.originalUrl)
        super.onRequestFocus(view)
    }

    /**
     * The default returns false, so the WebView shows its own alert dialog.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        VisxLogger.log("CustomWebChromeClient onJsAlert(): Url: $url message: $message JsResult: $result")
        return super.onJsAlert(view, url, message, result)
    }

    /**
     * Returning true marks the message as handled. Only its text is logged, without level or
     * source.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        VisxLogger.log("CustomWebChromeClient onConsoleMessage(): " + consoleMessage.message())
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        VisxLogger.log("CustomWebChromeClient onProgressChanged(): WebView " + view.url)
        super.onProgressChanged(view, newProgress)
    }

    /**
     * The default returns false, so no new window is created.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        VisxLogger.log(StringPool.onCreateWindowLogPrefix + isDialog + " isUserGesture: " + isUserGesture + " Message: " + resultMsg)
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    /**
     * As with alerts, the default result lets the WebView show its own confirm dialog.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        VisxLogger.log("CustomWebChromeClient onJsConfirm(): Url $url Message $message JSResult: $result")
        return super.onJsConfirm(view, url, message, result)
    }
}
