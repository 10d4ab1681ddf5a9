/*
 * Builds the nine frames of pack 292 and returns them as a list, assigning consecutive ids from
 * the first value of FrameIdTable.range2911 and naming each frame rFrame# followed by its id plus
 * one. Each block constructs one Frame from its image file array and may then set its type,
 * scalability or vertical mirroring before appending it, so list order matches id order. No state
 * is kept between calls, and each call constructs new Frame objects.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame

object FramePack292 {

    @JvmStatic
    fun buildFrames(): List<Frame> {
        val result = mutableListOf<Frame>()
        val packId = 292
        // Indexing [0] throws if range2911 is empty. Only this first value is read, and the other
        // eight ids come from adding offsets 1 to 8, so a start of 100 gives ids 100 to 108.
        val startId = FrameIdTable.range2911[0]

        run {
            val id = startId
            // The name is computed as id + 1, so with a start of 100 this frame is named
            // rFrame#101.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("01_01.png", "01_02.png", "01_03_d.png", "01_04.png",
                    "01_05.png", "01_06.png", "01_07_d.png", "01_08.png"), true
            )
            f.setType(16)
            f.setScalable(false)
            result += f
        }

        run {
            val id = startId + 1
            // The array is passed in written order, which is not numeric order here: 02_03 comes
            // before 02_02_d, and 02_06_d before 02_05. Reordering it changes which file Frame
            // receives at each position.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("02_01.png", "02_03.png", "02_02_d.png",
                    "02_04.png", "02_06_d.png", "02_05.png"), true
            )
            f.setType(20)
            f.setScalable(false)
            result += f
        }

        run {
            // This frame has no type or scalable call, only vertical mirroring, and it passes just
            // two images: a left one and a right one.
            val f = Frame(
                startId + 2, packId, "rFrame#${startId + 3}", null,
                arrayOf("03_01_left.png", "03_02_right.png"), true
            )
            f.setMirrorVertical(true)
            result += f
        }

        run {
            val id = startId + 3
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("04_01.png", "04_02.png", "04_03_d.png",
                    "04_04.png", "04_05_d.png", "04_06.png"), true
            )
            f.setType(2)
            result += f
        }

        // The two frames added directly get no setter calls, so they keep whatever state the
        // constructor gives them.
        result += Frame(startId + 4, packId, "rFrame#${startId + 5}", null,
            arrayOf("05_01_left.png", "05_02_right.png"), true)
        result += Frame(startId + 5, packId, "rFrame#${startId + 6}", null,
            arrayOf("06_01.png", "06_02.png", "06_03_d.png",
                "06_04.png", "06_05.png", "06_06.png",
                "06_07_d.png", "06_08.png"), true)

        run {
            val id = startId + 6
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("07_01.png", "07_03.png", "07_02_d.png",
                    "07_04.png", "07_06_d.png", "07_05.png"), true
            )
            f.setType(22)
            result += f
        }

        run {
            val id = startId + 7
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("08_01.png", "08_03.png", "08_02_d.png",
                    "08_04.png", "08_06_d.png", "08_05.png"), true
            )
            // Type 20 is shared with the second frame, and type 16 with the first and last frames.
            // Only those type 16 frames and the second frame also call setScalable(false).
            f.setType(20)
            result += f
        }

        run {
            val id = startId + 8
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("09_01.png", "09_02.png", "09_03_d.png", "09_04.png",
                    "09_05.png", "09_06.png", "09_07_d.png", "09_08.png"), true
            )
            f.setType(16)
            f.setScalable(false)
            result += f
        }

        return result
    }
}
