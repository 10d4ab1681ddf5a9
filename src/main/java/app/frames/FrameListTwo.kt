/*
 * Creates the nine frames of the 412 set from the given id range, one consecutive id per frame in
 * the order they appear. Five frames are rotatable and four are fixed, and border widths are set
 * only on frames six to nine. Files follow the pattern NN_MM.png with some entries marked _d, and
 * each frame's array is handed to Frame unchanged.
 */
package app.frames

import app.effects.ContentIdRange
import com.ixlevia.telmelix.data.Frame

fun createFrameListTwo(contentIdRange: ContentIdRange?): List<Frame> {
    // A null range ends the call with an empty list before any id is read.
    contentIdRange ?: return emptyList()

    val frames = mutableListOf<Frame>()
    with(contentIdRange) {
        // id counts up from startId, and each Frame receives the value before the increment while
        // its name gets the value after, so startId 50 gives id 50 with name rFrame#51.
        var id = startId
        var frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("01_01.png", "01_02.png", "01_03_d.png", "01_04.png", "01_05.png", "01_06.png", "01_07_d.png", "01_08.png"), true).apply {
            // Rotatable frames here never set isMirrored, so they keep the Frame default. Only
            // the fixed frames turn flipping off explicitly.
            isRotatable = true
            isScalable = false
            frames.add(this)
        }
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("02_01.png", "02_02.png", "02_03_d.png", "02_04.png", "02_05.png", "02_06.png", "02_07_d.png", "02_08.png"), true).apply {
            isRotatable = true
            isScalable = false
            frames.add(this)
        }
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("03_01.png", "03_02.png", "03_03_d.png", "03_04.png", "03_05.png", "03_06.png", "03_07_d.png", "03_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("04_01.png", "04_02.png", "04_03_d.png", "04_04.png", "04_05.png", "04_06.png", "04_07_d.png", "04_08.png"), true).apply {
            isRotatable = true
            isScalable = false
            frames.add(this)
        }
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("05_01.png", "05_02.png", "05_03_d.png", "05_04.png", "05_05.png", "05_06.png", "05_07_d.png", "05_08.png"), true).apply {
            isRotatable = true
            isScalable = false
            frames.add(this)
        }
        // Frames six and seven are the two fixed eight-file frames with a border, both 16 wide.
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("06_01.png", "06_02.png", "06_03_d.png", "06_04.png", "06_05.png", "06_06.png", "06_07_d.png", "06_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 16
            frames.add(this)
        }
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("07_01.png", "07_02.png", "07_03_d.png", "07_04.png", "07_05.png", "07_06.png", "07_07_d.png", "07_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 16
            frames.add(this)
        }
        // The last two frames use six files and a border of 21; this one is fixed, while the next
        // stays rotatable.
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("08_01.png", "08_02.png", "08_03_d.png", "08_04.png", "08_06_d.png", "08_05.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 21
            frames.add(this)
        }
        frame = Frame(id++, 412, "rFrame#${id}", null, arrayOf("09_01.png", "09_02.png", "09_03_d.png", "09_04.png", "09_05_d.png", "09_06.png"), true).apply {
            isRotatable = true
            isScalable = false
            borderWidth = 21
            frames.add(this)
        }

    }
    return frames
}
