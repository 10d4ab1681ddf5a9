/*
 * Returns a new mutable list of thirteen Frame objects with literal ids 1701 through 1713, each
 * labelled rFrame#<id> with null in the fourth position. The second argument is 0 for 1701 to 1704
 * and 33 for the rest. Each call builds everything afresh, and nothing is kept between calls.
 */
package app.frames

import com.taltator.addapptr.ad.networkhelpers.constants.StringConstants
import com.ixlevia.telmelix.data.Frame

object FrameCatalog1700 {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        val frames = mutableListOf<Frame>()

        // Image prefixes rise with the id, from 1217 for 1701 up to 1229 for 1713. Apart from the
        // second slot of 1713, every set holds four names with _d on the second and fourth. The
        // trailing comma after the array has no effect.
        val frame6 = Frame(1701, 0, "rFrame#1701", null,
            arrayOf("1217_01.png", "1217_02_d.png", "1217_03.png", "1217_04_d.png"),)
        frames += frame6

        val frame7 = Frame(1702, 0, "rFrame#1702", null,
            arrayOf("1218_01.png", "1218_02_d.png", "1218_03.png", "1218_04_d.png"))
        frames.add(frame7)

        val frame3 = Frame(1703, 0, "rFrame#1703", null,
            arrayOf("1219_01.png", "1219_02_d.png", "1219_03.png", "1219_04_d.png"))
        frames.add(frame3)

        val frame8 = Frame(1704, 0, "rFrame#1704", null,
            arrayOf("1220_01.jpg", "1220_02_d.jpg", "1220_03.jpg", "1220_04_d.jpg"))
        frames.add(frame8)

        val frame4 = Frame(1705, 33, "rFrame#1705", null,
            arrayOf("1221_01.png", "1221_02_d.png", "1221_03.png", "1221_04_d.png"))
        frames.add(frame4)

        val frame2 = Frame(1706, 33, "rFrame#1706", null,
            arrayOf("1222_01.png", "1222_02_d.png", "1222_03.png", "1222_04_d.png"))
        frames.add(frame2)

        val frame5 = Frame(1707, 33, "rFrame#1707", null,
            arrayOf("1223_01.jpg", "1223_02_d.jpg", "1223_03.jpg", "1223_04_d.jpg"))
        frames.add(frame5)

        val frame9 = Frame(1708, 33, "rFrame#1708", null,
            arrayOf("1224_01.jpg", "1224_02_d.jpg", "1224_03.jpg", "1224_04_d.jpg"))
        frames.add(frame9)

        // This set mixes extensions: png for the plain names and jpg for the _d ones.
        val frame10 = Frame(1709, 33, "rFrame#1709", null,
            arrayOf("1225_01.png", "1225_02_d.jpg", "1225_03.png", "1225_04_d.jpg"))
        frames.add(frame10)

        val frame22 = Frame(1710, 33, "rFrame#1710", null,
            arrayOf("1226_01.jpg", "1226_02_d.jpg", "1226_03.jpg", "1226_04_d.jpg"))
        frames.add(frame22)

        val frame11 = Frame(1711, 33, "rFrame#1711", null,
            arrayOf("1227_01.png", "1227_02_d.png", "1227_03.png", "1227_04_d.png"))
        frames.add(frame11)

        val frame13 = Frame(1712, 33, "rFrame#1712", null,
            arrayOf("1228_01.png", "1228_02_d.png", "1228_03.png", "1228_04_d.png"))
        frames.add(frame13)

        // The second name is read from StringConstants.pngImageFileName when this line runs, so
        // that slot follows the constant rather than a literal in this file.
        val frame12 = Frame(1713, 33, "rFrame#1713", null,
            arrayOf("1229_01.png", StringConstants.pngImageFileName, "1229_03.png", "1229_04_d.png"))
        frames.add(frame12)
        return frames
    }
}
