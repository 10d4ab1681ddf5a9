/*
 * Builds the nine frames of pack 310, all with six images, with ids counted from the first value
 * of FrameIdTable.range2941 and names equal to rFrame# plus id + 1. Every frame receives a type
 * after construction, 21 for six of them and 22 for three, before being appended in id order. Each
 * call constructs fresh Frame objects.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame

object FramePack310 {

    @JvmStatic
    fun buildFrames(): List<Frame> {
        val result = mutableListOf<Frame>()
        val packId = 310
        // This throws if range2941 is empty. A start of 50 yields ids 50 to 58 and names rFrame#51
        // to rFrame#59.
        val startId = FrameIdTable.range2941[0]

        run {
            val id = startId
            // The type 21 frames list their images in numeric order, with the _d files in third
            // and fifth position.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("01_01.png", "01_02.png", "01_03_d.png",
                    "01_04.png", "01_05_d.png", "01_06.png"), true
            )
            f.setType(21)
            result += f
        }

        run {
            val id = startId + 1
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("02_01.png", "02_02.png", "02_03_d.png",
                    "02_04.png", "02_05_d.png", "02_06.png"), true
            )
            f.setType(21)
            // Only this frame also clears horizontal mirroring, while the rest keep mirror flags
            // as constructed.
            f.setMirrorHorizontal(false)
            result += f
        }

        run {
            val id = startId + 2
            // The type 22 frames (this one and the last two) list 03 before 02_d and 06_d before
            // 05, and Frame receives the array in that written order.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("03_01.png", "03_03.png", "03_02_d.png",
                    "03_04.png", "03_06_d.png", "03_05.png"), true
            )
            f.setType(22)
            result += f
        }

        run {
            val id = startId + 3
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("04_01.png", "04_02.png", "04_03_d.png",
                    "04_04.png", "04_05_d.png", "04_06.png"), true
            )
            f.setType(21)
            result += f
        }

        run {
            val id = startId + 4
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("05_01.png", "05_02.png", "05_03_d.png",
                    "05_04.png", "05_05_d.png", "05_06.png"), true
            )
            f.setType(21)
            result += f
        }

        run {
            val id = startId + 5
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("06_01.png", "06_02.png", "06_03_d.png",
                    "06_04.png", "06_05_d.png", "06_06.png"), true
            )
            f.setType(21)
            result += f
        }

        run {
            val id = startId + 6
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("07_01.png", "07_02.png", "07_03_d.png",
                    "07_04.png", "07_05_d.png", "07_06.png"), true
            )
            f.setType(21)
            result += f
        }

        run {
            val id = startId + 7
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("08_01.png", "08_03.png", "08_02_d.png",
                    "08_04.png", "08_06_d.png", "08_05.png"), true
            )
            f.setType(22)
            result += f
        }

        run {
            val id = startId + 8
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("09_01.png", "09_03.png", "09_02_d.png",
                    "09_04.png", "09_06_d.png", "09_05.png"), true
            )
            f.setType(22)
            result += f
        }

        return result
    }
}
