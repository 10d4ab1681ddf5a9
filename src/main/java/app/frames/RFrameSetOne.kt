/*
 * Builds fifteen Frame objects, each from a ten-entry array of part names, with ids taken in
 * sequence from FrameIdTable.range2301[0]. One counter drives both the id and the name. It is
 * bumped before each name is built, and the id passed to Frame is the counter minus one, so the
 * first frame gets exactly range2301[0] and each later frame one more. Every frame here also gets
 * the second argument 53, a null fourth argument, a true flag and type 7, so only the id, name and
 * part names tell them apart.
 */
package app.frames

import app.rtb.constants.MessageStrings
import app.constants2.StringKeys
import com.google.android.material.chip.OD.TleliUhig
import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

object RFrameSetOne {

    @JvmStatic
    fun createFrames(): List<Frame> {
        val framesList = mutableListOf<Frame>()

        // With a start of 100, the first pass makes index 101, giving name rFrame#101 and id 100,
        // and the fifteenth pass gives rFrame#115 with id 114.
        var index = FrameIdTable.range2301[0]
        var name: String

        var frame: Frame
        // The declared type makes each arrayOf below build an Array<String?>; Kotlin arrays are
        // invariant, so an inferred Array<String> could not be assigned here.
        var contourPartNames: Array<String?>

        // Each frame's name carries the number one above its own id
        name = "rFrame#" + ++index
        // Slots hold parts 01 to 05, then 10, 09 and 08 in falling order, then the .png parts 06
        // and 07; every frame in this set repeats that slot order under its own prefix.
        contourPartNames = arrayOf("01_01.jpg", "01_02.jpg", "01_03.jpg", "01_04.jpg", "01_05.jpg",
            "01_10.jpg", "01_09.jpg", "01_08.jpg", "01_06.png", "01_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        // Reassigning frame and contourPartNames on the next pass leaves this object and its array
        // untouched, since the list keeps its own reference.
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("02_01.jpg", "02_02.jpg", "02_03.jpg", "02_04.jpg", "02_05.jpg",
            "02_10.jpg", "02_09.jpg", "02_08.jpg", "02_06.png", "02_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("03_01.jpg", "03_02.jpg", "03_03.jpg", "03_04.jpg", "03_05.jpg",
            "03_10.jpg", "03_09.jpg", "03_08.jpg", "03_06.png", "03_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The fourth entry comes from StringKeys rather than a literal, but it still fills the
        // fourth slot of the shared layout.
        contourPartNames = arrayOf("04_01.jpg", "04_02.jpg", "04_03.jpg", StringKeys.imageFileName, "04_05.jpg",
            "04_10.jpg", "04_09.jpg", "04_08.jpg", "04_06.png", "04_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("05_01.jpg", "05_02.jpg", "05_03.jpg", "05_04.jpg", "05_05.jpg",
            "05_10.jpg", "05_09.jpg", "05_08.jpg", "05_06.png", "05_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("06_01.jpg", "06_02.jpg", "06_03.jpg", "06_04.jpg", "06_05.jpg",
            "06_10.jpg", "06_09.jpg", "06_08.jpg", "06_06.png", "06_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("07_01.jpg", "07_02.jpg", "07_03.jpg", "07_04.jpg", "07_05.jpg",
            "07_10.jpg", "07_09.jpg", "07_08.jpg", "07_06.png", "07_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The second entry comes from TleliUhig.qGCupzLdZppwTW rather than a literal and keeps the
        // second slot.
        contourPartNames = arrayOf("08_01.jpg", TleliUhig.qGCupzLdZppwTW, "08_03.jpg", "08_04.jpg", "08_05.jpg",
            "08_10.jpg", "08_09.jpg", "08_08.jpg", "08_06.png", "08_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("09_01.jpg", "09_02.jpg", "09_03.jpg", "09_04.jpg", "09_05.jpg",
            "09_10.jpg", "09_09.jpg", "09_08.jpg", "09_06.png", "09_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("10_01.jpg", "10_02.jpg", "10_03.jpg", "10_04.jpg", "10_05.jpg",
            "10_10.jpg", "10_09.jpg", "10_08.jpg", "10_06.png", "10_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("11_01.jpg", "11_02.jpg", "11_03.jpg", "11_04.jpg", "11_05.jpg",
            "11_10.jpg", "11_09.jpg", "11_08.jpg", "11_06.png", "11_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The eighth entry comes from MessageStrings rather than a literal and keeps the eighth slot.
        contourPartNames = arrayOf("12_01.jpg", "12_02.jpg", "12_03.jpg", "12_04.jpg", "12_05.jpg",
            "12_10.jpg", "12_09.jpg", MessageStrings.imageFileName12, "12_06.png", "12_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("13_01.jpg", "13_02.jpg", "13_03.jpg", "13_04.jpg", "13_05.jpg",
            "13_10.jpg", "13_09.jpg", "13_08.jpg", "13_06.png", "13_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("14_01.jpg", "14_02.jpg", "14_03.jpg", "14_04.jpg", "14_05.jpg",
            "14_10.jpg", "14_09.jpg", "14_08.jpg", "14_06.png", "14_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        // The two-digit prefix matches each frame's position counting from one, so this fifteenth
        // frame gets id range2301[0] + 14.
        name = "rFrame#" + ++index
        contourPartNames = arrayOf("15_01.jpg", "15_02.jpg", "15_03.jpg", "15_04.jpg", "15_05.jpg",
            "15_10.jpg", "15_09.jpg", "15_08.jpg", "15_06.png", "15_07.png")
        frame = Frame(
            index - 1, 53, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        // The mutable list goes out through the read-only List type in creation order, so position
        // i holds the frame with id range2301[0] + i.
        return framesList
    }
}
