/*
 * Stand-in for AppConsent's notice listener (com.sfbx.appconsentv3), which no registry serves.
 */
package com.sfbx.appconsentv3.ui.listener

interface OnPresentNoticeListener {
    fun presentConsentGiven()

    fun presentConsentError(error: Throwable?)
}
