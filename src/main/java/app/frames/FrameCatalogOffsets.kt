/*
 * Builds a new mutable list of eleven Frame objects whose ids are computed from the first entry of
 * FrameIdTable.range2201 instead of literals, and each call passes true after its image array.
 * Most entries then call setType inside apply, which returns the same frame, so the type is set
 * before += appends it. The second argument is 0 for the first three frames and 52 for the rest.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame

/**
 * These frames take their ids from FrameIdTable.range2201: 11 consecutive ids, from offset through
 * offset + 10.
 */
object FrameCatalogOffsets {
    @JvmStatic
    fun createFrames(): MutableList<Frame> {
        val result = mutableListOf<Frame>()

        // range2201 must hold at least one entry, or indexing [0] throws.
        val offset = FrameIdTable.range2201[0]

        // The label number is one above the id. If range2201[0] were 100, this frame would get id
        // 100 and label rFrame#101, and the last would get id 110 and label rFrame#111. Arrays
        // keep their written order, so 01_12.png precedes 01_11.png.
        result += Frame(offset, 0, "rFrame#${offset+1}", null,
            arrayOf("01_01.jpg", "01_02.jpg", "01_03_d.jpg", "01_04.jpg", "01_05.jpg", "01_06.jpg",
                "01_07_d.jpg", "01_08.jpg", "01_09.png", "01_10.png", "01_12.png", "01_11.png"), true).apply { setType(15) }

        result += Frame(offset + 1, 0, "rFrame#${offset+2}", null,
            arrayOf("02_01.jpg", "02_02.jpg", "02_03_d.jpg", "02_04.jpg", "02_05.jpg", "02_06.jpg",
                "02_07_d.jpg", "02_08.jpg", "02_09.png", "02_10.png"), true).apply { setType(7) }

        result += Frame(offset + 2, 0, "rFrame#${offset+3}", null,
            arrayOf("03_01.jpg", "03_02.jpg", "03_03_d.jpg", "03_04.jpg", "03_05.jpg", "03_06.jpg",
                "03_07_d.jpg", "03_08.jpg", "03_10.png", "03_09.png"), true).apply { setType(13) }

        // This is the first frame with second argument 52; its set has nine images and type 4.
        result += Frame(offset + 3, 52, "rFrame#${offset+4}", null,
            arrayOf("04_01.jpg", "04_02.jpg", "04_03_d.jpg", "04_04.jpg", "04_05.jpg", "04_06.jpg",
                "04_07_d.jpg", "04_08.jpg", "04_09.png"), true).apply { setType(4) }

        result += Frame(offset + 4, 52, "rFrame#${offset+5}", null,
            arrayOf("05_01.jpg", "05_02.jpg", "05_03_d.jpg", "05_04.jpg", "05_05.jpg", "05_06.jpg",
                "05_07_d.jpg", "05_08.jpg", "05_10.png", "05_09.png"), true).apply { setType(13) }

        result += Frame(offset + 5, 52, "rFrame#${offset+6}", null,
            arrayOf("06_01.jpg", "06_02.jpg", "06_03_d.jpg", "06_04.jpg", "06_05.jpg", "06_06.jpg",
                "06_07_d.jpg", "06_08.jpg", "06_10.png", "06_09.png"), true).apply { setType(13) }

        result += Frame(offset + 6, 52, "rFrame#${offset+7}", null,
            arrayOf("07_01.jpg", "07_02.jpg", "07_03_d.jpg", "07_04.jpg", "07_05.jpg", "07_06.jpg",
                "07_07_d.jpg", "07_08.jpg", "07_10.png", "07_09.png"), true).apply { setType(9) }

        // Image prefixes skip 08, 10 and 13, so positions and prefixes drift apart (offset + 7
        // uses 09_). This all-png set gets no setType call.
        result += Frame(offset + 7, 52, "rFrame#${offset+8}", null,
            arrayOf("09_01.png", "09_02.png", "09_03_d.png", "09_04.png", "09_05.png", "09_06.png",
                "09_07_d.png", "09_08.png"), true)

        result += Frame(offset + 8, 52, "rFrame#${offset+9}", null,
            arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg", "11_05.jpg", "11_06.jpg",
                "11_07_d.jpg", "11_08.jpg", "11_09.png", "11_10.png", "11_11.png"), true).apply { setType(8) }

        // Passes 16 as a constructor argument instead of calling setType.
        result += Frame(offset + 9, 52, "rFrame#${offset+10}", null,
            arrayOf("12_01.png", "12_02.png", "12_03_d.png", "12_04.png", "12_05.png", "12_06.png",
                "12_07_d.png", "12_08.png"), true, 16)

        // The prefix 14_ here is four above the position index 10, after the skips at 08, 10 and
        // 13.
        result += Frame(offset + 10, 52, "rFrame#${offset+11}", null,
            arrayOf("14_01.jpg", "14_02.jpg", "14_03_d.jpg", "14_04.jpg", "14_05.jpg", "14_06.jpg",
                "14_07_d.jpg", "14_08.jpg", "14_09.png"), true).apply { setType(6) }

        // A fresh list is returned on each call, and nothing is cached, so changes by the caller
        // do not reach later calls.
        return result

    }
}
