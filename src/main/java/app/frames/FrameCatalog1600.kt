/*
 * Builds a new mutable list of twelve Frame objects with fixed ids 1601 through 1612. Each frame
 * gets a second argument of 0 or 32, a label rFrame#<id>, null in the fourth position and an array
 * of image file names. createFrames keeps no state, so every call allocates fresh frames and a
 * fresh list that the caller owns.
 */
package app.frames

import com.ixlevia.telmelix.data.Frame

object FrameCatalog1600 {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        // List order is the order of the add and += calls, which runs by id; the local names
        // frame6, frame7 and so on do not follow it.
        val frames = mutableListOf<Frame>()

        val frame6 = Frame(1601, 0, "rFrame#1601", null,
            arrayOf("1229_01.jpg", "1229_02.jpg", "1229_03_d.jpg", "1229_04.jpg", "1229_05_d.jpg",  "1229_06.jpg"),)
        frames += frame6

        val frame7 = Frame(1602, 0, "rFrame#1602", null,
            arrayOf("1230_01.png", "1230_02_d.png", "1230_03.png", "1230_04_d.png"))
        frames.add(frame7)

        val frame3 = Frame(1603, 0, "rFrame#1603", null,
            arrayOf("1231_01.png", "1231_02_d.png", "1231_03.png", "1231_04_d.png"))
        frames.add(frame3)

        val frame8 = Frame(1604, 0, "rFrame#1604", null,
            arrayOf("1232_01.png", "1232_02.png", "1232_03_d.png", "1232_04.png", "1232_05_d.png",  "1232_06.png"))
        frames.add(frame8)

        // From 1605 onward the second argument is 32 instead of 0.
        val frame4 = Frame(1605, 32, "rFrame#1605", null,
            arrayOf("1233_01.png", "1233_02_d.png", "1233_03.png", "1233_04_d.png"))
        frames.add(frame4)

        val frame2 = Frame(1606, 32, "rFrame#1606", null,
            arrayOf("1234_01.png", "1234_02_d.png", "1234_03.png", "1234_04_d.png"))
        frames.add(frame2)

        val frame5 = Frame(1607, 32, "rFrame#1607", null,
            arrayOf("1235_01.png", "1235_02_d.png", "1235_03.png", "1235_04_d.png"))
        frames.add(frame5)

        val frame9 = Frame(1608, 32, "rFrame#1608", null,
            arrayOf("1236_01.png", "1236_02_d.png", "1236_03.png", "1236_04_d.png"))
        frames.add(frame9)

        val frame10 = Frame(1609, 32, "rFrame#1609", null,
            arrayOf("1237_01.png", "1237_02_d.png", "1237_03.png", "1237_04_d.png"))
        frames.add(frame10)

        // Only 1610 and 1611 pass a trailing 11 and carry eight images; the other calls here leave
        // that argument out.
        val frame22 = Frame(1610, 32, "rFrame#1610", null,
            arrayOf("1238_01.png", "1238_02.png", "1238_03_d.png", "1238_04.png", "1238_05.png", "1238_06.png", "1238_07_d.png", "1238_08.png"),
            11)
        frames.add(frame22)
        val frame23 = Frame(1611, 32, "rFrame#1611", null,
            arrayOf("1239_01.png", "1239_02.png", "1239_03_d.png", "1239_04.png", "1239_05.png", "1239_06.png", "1239_07_d.png", "1239_08.png"),
            11)
        frames.add(frame23)

        val frame11 = Frame(1612, 32, "rFrame#1612", null,
            arrayOf("1240_01.png", "1240_02_d.png", "1240_03.png", "1240_04_d.png"))
        frames.add(frame11)
        return frames
    }
}
