/*
 * Supplies the current list of tracked views that count as occlusions.
 */
package screen.occlusion

import overlay.ViewTrackingState

internal interface OcclusionSource {
    val occlusions: List<ViewTrackingState>
}
