package validation

import logging.VisxLogger

/** Checks an ad unit id (AUID) before its ad is set up: the ad server knows ad units by number. */
object AuidValidator {
    @JvmStatic
    fun validate(adUnitId: String?): Boolean {
        val valid = !adUnitId.isNullOrEmpty() && adUnitId.all { it.isDigit() }
        if (!valid) {
            VisxLogger.logError("AdUnitID '$adUnitId' is not valid: an AdUnitID is a number")
        }
        return valid
    }
}
