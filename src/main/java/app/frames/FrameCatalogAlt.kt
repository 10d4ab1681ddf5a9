package app.frames

import app.effects.ContentIdRange
import com.ixlevia.telmelix.data.Frame

/**
 * Frames of pack 424: the four that FrameIdTable's pack counts name for it, with consecutive ids
 * from the range registered for the pack, and file names in the siblings' pattern.
 */
object FrameCatalogAlt {
    /**
     * A null range gives an empty list and uses no ids.
     */
    @JvmStatic
    fun createFrames(packageContentIdRange: ContentIdRange?): List<Frame> {
        if (packageContentIdRange == null) return emptyList()

        val frames = mutableListOf<Frame>()
        val start = packageContentIdRange.startId
        for (n in 1..4) {
            val id = start + n - 1
            frames.add(Frame(id, 424, "rFrame#$id", null,
                arrayOf("0${n}_01.png", "0${n}_02.png", "0${n}_03_d.png", "0${n}_04.png",
                    "0${n}_05.png", "0${n}_06.png", "0${n}_07_d.png", "0${n}_08.png"), true))
        }
        return frames
    }
}
