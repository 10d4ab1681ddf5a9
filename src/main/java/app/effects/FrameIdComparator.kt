/*
 * Orders frames by ascending id; getSpecialFrames sorts with it.
 */
package app.effects

import com.ixlevia.telmelix.data.Frame

class FrameIdComparator : Comparator<Frame> {
    override fun compare(o1: Frame, o2: Frame): Int =
        compareValues(o1.id, o2.id)
}
