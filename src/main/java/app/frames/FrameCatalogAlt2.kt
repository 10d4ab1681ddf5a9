package app.frames

import com.ixlevia.telmelix.data.Frame

/**
 * Frames of pack 8, ids 1301 to 1323: the range that FrameBuilder serves from pack files for it;
 * FrameIdTable's pack counts make the first five free. File names follow the siblings' pattern.
 */
object FrameCatalogAlt2 {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        val frames = mutableListOf<Frame>()
        for (id in 1301..1323) {
            frames.add(Frame(id, 8, "rFrame#$id", null,
                arrayOf("${id}_01.png", "${id}_02.png", "${id}_03_d.png", "${id}_04.png",
                    "${id}_05.png", "${id}_06.png", "${id}_07_d.png", "${id}_08.png"), true))
        }
        return frames
    }
}
