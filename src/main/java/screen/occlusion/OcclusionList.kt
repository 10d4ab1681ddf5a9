/*
 * Callers fill the list field directly; occlusions returns a read-only view that reflects later
 * changes.
 */
package screen.occlusion

import overlay.ViewTrackingState
import java.util.Collections

internal class OcclusionList : OcclusionSource {
    @JvmField
    val occludeComposableList = ArrayList<ViewTrackingState>()
    
    override val occlusions: List<ViewTrackingState>
        get() = Collections.unmodifiableList(occludeComposableList)
}
