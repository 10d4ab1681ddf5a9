package api.response

import android.os.Handler
import android.util.Log
import ads.manager.view.AdViewManager
import com.ixlevia.telmelix.utils.NetworkUtils as NetworkChecker

/**
 * [ServerRequestTask] class implements Runnable
 * provides [run] method to send the ad request
 * & [retry] method to schedule another try if the server request failed
 */
class ServerRequestTask(val manager: AdViewManager) : Runnable {

    /**
     * Each call uses up one of the manager's remaining tries, shared by every task of that
     * manager. If tries start at 3, the third failure reports code 100 and stops.
     */
    fun retry(errorMessage: String?) {
        val handler: Handler = manager.handler
        // timerTask must be non-null here or !! throws. Removing it keeps at most one
        // attempt queued.
        handler.removeCallbacks(manager.timerTask!!)
        manager.MAX_NUM_OF_REQUESTS_TRIES--
        if (manager.MAX_NUM_OF_REQUESTS_TRIES <= 0) {
            Log.e(
                "VISX-SDK",
                "Maximum number of request tries exceeded, aborting. $errorMessage"
            )
            manager.actionTracker.onAdLoadingFailed(
                manager,
                "VIS.X: Ad request has failed due to an exception. See stack trace for additional information.",
                100,
                true
            )
            return
        }

        // The new task becomes timerTask, so the next retry can cancel it before posting
        // again 1000 ms later.
        manager.timerTask = ServerRequestTask(manager)
        manager.handler.postDelayed(manager.timerTask!!, 1000)
    }

    override fun run() {

        // Being offline counts as a failed try, just like an exception from sendAdRequest.
        if (NetworkChecker.isConnected(manager.context)) {
            try {
                manager.sendAdRequest()
            } catch (e: Exception) {
                Log.e(
                    "VISX-SDK",
                    "Fatal error occurred on requesting server with message: ${e.message}. Next try in 1 seconds."
                )
                retry(e.message)
            }
        } else {
            Log.e(
                "VISX-SDK",
                "No internet connection in ServerRequestTask.run(), next try in 1 seconds."
            )
            retry("No network connection found.")
        }
    }

}
