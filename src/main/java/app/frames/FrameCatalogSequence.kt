/*
 * Builds a new mutable list of sixteen Frame objects with ids counted up from the first entry of
 * FrameIdTable.range2101. Each passes true after its image array and gets a type through setType
 * inside apply before += appends it. The second argument is 0 for the first five entries and 42
 * for the other eleven. Labels carry id + 1, and image prefixes skip 03, so from offset + 2 onward
 * the prefix is two above the position. No state is kept, so each call returns new objects.
 */
package app.frames

import com.appnexus.opensdk.tasksmanager.literals.TaskStrings
import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame
import strings.pool.StringPool

/**
 * These frames take their ids from FrameIdTable.range2101 rather than from fixed literals.
 */
object FrameCatalogSequence {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {

        val result = mutableListOf<Frame>()

        // range2101 must hold at least one entry, or indexing [0] throws. The 16 frames occupy
        // ids offset through offset + 15.
        val offset = FrameIdTable.range2101[0]

        // Worked case: if range2101[0] were 50, this frame would have id 50 and label rFrame#51,
        // and the last one id 65 and label rFrame#66. The array order is kept as written, so
        // 01_10.png comes before 01_09.png.
        result += Frame(offset, 0, "rFrame#${offset+1}", null,
            arrayOf("01_01.jpg", "01_02.jpg", "01_03_d.jpg", "01_04.jpg", "01_05.jpg", "01_06.jpg",
                "01_07_d.jpg", "01_08.jpg", "01_10.png", "01_09.png"), true).apply { setType(9) }

        // The fourth name is taken from TaskStrings.image0602Name when this line runs rather than
        // written as a literal, unlike the other eight.
        result += Frame(offset + 1, 0, "rFrame#${offset+2}", null,
            arrayOf("02_01.jpg", "02_02.jpg", "02_03_d.jpg", TaskStrings.image0602Name, "02_05.jpg", "02_06.jpg",
                "02_07_d.jpg", "02_08.jpg", "02_09.png"), true).apply { setType(9) }

        // Here the second name comes from StringPool.textureName, and the prefix jumps from 02_ to
        // 04_.
        result += Frame(offset + 2, 0, "rFrame#${offset+3}", null,
            arrayOf("04_01.jpg", StringPool.textureName, "04_03_d.jpg", "04_04.jpg", "04_05.jpg", "04_06.jpg",
                "04_07_d.jpg", "04_08.jpg", "04_10.png", "04_09.png"), true).apply { setType(9) }

        result += Frame(offset + 3, 0, "rFrame#${offset+4}", null,
            arrayOf("05_01.jpg", "05_02.jpg", "05_03_d.jpg", "05_04.jpg", "05_05.jpg", "05_06.jpg",
                "05_07_d.jpg", "05_08.jpg", "05_09.png"), true).apply { setType(9) }

        // Eleven-image sets do not share one type: this one and position 6 get 10, while position
        // 8 gets 8. Each type is written out per entry rather than derived from the image count.
        result += Frame(offset + 4, 0, "rFrame#${offset+5}", null,
            arrayOf("06_01.jpg", "06_02.jpg", "06_03_d.jpg", "06_04.jpg", "06_05.jpg", "06_06.jpg",
                "06_07_d.jpg", "06_08.jpg", "06_09.png", "06_10.png", "06_11.png"), true).apply { setType(10) }

        // This is the first frame whose second argument is 42, a value that holds through offset +
        // 15.
        result += Frame(offset + 5, 42, "rFrame#${offset+6}", null,
            arrayOf("07_01.jpg", "07_02.jpg", "07_03_d.jpg", "07_04.jpg", "07_05.jpg", "07_06.jpg",
                "07_07_d.jpg", "07_08.jpg", "07_10.png", "07_09.png"), true).apply { setType(9) }

        result += Frame(offset + 6, 42, "rFrame#${offset+7}", null,
            arrayOf("08_01.jpg", "08_02.jpg", "08_03_d.jpg", "08_04.jpg", "08_05.jpg", "08_06.jpg",
                "08_07_d.jpg", "08_08.jpg", "08_09.png", "08_10.png", "08_11.png"), true).apply { setType(10) }

        result += Frame(offset + 7, 42, "rFrame#${offset+8}", null,
            arrayOf("09_01.jpg", "09_02.jpg", "09_03_d.jpg", "09_04.jpg", "09_05.jpg", "09_06.jpg",
                "09_07_d.jpg", "09_08.jpg", "09_09.png"), true).apply { setType(6) }

        result += Frame(offset + 8, 42, "rFrame#${offset+9}", null,
            arrayOf("10_01.jpg", "10_02.jpg", "10_03_d.jpg", "10_04.jpg", "10_05.jpg", "10_06.jpg",
                "10_07_d.jpg", "10_08.jpg", "10_09.png", "10_10.png", "10_11.png"), true).apply { setType(8) }

        result += Frame(offset + 9, 42, "rFrame#${offset+10}", null,
            arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg", "11_05.jpg", "11_06.jpg",
                "11_07_d.jpg", "11_08.jpg", "11_10.png", "11_09.png"), true).apply { setType(4) }

        result += Frame(offset + 10, 42, "rFrame#${offset+11}", null,
            arrayOf("12_01.jpg", "12_02.jpg", "12_03_d.jpg", "12_04.jpg", "12_05.jpg", "12_06.jpg",
                "12_07_d.jpg", "12_08.jpg", "12_09.png"), true).apply { setType(6) }

        result += Frame(offset + 11, 42, "rFrame#${offset+12}", null,
            arrayOf("13_01.jpg", "13_02.jpg", "13_03_d.jpg", "13_04.jpg", "13_05.jpg", "13_06.jpg",
                "13_07_d.jpg", "13_08.jpg", "13_09.png", "13_10.png"), true).apply { setType(10) }

        result += Frame(offset + 12, 42, "rFrame#${offset+13}", null,
            arrayOf("14_01.jpg", "14_02.jpg", "14_03_d.jpg", "14_04.jpg", "14_05.jpg", "14_06.jpg",
                "14_07_d.jpg", "14_08.jpg", "14_10.png", "14_09.png"), true).apply { setType(9) }

        result += Frame(offset + 13, 42, "rFrame#${offset+14}", null,
            arrayOf("15_01.jpg", "15_02.jpg", "15_03_d.jpg", "15_04.jpg", "15_05.jpg", "15_06.jpg",
                "15_07_d.jpg", "15_08.jpg", "15_09.png"), true).apply { setType(6) }

        result += Frame(offset + 14, 42, "rFrame#${offset+15}", null,
            arrayOf("16_01.jpg", "16_02.jpg", "16_03_d.jpg", "16_04.jpg", "16_05.jpg", "16_06.jpg",
                "16_07_d.jpg", "16_08.jpg", "16_09.png"), true).apply { setType(4) }

        result += Frame(offset + 15, 42, "rFrame#${offset+16}", null,
            arrayOf("17_01.jpg", "17_02.jpg", "17_03_d.jpg", "17_04.jpg", "17_05.jpg", "17_06.jpg",
                "17_07_d.jpg", "17_08.jpg", "17_09.png"), true).apply { setType(9) }

        // The caller receives this list directly and may modify it without affecting later calls.
        return result

    }
}
