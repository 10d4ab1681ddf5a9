/*
 * Builds the twenty-two frames of pack 159, each passing 159 as the second argument, with ids
 * assigned consecutively from the first entry of FrameIdTable.range2701. buildFrames reads that
 * start id once, then for each frame builds it with a file array and a trailing true, calls
 * setType on it and appends it, so list index k holds the frame whose id is firstId + k. The file
 * arrays come in two sizes: the six-entry ones get setType 20 or 21, and the eight-entry ones get
 * setType -1. Each call returns a new list of new frames.
 */
package app.frames

import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

object FramePack159Catalog {
    @JvmStatic
    fun buildFrames(): List<Frame> {
        // An id minus firstId gives the frame's list index. Inserting a frame in the middle would
        // shift the id, the name number and the index of every later frame together.
        val frames = mutableListOf<Frame>()
        // Ids run on from the pack's first id; each name carries the number one above its frame's id.
        val firstId = FrameIdTable.range2701[0]

        // If range2701 is empty, the index read above throws before any frame is built. The six
        // files here run 01_01, 01_02, 01_03_d, 01_04, 01_06_d, 01_05, and the array keeps that
        // written order, so index 4 holds 01_06_d.png and index 5 holds 01_05.png.
        val frame0 = Frame(
            firstId,
            159,
            "rFrame#${firstId + 1}",
            null,
            arrayOf(
                "01_01.png",
                "01_02.png",
                "01_03_d.png",
                "01_04.png",
                "01_06_d.png",
                "01_05.png"
            ),
            true
        )
        // setType runs after construction and before the add on the object the list keeps, so
        // callers see type 20. The first frame and the fourth frame (offset 3) are the only type
        // 20 entries in this pack.
        frame0.setType(20)
        frames.add(frame0)

        // Type 21 frames order their files as 01, 03, 02_d, 04, 05_d, 06, so 03 comes before 02
        // and the _d files sit at indexes 2 and 4. The frames at offsets 20 and 21 repeat this
        // exact layout.
        val frame1 = Frame(
            firstId + 1,
            159,
            "rFrame#${firstId + 2}",
            null,
            arrayOf(
                "02_01.png",
                "02_03.png",
                "02_02_d.png",
                "02_04.png",
                "02_05_d.png",
                "02_06.png"
            ),
            true
        )
        frame1.setType(21)
        frames.add(frame1)

        // First eight-image frame. Its _d files sit at indexes 2 and 6 (03_d and 07_d), a layout
        // shared by every eight-image frame in this pack, and each of those frames then gets
        // setType(-1).
        val frame2 = Frame(
            firstId + 2,
            159,
            "rFrame#${firstId + 3}",
            null,
            arrayOf(
                "03_01.png",
                "03_02.png",
                "03_03_d.png",
                "03_04.png",
                "03_05.png",
                "03_06.png",
                "03_07_d.png",
                "03_08.png"
            ),
            true
        )
        // -1 is passed as is. Nothing in this catalog treats it differently from the positive
        // types, so how it is read is up to Frame.
        frame2.setType(-1)
        frames.add(frame2)

        // The files here are 04_01, 04_02, 04_04, 04_05, 04_08 and 04_06, with no _d names, and
        // like the first frame this one gets type 20.
        val frame3 = Frame(
            firstId + 3,
            159,
            "rFrame#${firstId + 4}",
            null,
            arrayOf(
                "04_01.png",
                "04_02.png",
                "04_04.png",
                "04_05.png",
                "04_08.png",
                "04_06.png"
            ),
            true
        )
        frame3.setType(20)
        frames.add(frame3)

        // This is offset 4, so the id is firstId + 4 and the name number is firstId + 5. The file
        // prefix 05 is the offset plus one, as in every frame of this pack.
        val frame4 = Frame(
            firstId + 4,
            159,
            "rFrame#${firstId + 5}",
            null,
            arrayOf(
                "05_01.png",
                "05_02.png",
                "05_03_d.png",
                "05_04.png",
                "05_05.png",
                "05_06.png",
                "05_07_d.png",
                "05_08.png"
            ),
            true
        )
        frame4.setType(-1)
        frames.add(frame4)

        val frame5 = Frame(
            firstId + 5,
            159,
            "rFrame#${firstId + 6}",
            null,
            arrayOf(
                "06_01.png",
                "06_02.png",
                "06_03_d.png",
                "06_04.png",
                "06_05.png",
                "06_06.png",
                "06_07_d.png",
                "06_08.png"
            ),
            true
        )
        frame5.setType(-1)
        frames.add(frame5)

        // Offsets 4 through 19 share one shape apart from the two-digit file prefix. Copying one
        // to add a frame means changing the id offset, the name offset and all eight prefixes
        // together.
        val frame6 = Frame(
            firstId + 6,
            159,
            "rFrame#${firstId + 7}",
            null,
            arrayOf(
                "07_01.png",
                "07_02.png",
                "07_03_d.png",
                "07_04.png",
                "07_05.png",
                "07_06.png",
                "07_07_d.png",
                "07_08.png"
            ),
            true
        )
        frame6.setType(-1)
        frames.add(frame6)

        val frame7 = Frame(
            firstId + 7,
            159,
            "rFrame#${firstId + 8}",
            null,
            arrayOf(
                "08_01.png",
                "08_02.png",
                "08_03_d.png",
                "08_04.png",
                "08_05.png",
                "08_06.png",
                "08_07_d.png",
                "08_08.png"
            ),
            true
        )
        frame7.setType(-1)
        frames.add(frame7)

        val frame8 = Frame(
            firstId + 8,
            159,
            "rFrame#${firstId + 9}",
            null,
            arrayOf(
                "09_01.png",
                "09_02.png",
                "09_03_d.png",
                "09_04.png",
                "09_05.png",
                "09_06.png",
                "09_07_d.png",
                "09_08.png"
            ),
            true
        )
        frame8.setType(-1)
        frames.add(frame8)

        val frame9 = Frame(
            firstId + 9,
            159,
            "rFrame#${firstId + 10}",
            null,
            arrayOf(
                "10_01.png",
                "10_02.png",
                "10_03_d.png",
                "10_04.png",
                "10_05.png",
                "10_06.png",
                "10_07_d.png",
                "10_08.png"
            ),
            true
        )
        frame9.setType(-1)
        frames.add(frame9)

        val frame10 = Frame(
            firstId + 10,
            159,
            "rFrame#${firstId + 11}",
            null,
            arrayOf(
                "11_01.png",
                "11_02.png",
                "11_03_d.png",
                "11_04.png",
                "11_05.png",
                "11_06.png",
                "11_07_d.png",
                "11_08.png"
            ),
            true
        )
        frame10.setType(-1)
        frames.add(frame10)

        val frame11 = Frame(
            firstId + 11,
            159,
            "rFrame#${firstId + 12}",
            null,
            arrayOf(
                "12_01.png",
                "12_02.png",
                "12_03_d.png",
                "12_04.png",
                "12_05.png",
                "12_06.png",
                "12_07_d.png",
                "12_08.png"
            ),
            true
        )
        frame11.setType(-1)
        frames.add(frame11)

        val frame12 = Frame(
            firstId + 12,
            159,
            "rFrame#${firstId + 13}",
            null,
            arrayOf(
                "13_01.png",
                "13_02.png",
                "13_03_d.png",
                "13_04.png",
                "13_05.png",
                "13_06.png",
                "13_07_d.png",
                "13_08.png"
            ),
            true
        )
        frame12.setType(-1)
        frames.add(frame12)

        val frame13 = Frame(
            firstId + 13,
            159,
            "rFrame#${firstId + 14}",
            null,
            arrayOf(
                "14_01.png",
                "14_02.png",
                "14_03_d.png",
                "14_04.png",
                "14_05.png",
                "14_06.png",
                "14_07_d.png",
                "14_08.png"
            ),
            true
        )
        frame13.setType(-1)
        frames.add(frame13)

        val frame14 = Frame(
            firstId + 14,
            159,
            "rFrame#${firstId + 15}",
            null,
            arrayOf(
                "15_01.png",
                "15_02.png",
                "15_03_d.png",
                "15_04.png",
                "15_05.png",
                "15_06.png",
                "15_07_d.png",
                "15_08.png"
            ),
            true
        )
        frame14.setType(-1)
        frames.add(frame14)

        // Offset 15 follows the same rule: prefix 16, id firstId + 15, name number firstId + 16,
        // type -1.
        val frame15 = Frame(
            firstId + 15,
            159,
            "rFrame#${firstId + 16}",
            null,
            arrayOf(
                "16_01.png",
                "16_02.png",
                "16_03_d.png",
                "16_04.png",
                "16_05.png",
                "16_06.png",
                "16_07_d.png",
                "16_08.png"
            ),
            true
        )
        frame15.setType(-1)
        frames.add(frame15)

        val frame16 = Frame(
            firstId + 16,
            159,
            "rFrame#${firstId + 17}",
            null,
            arrayOf(
                "17_01.png",
                "17_02.png",
                "17_03_d.png",
                "17_04.png",
                "17_05.png",
                "17_06.png",
                "17_07_d.png",
                "17_08.png"
            ),
            true
        )
        frame16.setType(-1)
        frames.add(frame16)

        val frame17 = Frame(
            firstId + 17,
            159,
            "rFrame#${firstId + 18}",
            null,
            arrayOf(
                "18_01.png",
                "18_02.png",
                "18_03_d.png",
                "18_04.png",
                "18_05.png",
                "18_06.png",
                "18_07_d.png",
                "18_08.png"
            ),
            true
        )
        frame17.setType(-1)
        frames.add(frame17)

        val frame18 = Frame(
            firstId + 18,
            159,
            "rFrame#${firstId + 19}",
            null,
            arrayOf(
                "19_01.png",
                "19_02.png",
                "19_03_d.png",
                "19_04.png",
                "19_05.png",
                "19_06.png",
                "19_07_d.png",
                "19_08.png"
            ),
            true
        )
        frame18.setType(-1)
        frames.add(frame18)

        // Last frame of the eight-image run, at offset 19 with files prefixed 20.
        val frame19 = Frame(
            firstId + 19,
            159,
            "rFrame#${firstId + 20}",
            null,
            arrayOf(
                "20_01.png",
                "20_02.png",
                "20_03_d.png",
                "20_04.png",
                "20_05.png",
                "20_06.png",
                "20_07_d.png",
                "20_08.png"
            ),
            true
        )
        frame19.setType(-1)
        frames.add(frame19)

        // The last two frames, at offsets 20 and 21, return to the six-image type 21 layout used
        // by offset 1.
        val frame20 = Frame(
            firstId + 20,
            159,
            "rFrame#${firstId + 21}",
            null,
            arrayOf(
                "21_01.png",
                "21_03.png",
                "21_02_d.png",
                "21_04.png",
                "21_05_d.png",
                "21_06.png"
            ),
            true
        )
        // Offsets 1, 20 and 21 are the only type 21 entries in this pack.
        frame20.setType(21)
        frames.add(frame20)

        val frame21 = Frame(
            firstId + 21,
            159,
            "rFrame#${firstId + 22}",
            null,
            arrayOf(
                "22_01.png",
                "22_03.png",
                "22_02_d.png",
                "22_04.png",
                "22_05_d.png",
                "22_06.png"
            ),
            true
        )
        frame21.setType(21)
        frames.add(frame21)

        // Returns 22 frames with ids firstId through firstId + 21. The largest name number is
        // firstId + 22.
        return frames
    }
}
