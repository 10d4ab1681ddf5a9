/*
 * Describes one screen tag: a mutable name, whether the user tagged it, its tag type, whether it
 * is a fragment, and who tagged it.
 */
package app.session

import com.uxcam.internals.ScreenTagType

internal data class ScreenTag
    (var name: String = "", val isUserTagged: Boolean = false, val screenTagType: ScreenTagType = ScreenTagType.ACTIVITY_MANUAL, val isFragment: Boolean = false, val tagger: String = "") {

    override fun toString(): String =
        "Screen(name=$name, isUserTagged=$isUserTagged, screenTagType=$screenTagType, isFragment=$isFragment, tagger=$tagger)"
}
