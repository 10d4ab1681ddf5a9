/*
 * Adds two BaseActivity extensions that show a SimpleDialogFragment built from string resources:
 * one offers to send an error report by support email, the other only reports a loading error with
 * an OK button.
 */
package com.ixlevia.telmelix.visual.activities

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment

fun BaseActivity.showErrorDialog(throwable: Throwable, extras: Map<String, String>) {
    val userInfo = extras.entries.joinToString("\n") { "${it.key} = ${it.value}" }
    // For example, extras {a=1, b=2} give the throwable's text, a newline and a space, then "a =
    // 1\nb = 2".
    val report = "$throwable\n $userInfo"

    SimpleDialogFragment.newBuilder()
        .setTitleId(R.string.error)
        .setMessageId(R.string.error_dialog_text)
        .setPositiveTextId(R.string.report)
        .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
        .build()
        .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
            // The report is built once, before the dialog is shown, and sent only on the positive
            // button.
            override fun onPositiveClick() {
                ActivityNavigationHelper.sendSupportEmail(this@showErrorDialog, report)
            }
        })
        .show(this)
}

fun BaseActivity.showOkDialog() {
    SimpleDialogFragment.newBuilder()
        .setTitleId(R.string.error)
        .setMessageId(R.string.loading_error)
        .setPositiveTextId(com.ironsource.sdk.mediation.R.string.ok)
        .build()
        .show(this)
}
