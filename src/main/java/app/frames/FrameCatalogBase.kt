package app.frames

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Frame

/**
 * The built-in frames that FrameIdTable and the frames screen name: 899 (the border that the
 * screen edits), 900 (the screen's no-frame choice), 901 and 902 (the tiles that open the local
 * packs -10001 and 59, FrameIdTable.getAliasPackId), 903 to 906 (range903) and the free frames
 * 1001 to 1012 but the extra ones, 1005 and 1010, which FrameCatalogExtra holds. 899 to 902
 * hold no files, 903 to 906 are four-part frames of one-colour resource pieces (their pack, 0,
 * has no files), the others are eight-part frames with file names in the siblings' pattern.
 */
object FrameCatalogBase {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        val frames = mutableListOf<Frame>()
        frames.add(Frame(899, 0, "rFrame#899", null, null))
        frames.add(Frame(900, 0, "rFrame#900", null, null))
        frames.add(Frame(901, 0, "rFrame#901", null, null))
        frames.add(Frame(902, 0, "rFrame#902", null, null))
        // The border frames are drawn from the app's own pieces: sides, top and bottom in one colour.
        val side = R.drawable.frame_border_side
        val top = R.drawable.frame_border_top
        for (id in 903..906) {
            frames.add(Frame(id, 0, "rFrame#$id", intArrayOf(side, top, side, top), null, true))
        }
        val ids = (1001..1012).filter { it != 1005 && it != 1010 }
        for (id in ids) {
            frames.add(Frame(id, 0, "rFrame#$id", null,
                arrayOf("${id}_01.png", "${id}_02.png", "${id}_03_d.png", "${id}_04.png",
                    "${id}_05.png", "${id}_06.png", "${id}_07_d.png", "${id}_08.png"), true))
        }
        return frames
    }
}
