/*
 * Creates a new mutable list of seventeen Frame objects with literal ids 1801 through 1817 and
 * labels rFrame#<id>, passing null in the fourth position. The second argument is 0 for 1801 to
 * 1804 and 34 from 1805 on. Image prefixes climb from 1200 to 1216 in step with the ids. List
 * order follows the add and += calls, not the numbers in the local variable names.
 */
package app.frames

import com.appnexus.opensdk.tasksmanager.literals.TaskStrings
import com.ixlevia.telmelix.data.Frame

object FrameCatalog1800 {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        val frames = mutableListOf<Frame>()
        val frame1 = Frame(1801, 0, "rFrame#1801", null,
            arrayOf("1200_01.png", "1200_02_d.png", "1200_03.png", "1200_04_d.png"))
        frames.add(frame1)

        val frame2 = Frame(1802, 0, "rFrame#1802", null,
            arrayOf("1201_01.png", "1201_02_d.png", "1201_03.png", "1201_04_d.png"))
        frames.add(frame2)

        val frame3 = Frame(1803, 0, "rFrame#1803", null,
            arrayOf("1202_01.png", "1202_02_d.png", "1202_03.png", "1202_04_d.png"))
        frames.add(frame3)

        val frame6 = Frame(1804, 0, "rFrame#1804", null,
            arrayOf("1203_01.png", "1203_02_d.png", "1203_03.png", "1203_04_d.png"),)
        frames += frame6

        val frame7 = Frame(1805, 34, "rFrame#1805", null,
            arrayOf("1204_01.png", "1204_02_d.png", "1204_03.png", "1204_04_d.png"))
        frames.add(frame7)

        val frame4 = Frame(1806, 34, "rFrame#1806", null,
            arrayOf(TaskStrings.image1205Name, "1205_02_d.png", "1205_03.png", "1205_04_d.png"))
        frames.add(frame4)

        val frame5 = Frame(1807, 34, "rFrame#1807", null,
            arrayOf("1206_01.png", "1206_02_d.png", "1206_03.png", "1206_04_d.png"))
        frames.add(frame5)

        val frame8 = Frame(1808, 34, "rFrame#1808", null,
            arrayOf("1207_01.png", "1207_02_d.png", "1207_03.png", "1207_04_d.png"))
        frames.add(frame8)

        val frame22 = Frame(1809, 34, "rFrame#1809", null,
            arrayOf("1208_01.png", "1208_02_d.png", "1208_03.png", "1208_04_d.png"))
        frames.add(frame22)

        val frame9 = Frame(1810, 34, "rFrame#1810", null,
            arrayOf("1209_1.png", "1209_2_d.png", "1209_3.png", "1209_4_d.png"))
        frames.add(frame9)

        val frame10 = Frame(1811, 34, "rFrame#1811", null,
            arrayOf("1210_01.jpg", "1210_02_d.jpg", "1210_03.jpg", "1210_04_d.jpg"))
        frames.add(frame10)

        val frame11 = Frame(1812, 34, "rFrame#1812", null,
            arrayOf("1211_01.png", "1211_02_d.png", "1211_03.png", "1211_04_d.png"))
        frames.add(frame11)

        val frame13 = Frame(1813, 34, "rFrame#1813", null,
            arrayOf("1212_01.png", "1212_02_d.png", "1212_03.png", "1212_04_d.png"))
        frames.add(frame13)

        val frame12 = Frame(1814, 34, "rFrame#1814", null,
            arrayOf("1213_01.png", "1213_02_d.png", "1213_03.png", "1213_04_d.png"))
        frames.add(frame12)

        val frame14 = Frame(1815, 34, "rFrame#1815", null,
            arrayOf("1214_01.png", "1214_02_d.png", "1214_03.png", "1214_04_d.png"))

        frames.add(frame14)

        // 1816 is the only entry here with eight images, with _d names at the third and seventh
        // positions.
        val frame15 = Frame(1816, 34, "rFrame#1816", null,
            arrayOf("1215_01.png", "1215_02.png", "1215_03_d.png", "1215_04.png", "1215_05.png",  "1215_06.png", "1215_07_d.png", "1215_08.png"),)
        frames += frame15

        val frame16 = Frame(1817, 34, "rFrame#1817", null,
            arrayOf("1216_01.png", "1216_02_d.png", "1216_03.png", "1216_04_d.png"),)
        frames += frame16

        return frames
    }
}
