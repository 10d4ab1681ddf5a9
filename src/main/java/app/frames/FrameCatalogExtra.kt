package app.frames

import com.ixlevia.telmelix.data.Frame

/**
 * The two extra frames 1005 and 1010 that FrameIdTable keeps as extraIds and restricts for
 * orientation: one eight-part frame per id, file names in the siblings' pattern (id, part
 * number, "_d" on the parts that are drawn stretched).
 */
object FrameCatalogExtra {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        val frames = mutableListOf<Frame>()
        for (id in intArrayOf(1005, 1010)) {
            frames.add(Frame(id, 0, "rFrame#$id", null,
                arrayOf("${id}_01.png", "${id}_02.png", "${id}_03_d.png", "${id}_04.png",
                    "${id}_05.png", "${id}_06.png", "${id}_07_d.png", "${id}_08.png"), true))
        }
        return frames
    }
}
