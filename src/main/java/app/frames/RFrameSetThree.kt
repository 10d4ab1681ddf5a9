/*
 * Builds twelve Frame objects from jpg and png part names, with ids counted up from
 * FrameIdTable.range2501[0] by the same bump-then-subtract-one counter as the other r sets, so the
 * first frame's id is the start itself. Unlike the fixed-layout sets, the arrays here range from
 * eight to twelve entries, and the type set on each frame varies with them. Every frame shares the
 * second argument 91, a null fourth argument and a true flag.
 */
package app.frames

import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

object RFrameSetThree {

    /**
     * Callable from Java as a static method; each call builds a new list and new frames.
     */
    @JvmStatic
    fun createFrames(): List<Frame> {
        val framesList = mutableListOf<Frame>()

        // Ids come from the counter, not from the file prefixes, which skip numbers (03, 04, 06,
        // 07, 10, …). For example, the fifth frame uses 10_ files but gets id range2501[0]
        // + 4.
        var index = FrameIdTable.range2501[0]
        var name: String

        var frame: Frame
        var contourPartNames: Array<String?>

        // Each frame's name carries the number one above its own id
        name = "rFrame#" + ++index
        // Every array opens with the same eight .jpg parts, with 03 and 07 carrying a _d suffix;
        // this frame and the 13_ frame stop there.
        contourPartNames = arrayOf("03_01.jpg", "03_02.jpg", "03_03_d.jpg", "03_04.jpg",
            "03_05.jpg", "03_06.jpg", "03_07_d.jpg", "03_08.jpg")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        // Both frames without .png parts get type -1. Of the rest, the two nine-entry arrays get 6
        // and the three twelve-entry arrays get 15, while eleven-entry arrays get 8, 17 or 18, so
        // length alone does not fix the type.
        frame.setType(-1)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The .png parts run 09, 10, 12, 11, with 12 before 11; the 17_ and 19_ frames use the
        // same order.
        contourPartNames = arrayOf("04_01.jpg", "04_02.jpg", "04_03_d.jpg", "04_04.jpg", "04_05.jpg",
            "04_06.jpg", "04_07_d.jpg", "04_08.jpg", "04_09.png", "04_10.png", "04_12.png",
            "04_11.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(15)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("06_01.jpg", "06_02.jpg", "06_03_d.jpg", "06_04.jpg", "06_05.jpg",
            "06_06.jpg", "06_07_d.jpg", "06_08.jpg", "06_09.png", "06_10.png", "06_11.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(8)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("07_01.jpg", "07_02.jpg", "07_03_d.jpg", "07_04.jpg", "07_05.jpg",
            "07_06.jpg", "07_07_d.jpg", "07_08.jpg", "07_09.png", "07_10.png", "07_11.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(17)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("10_01.jpg", "10_02.jpg", "10_03_d.jpg", "10_04.jpg", "10_05.jpg",
            "10_06.jpg", "10_07_d.jpg", "10_08.jpg", "10_09.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(6)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg", "11_05.jpg",
            "11_06.jpg", "11_07_d.jpg", "11_08.jpg", "11_09.png", "11_10.png", "11_11.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(17)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // Here .png part 10 is listed before 09.
        contourPartNames = arrayOf("12_01.jpg", "12_02.jpg", "12_03_d.jpg", "12_04.jpg", "12_05.jpg",
            "12_06.jpg", "12_07_d.jpg", "12_08.jpg", "12_10.png", "12_09.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(9)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("13_01.jpg", "13_02.jpg", "13_03_d.jpg", "13_04.jpg", "13_05.jpg",
            "13_06.jpg", "13_07_d.jpg", "13_08.jpg")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(-1)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The .png parts start with 11, then 09 and 10.
        contourPartNames = arrayOf("16_01.jpg", "16_02.jpg", "16_03_d.jpg", "16_04.jpg", "16_05.jpg",
            "16_06.jpg", "16_07_d.jpg", "16_08.jpg", "16_11.png", "16_09.png", "16_10.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(18)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("17_01.jpg", "17_02.jpg", "17_03_d.jpg", "17_04.jpg", "17_05.jpg",
            "17_06.jpg", "17_07_d.jpg", "17_08.jpg", "17_09.png", "17_10.png", "17_12.png",
            "17_11.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(15)
        framesList.add(frame)

        name = "rFrame#" + ++index
        contourPartNames = arrayOf("19_01.jpg", "19_02.jpg", "19_03_d.jpg", "19_04.jpg", "19_05.jpg",
            "19_06.jpg", "19_07_d.jpg", "19_08.jpg", "19_09.png", "19_10.png", "19_12.png",
            "19_11.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(15)
        framesList.add(frame)

        name = "rFrame#" + ++index
        // The last frame has prefix 20 and id range2501[0] + 11, and gets type 6 like the other
        // nine-entry array.
        contourPartNames = arrayOf("20_01.jpg", "20_02.jpg", "20_03_d.jpg", "20_04.jpg", "20_05.jpg",
            "20_06.jpg", "20_07_d.jpg", "20_08.jpg", "20_09.png")
        frame = Frame(
            index - 1, 91, name, null, contourPartNames, true
        )
        frame.setType(6)
        framesList.add(frame)

        // Returned in creation order, so list position i holds id range2501[0] + i regardless of
        // the file prefix.
        return framesList
    }
}
