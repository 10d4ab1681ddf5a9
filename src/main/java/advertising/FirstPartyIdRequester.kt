package advertising

import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger

/**
 * Asks for a first-party id when the device has no Play services and no shared user id is stored.
 * The id would come from the ad network's server, which is no part of this program: nothing is
 * fetched, the ad goes on without a first-party id and its web view is set up.
 */
object FirstPartyIdRequester {
    @JvmStatic
    fun request(manager: AdViewManager) {
        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            "FirstPartyID",
            "First Party ID acquisition procedure fails - not using firstPartyID.",
            VisxLogLevel.WARNING,
            "setFirstPartyID",
            manager
        )
        manager.setupWebView()
    }
}
