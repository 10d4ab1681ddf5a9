/*
 * Builds the nine-frame catalogue for the 418 set, giving each frame the next id from the range's
 * startId in code order. Unlike the first list, some frames allow rotation, and those frames leave
 * isMirrored at the Frame default while the fixed ones switch it off. Scaling is off for every
 * frame, and most frames also set a border width.
 */
package app.frames

import app.effects.ContentIdRange
import com.ixlevia.telmelix.data.Frame

fun createFrameListThree(contentIdRange: ContentIdRange?): List<Frame> {
    // With no range there are no ids to assign, so the function returns an empty list at once.
    contentIdRange ?: return emptyList()

    val frames = mutableListOf<Frame>()
    with(contentIdRange) {
        var id = startId

        // The id in the name is taken after the increment, so it is one above the frame's own id:
        // with startId 1 this frame is id 1 and is named rFrame#2.
        var frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("01_01.png", "01_02_d.png", "01_03.png", "01_04_d.png"), true).apply {
            isRotatable = true
            isScalable = false
            borderWidth = 12
            frames.add(this)
        }
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("02_01.png", "02_02.png", "02_03_d.png", "02_04.png", "02_05_d.png", "02_06.png"), true).apply {
            isRotatable = true
            isScalable = false
            borderWidth = 2
            frames.add(this)
        }
        // Six-file frames such as this one list their files out of numeric order, and that array
        // order is passed to Frame as written.
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("03_01.png", "03_03.png", "03_02_d.png", "03_04.png", "03_05_d.png", "03_06.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 21
            frames.add(this)
        }
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("04_01.png", "04_03.png", "04_02_d.png", "04_04.png", "04_05_d.png", "04_06.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 21
            frames.add(this)
        }
        // Only this frame gives separate preview names and a sort order. The preview array swaps
        // the positions of 05_02_d and 05_03 compared with the main files.
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("05_01.png", "05_02_d.png", "05_03.png", "05_04.png", "05_05_d.png", "05_06.png"), true).apply {
            isRotatable = true
            isScalable = false
            borderWidth = 2
            setDescriptions(arrayOf("05_01.png", "05_03.png", "05_02_d.png", "05_04.png", "05_05_d.png", "05_06.png"))
            sortOrder = 21
            frames.add(this)
        }
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("06_01.png", "06_03.png", "06_02_d.png", "06_04.png", "06_06_d.png", "06_05.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 2
            frames.add(this)
        }
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("07_01.png", "07_03.png", "07_02_d.png", "07_04.png", "07_06_d.png", "07_05.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 22
            frames.add(this)
        }
        // The last two frames use eight files, are rotatable and set no borderWidth, so they keep
        // whatever width Frame gives by default.
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("08_01.png", "08_02.png", "08_03_d.png", "08_04.png", "08_05.png", "08_06.png", "08_07_d.png", "08_08.png"), true).apply {
            isRotatable = true
            isScalable = false
            frames.add(this)
        }
        frame = Frame(id++, 418, "rFrame#${id}", null, arrayOf("09_01.png", "09_02.png", "09_03_d.png", "09_04.png", "09_05.png", "09_06.png", "09_07_d.png", "09_08.png"), true).apply {
            isRotatable = true
            isScalable = false
            frames.add(this)
        }

    }
    return frames
}
