/*
 * Builds the twelve frames of pack 295, with ids counted up from the first value of
 * FrameIdTable.range2920 and each name set to rFrame# plus id + 1. Every frame passes eight image
 * files except the eighth, which passes six. After construction some frames get type 16 or 20 or
 * explicit mirror flags, and all of them are appended in id order. Each call constructs fresh
 * Frame objects and shares no state with other packs.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame

object FramePack295 {

    @JvmStatic
    fun buildFrames(): List<Frame> {
        val result = mutableListOf<Frame>()
        val packId = 295
        // Reading [0] throws if range2920 is empty. The last frame uses startId + 11, so a start
        // of 300 makes the pack span ids 300 to 311 and names rFrame#301 to rFrame#312.
        val startId = FrameIdTable.range2920[0]

        run {
            val id = startId
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("01_01.png", "01_02.png", "01_03_d.png",
                    "01_04.png", "01_05.png", "01_06.png",
                    "01_07_d.png", "01_08.png"), true
            )
            f.setType(16)
            result += f
        }

        run {
            val id = startId + 1
            // The second, third, seventh, tenth and eleventh frames get no setter calls and are
            // added with constructor state only.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("02_01.png", "02_02.png", "02_03_d.png",
                    "02_04.png", "02_05.png", "02_06.png",
                    "02_07_d.png", "02_08.png"), true
            )
            result += f
        }

        result += Frame(startId + 2, packId, "rFrame#${startId + 3}", null,
            arrayOf("03_01.png", "03_02.png", "03_03_d.png",
                "03_04.png", "03_05.png", "03_06.png",
                "03_07_d.png", "03_08.png"), true)

        run {
            val id = startId + 3
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("04_01.png", "04_02.png", "04_03_d.png",
                    "04_04.png", "04_05.png", "04_06.png",
                    "04_07_d.png", "04_08.png"), true
            )
            // Type 16 goes to the first, fourth, fifth, sixth and ninth frames, each of which has
            // eight images with _d files in third and seventh position.
            f.setType(16)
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
            f.setType(16)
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
            // This is the only frame here with six images, listing 08_06_d before 08_05, and the
            // only one given type 20.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("08_01.png", "08_02.png", "08_03_d.png",
                    "08_04.png", "08_06_d.png", "08_05.png"), true
            )
            f.setType(20)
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
            f.setType(16)
            result += f
        }

        result += Frame(startId + 9, packId, "rFrame#${startId + 10}", null,
            arrayOf("10_01.png", "10_02.png", "10_03_d.png",
                "10_04.png", "10_05.png", "10_06.png",
                "10_07_d.png", "10_08.png"), true)
        result += Frame(startId + 10, packId, "rFrame#${startId + 11}", null,
            arrayOf("11_01.png", "11_02.png", "11_03_d.png",
                "11_04.png", "11_05.png", "11_06.png",
                "11_07_d.png", "11_08.png"), true)

        run {
            val id = startId + 11
            // The array puts 12_08 in the sixth slot and 12_06 in the eighth, and Frame gets them
            // in that written order.
            val f = Frame(
                id, packId, "rFrame#${id + 1}", null,
                arrayOf("12_01.png", "12_02.png", "12_03_d.png",
                    "12_04.png", "12_05.png", "12_08.png",
                    "12_07_d.png", "12_06.png"), true
            )
            // Both mirror flags are set to false explicitly, so this frame does not depend on
            // whatever the constructor sets for them.
            f.setMirrorVertical(false)
            f.setMirrorHorizontal(false)
            result += f
        }

        // The declared List type gives callers a read-only view, but the object returned is the
        // same mutable list built above.
        return result
    }
}
