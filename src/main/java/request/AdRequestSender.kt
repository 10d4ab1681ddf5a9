package request

import ads.manager.view.AdViewManager

/** Sends one ad request of a manager; its [ResponseListener] hands the ad server's answer on. */
class AdRequestSender(val manager: AdViewManager) {

    /**
     * Hands an HTTP answer to the manager's internal tracker: 204 is "no ad" (SDK code 202, a
     * notice that is not retried), another 2xx answer goes to the response handling with its
     * media type, anything else is a server failure.
     */
    class ResponseListener(val manager: AdViewManager) {
        fun onResponse(statusCode: Int, contentType: String?, body: String?) {
            val tracker = manager.actionTrackerImpl
            val mediaType = contentType?.substringBefore(';')?.trim() ?: ""
            when (statusCode) {
                204 -> tracker.onAdLoadingFailed(manager, "VIS.X: There is no ad to show.", 202, true)
                in 200..299 -> tracker.handleAdResponse(body, mediaType)
                else -> tracker.handleAdResponse(null, mediaType)
            }
        }
    }
}
