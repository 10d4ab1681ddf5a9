/*
 * Launches a text-picking screen of the activity class given to the constructor and turns its
 * reply into a TextPickResult. createIntent passes the ForwardTarget enum as an extra. parseResult
 * maps any code other than RESULT_OK to Canceled. It then checks for a single text cookie before a
 * multi-text cookie, so a reply carrying both yields TextResult. A null intent, or one with
 * neither extra, yields NoResult.
 */
package com.ixlevia.telmelix.utils.activity_result_api

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.TextCookie

open class PickTextContract(
    private val createIntentClass: Class<*>
) : ActivityResultContract<PickTextContract.ForwardTarget, PickTextContract.TextPickResult>() {

    enum class ForwardTarget { PARENT, EDITOR_TEXT_ACTIVITY }

    sealed class TextPickResult {
        class TextResult(val textCookie: TextCookie?) : TextPickResult()
        class MultiTextResult(val presetName: String, val multiTextCookie: MultiTextCookie?) : TextPickResult()
        object NoResult : TextPickResult()
        object Canceled : TextPickResult()
    }

    override fun createIntent(context: Context, input: ForwardTarget): Intent {
        return Intent(context, createIntentClass).apply {
            putExtra("KEY_FORWARD_TARGET", input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): TextPickResult {
        if (resultCode != Activity.RESULT_OK) {
            return TextPickResult.Canceled
        }

        return intent?.let {
            when {
                it.hasExtra(KEY_TEXT_COOKIE) -> {
                    // The extra can exist and still come back null, so textCookie stays nullable.
                    TextPickResult.TextResult(
                         it.getParcelableExtra<TextCookie>(KEY_TEXT_COOKIE)
                    )
                }
                it.hasExtra("multi_text_cookies") -> {
                    // A missing preset name becomes an empty string, so MultiTextResult.presetName
                    // is never null.
                    val name = it.getStringExtra(KEY_PRESET_NAME).orEmpty()
                    TextPickResult.MultiTextResult(
                        name,
                        it.getParcelableExtra<MultiTextCookie>("multi_text_cookies")
                    )
                }
                else -> TextPickResult.NoResult
            }
        } ?: TextPickResult.NoResult
    }

    companion object {
        private const val KEY_TEXT_COOKIE = "KEY_TEXT_COOKIE"
        private const val KEY_PRESET_NAME = "PRESET_NAME"
    }
}
