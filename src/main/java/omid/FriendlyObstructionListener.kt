package omid

import android.view.View
import android.view.ViewTreeObserver
import com.iab.omid.library.yoc.adsession.AdSession
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose

/**
 * Reports a view that lies over the ad (a close button, a sticky mirror) to the Open Measurement
 * session on each layout pass, so that it is not counted as hiding the ad. Without a session
 * nothing is reported.
 */
class FriendlyObstructionListener(
    private val view: View,
    private val session: AdSession?,
    private val purpose: FriendlyObstructionPurpose,
    private val reason: String,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        session?.addFriendlyObstruction(view, purpose, reason)
    }
}
