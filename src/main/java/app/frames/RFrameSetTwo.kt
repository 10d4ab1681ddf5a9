/*
 * Builds fifteen Frame objects that all share one ten-entry layout of part names, with ids taken
 * in order from FrameIdTable.range2401[0]. A single counter is bumped before each name and the id
 * is that counter minus one, so each frame's id sits one below the number in its name. All frames
 * get type 7, a null fourth argument and a true flag. Only the second argument splits the set: it
 * is 0 for the first four frames and 56 for the other eleven.
 */
package app.frames

import com.appnexus.opensdk.tasksmanager.literals.TaskStrings
import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

object RFrameSetTwo {

    @JvmStatic
    fun createFrames(): List<Frame> {
        val framesList = mutableListOf<Frame>()

        // The counter scheme matches the other r sets: it is bumped before each name, so ids start
        // at range2401[0] and rise by one. With a start of 200, the ids run from 200 to 214.
        var index = FrameIdTable.range2401[0]
        var name: String

        var frame: Frame
        // Typed Array<String?> so that arrayOf below builds arrays with nullable elements, which
        // array invariance requires for the assignment.
        var contourPartNames: Array<String?>

        // Each frame's name carries the number one above its own id
        name = "rFrame#" + ++index
        // Layout: parts 01 to 08 as .jpg, with 03 and 07 carrying a _d suffix, then 09 and 10 as
        // .png, all in numeric order, unlike the reordered slots in RFrameSetOne.
        contourPartNames = arrayOf("01_01.jpg", "01_02.jpg", "01_03_d.jpg", "01_04.jpg", "01_05.jpg",
            "01_06.jpg", "01_07_d.jpg", "01_08.jpg", "01_09.png", "01_10.png")
        // The second argument is 0 for this frame and the next three.
        frame = Frame(
            index - 1, 0, name, null, contourPartNames, true
        )
        // The type is applied after construction and before the frame joins the list; the same
        // type 7 goes on all fifteen frames.
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("02_01.jpg", "02_02.jpg", "02_03_d.jpg", "02_04.jpg", "02_05.jpg",
            "02_06.jpg", "02_07_d.jpg", "02_08.jpg", "02_09.png", "02_10.png")
        frame = Frame(
            index - 1, 0, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("03_01.jpg", "03_02.jpg", "03_03_d.jpg", "03_04.jpg", "03_05.jpg",
            "03_06.jpg", "03_07_d.jpg", "03_08.jpg", "03_09.png", "03_10.png")
        frame = Frame(
            index - 1, 0, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("04_01.jpg", "04_02.jpg", "04_03_d.jpg", "04_04.jpg", "04_05.jpg",
            "04_06.jpg", "04_07_d.jpg", "04_08.jpg", "04_09.png", "04_10.png")
        frame = Frame(
            index - 1, 0, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("05_01.jpg", "05_02.jpg", "05_03_d.jpg", "05_04.jpg", "05_05.jpg",
            "05_06.jpg", "05_07_d.jpg", "05_08.jpg", "05_09.png", "05_10.png")
        // From this fifth frame on, the second argument is 56, while ids keep rising by one across
        // the switch, so this frame gets id range2401[0] + 4.
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("06_01.jpg", "06_02.jpg", "06_03_d.jpg", "06_04.jpg", "06_05.jpg",
            "06_06.jpg", "06_07_d.jpg", "06_08.jpg", "06_09.png", "06_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("07_01.jpg", "07_02.jpg", "07_03_d.jpg", "07_04.jpg", "07_05.jpg",
            "07_06.jpg", "07_07_d.jpg", "07_08.jpg", "07_09.png", "07_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("08_01.jpg", "08_02.jpg", "08_03_d.jpg", "08_04.jpg", "08_05.jpg",
            "08_06.jpg", "08_07_d.jpg", "08_08.jpg", "08_09.png", "08_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("09_01.jpg", "09_02.jpg", "09_03_d.jpg", "09_04.jpg", "09_05.jpg",
            "09_06.jpg", "09_07_d.jpg", "09_08.jpg", "09_09.png", "09_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("10_01.jpg", "10_02.jpg", "10_03_d.jpg", "10_04.jpg", "10_05.jpg",
            "10_06.jpg", "10_07_d.jpg", "10_08.jpg", "10_09.png", "10_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg", "11_05.jpg",
            "11_06.jpg", "11_07_d.jpg", "11_08.jpg", "11_09.png", "11_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("12_01.jpg", "12_02.jpg", "12_03_d.jpg", "12_04.jpg", "12_05.jpg",
            "12_06.jpg", "12_07_d.jpg", "12_08.jpg", "12_09.png", "12_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("13_01.jpg", "13_02.jpg", "13_03_d.jpg", "13_04.jpg", "13_05.jpg",
            "13_06.jpg", "13_07_d.jpg", "13_08.jpg", "13_09.png", "13_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The tenth entry comes from TaskStrings.image1410Name rather than a literal and keeps the
        // tenth slot.
        contourPartNames = arrayOf("14_01.jpg", "14_02.jpg", "14_03_d.jpg", "14_04.jpg", "14_05.jpg",
            "14_06.jpg", "14_07_d.jpg", "14_08.jpg", "14_09.png", TaskStrings.image1410Name)
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        // Prefixes run 01 to 15 in step with list position, so this last frame gets id
        // range2401[0] + 14.
        name = "rFrame#" + ++index
        contourPartNames = arrayOf("15_01.jpg", "15_02.jpg", "15_03_d.jpg", "15_04.jpg", "15_05.jpg",
            "15_06.jpg", "15_07_d.jpg", "15_08.jpg", "15_09.png", "15_10.png")
        frame = Frame(
            index - 1, 56, name, null, contourPartNames, true
        )
        frame.setType(7)
        framesList.add(frame)

        // Returned in creation order; position i holds id range2401[0] + i and a name ending in
        // range2401[0] + i + 1.
        return framesList
    }
}
