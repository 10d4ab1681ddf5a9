/*
 * Builds the nine frames of pack 302 with consecutive ids from the first value of
 * FrameIdTable.range2932, naming each one rFrame# plus id + 1. Each run block creates one Frame,
 * optionally sets its type and clears mirror flags, then appends it, so list order is id order.
 * Eight of the frames carry eight images, and the eighth frame carries six.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame

object FramePack302 {

    @JvmStatic
    fun buildFrames(): List<Frame> {
        val result = mutableListOf<Frame>()
        val packId = 302
        // This throws if range2932 is empty. A start of 400 gives ids 400 to 408 and names
        // rFrame#401 to rFrame#409.
        val startId = FrameIdTable.range2932[0]

        run {
            val id = startId
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("01_01.png", "01_02.png", "01_03_d.png",
                    "01_04.png", "01_05.png", "01_06.png",
                    "01_07_d.png", "01_08.png"), true
            )
            // Type 16 goes only to the first, third and fifth frames. The second, fourth, seventh
            // and ninth frames are added without any setter.
            f.setType(16)
            result += f
        }

        run {
            val id = startId + 1
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("02_01.png", "02_02.png", "02_03_d.png",
                    "02_04.png", "02_05.png", "02_06.png",
                    "02_07_d.png", "02_08.png"), true
            )
            result += f
        }

        run {
            val id = startId + 2
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("03_01.png", "03_02.png", "03_03_d.png",
                    "03_04.png", "03_05.png", "03_06.png",
                    "03_07_d.png", "03_08.png"), true
            )
            f.setType(16)
            result += f
        }

        run {
            val id = startId + 3
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("04_01.png", "04_02.png", "04_03_d.png",
                    "04_04.png", "04_05.png", "04_06.png",
                    "04_07_d.png", "04_08.png"), true
            )
            result += f
        }

        run {
            val id = startId + 4
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("05_01.png", "05_02.png", "05_03_d.png",
                    "05_04.png", "05_05.png", "05_06.png",
                    "05_07_d.png", "05_08.png"), true
            )
            f.setType(16)
            // Horizontal mirroring is forced off here and on the sixth and eighth frames, so these
            // three do not rely on the constructor's value for it.
            f.setMirrorHorizontal(false)
            result += f
        }

        run {
            val id = startId + 5
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("06_01.png", "06_02.png", "06_03_d.png",
                    "06_04.png", "06_05.png", "06_06.png",
                    "06_07_d.png", "06_08.png"), true
            )
            f.setMirrorHorizontal(false)
            result += f
        }

        run {
            val id = startId + 6
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("07_01.png", "07_02.png", "07_03_d.png",
                    "07_04.png", "07_05.png", "07_06.png",
                    "07_07_d.png", "07_08.png"), true
            )
            result += f
        }

        run {
            val id = startId + 7
            // The six images are passed as 08_01, 08_03, 08_02_d, 08_04, 08_05_d and 08_06. Only
            // 03 and 02_d are out of numeric order, and Frame receives them as written.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("08_01.png", "08_03.png", "08_02_d.png",
                    "08_04.png", "08_05_d.png", "08_06.png"), true
            )
            f.setType(21)
            f.setMirrorHorizontal(false)
            // Both mirror flags are cleared here. This is the only frame in the pack that sets
            // vertical mirroring, and the only one with type 21.
            f.setMirrorVertical(false)
            result += f
        }

        run {
            val id = startId + 8
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("09_01.png", "09_02.png", "09_03_d.png",
                    "09_04.png", "09_05.png", "09_06.png",
                    "09_07_d.png", "09_08.png"), true
            )
            result += f
        }

        return result
    }
}
