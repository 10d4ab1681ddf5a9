/*
 * Builds the ten frames of pack 223 from the first entry of FrameIdTable.range2901, giving them
 * consecutive ids. Each frame passes 223 and a trailing true. Frames are appended in offset order,
 * so list index k holds id firstId + k and files prefixed k + 1. Nine of them use the eight-image
 * layout with _d files at indexes 2 and 6. Offset 5 is the single six-image frame and gets
 * setType(22), while offsets 1 and 7 get setType(16).
 */
package app.frames

import com.ixlevia.telmelix.data.Frame
import com.ixlevia.videoeffects.data.db.YeGD.KdanPdtTM
import app.effects.FrameIdTable

object FramePack223Catalog {
    @JvmStatic
    fun buildFrames(): List<Frame> {
        val frames = mutableListOf<Frame>()
        // Ids run on from the pack's first id; each name carries the number one above its frame's id.
        val firstId = FrameIdTable.range2901[0]

        val frame0 = Frame(
            firstId,
            223,
            "rFrame#${firstId + 1}",
            null,
            arrayOf(
                "01_01.jpg",
                "01_02.jpg",
                "01_03_d.jpg",
                "01_04.jpg",
                "01_05.jpg",
                "01_06.jpg",
                "01_07_d.jpg",
                "01_08.jpg"
            ),
            true
        )
        frames.add(frame0)

        // The file layout here matches offset 2's exactly, so among the arguments this code
        // passes, only the setType(16) call sets the two frames apart.
        val frame1 = Frame(
            firstId + 1,
            223,
            "rFrame#${firstId + 2}",
            null,
            arrayOf(
                "02_01.png",
                "02_02.png",
                "02_03_d.png",
                "02_04.png",
                "02_05.png",
                "02_06.png",
                "02_07_d.png",
                "02_08.png"
            ),
            true
        )
        frame1.setType(16)
        frames.add(frame1)

        val frame2 = Frame(
            firstId + 2,
            223,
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
        frames.add(frame2)

        // Index 1 is the constant KdanPdtTM.ygmllaZFfmm rather than a literal, and the other
        // entries are .jpg names.
        val frame3 = Frame(
            firstId + 3,
            223,
            "rFrame#${firstId + 4}",
            null,
            arrayOf(
                "04_01.jpg",
                KdanPdtTM.ygmllaZFfmm,
                "04_03_d.jpg",
                "04_04.jpg",
                "04_05.jpg",
                "04_06.jpg",
                "04_07_d.jpg",
                "04_08.jpg"
            ),
            true
        )
        frames.add(frame3)

        val frame4 = Frame(
            firstId + 4,
            223,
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
        frames.add(frame4)

        // Six-image layout of 01, 03, 02_d, 04, 06_d, 05. It combines the 03-before-02 order of
        // the type 21 frames with the 06_d-before-05 ending of the type 20 frames, and it gets
        // type 22.
        val frame5 = Frame(
            firstId + 5,
            223,
            "rFrame#${firstId + 6}",
            null,
            arrayOf(
                "06_01.jpg",
                "06_03.jpg",
                "06_02_d.jpg",
                "06_04.jpg",
                "06_06_d.jpg",
                "06_05.jpg"
            ),
            true
        )
        frame5.setType(22)
        frames.add(frame5)

        val frame6 = Frame(
            firstId + 6,
            223,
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
        frames.add(frame6)

        // The second type 16 frame, with the same .png layout as offsets 1 and 2.
        val frame7 = Frame(
            firstId + 7,
            223,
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
        frame7.setType(16)
        frames.add(frame7)

        val frame8 = Frame(
            firstId + 8,
            223,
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
        frames.add(frame8)

        // Last frame, at offset 9 with files prefixed 10, and no setType call.
        val frame9 = Frame(
            firstId + 9,
            223,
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
        frames.add(frame9)

        // Returns ten frames with ids firstId through firstId + 9. An empty range2901 throws at
        // the first-id read, before this line is reached.
        return frames
    }
}
