/*
 * Answers every JavaScript dialog from a WebView at once by confirming it, so pages do not wait on
 * the user.
 */
package app.webview

import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

class AutoConfirmWebChromeClient : WebChromeClient() {
  /**
   * Returning true tells the WebView the result is handled here, so it shows no dialog of its own.
   */
  override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
    result.confirm()
    return true
  }

  override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
    result.confirm()
    return true
  }

  override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
    result.confirm()
    return true
  }

  override fun onJsPrompt(
    view: WebView, url:
    String, message: String, defaultValue: String, result: JsPromptResult
  ): Boolean {
    result.confirm()
    return true
  }
}
