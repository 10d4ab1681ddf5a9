/*
 * Builds a fixed catalogue of nine Frame objects from one id range, each drawn from a numbered set
 * of PNG files and all sharing the second constructor argument 374. Ids are handed out in order
 * from the range's startId, so a frame's place in the code fixes its id. Every frame in this list
 * is locked against rotation, scaling and mirroring. Only the two six-file frames set a border
 * width of their own.
 */
package app.frames

import app.effects.ContentIdRange
import com.ixlevia.telmelix.data.Frame

fun createFrameListOne(contentIdRange: ContentIdRange?): List<Frame> {
    // A null range yields an empty list rather than an error, so callers get no frames instead of
    // frames with made-up ids.
    contentIdRange ?: return emptyList()

    val frames = mutableListOf<Frame>()
    with(contentIdRange) {
        // id++ passes the current value to Frame and then increments, so each name reads one
        // higher than its id: with startId 100 the first frame gets id 100 and name rFrame#101,
        // and the last gets id 108 and name rFrame#109.
        var id = startId
        var frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("01_01.png", "01_02.png", "01_03_d.png", "01_04.png", "01_05.png", "01_06.png", "01_07_d.png", "01_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("02_01.png", "02_02.png", "02_03_d.png", "02_04.png", "02_05.png", "02_06.png", "02_07_d.png", "02_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("03_01.png", "03_02.png", "03_03_d.png", "03_04.png", "03_05.png", "03_06.png", "03_07_d.png", "03_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("04_01.png", "04_02.png", "04_03_d.png", "04_04.png", "04_05.png", "04_06.png", "04_07_d.png", "04_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("05_01.png", "05_02.png", "05_03_d.png", "05_04.png", "05_05.png", "05_06.png", "05_07_d.png", "05_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("06_01.png", "06_02.png", "06_03_d.png", "06_04.png", "06_05.png", "06_06.png", "06_07_d.png", "06_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        // This frame lists six files instead of eight, not in numeric order, and sets borderWidth
        // 21 where the eight-file frames keep the Frame default.
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("07_01.png", "07_03.png", "07_02_d.png", "07_04.png", "07_05_d.png", "07_06.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 21
            frames.add(this)
        }
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("08_01.png", "08_02.png", "08_03_d.png", "08_04.png", "08_05.png", "08_06.png", "08_07_d.png", "08_08.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            frames.add(this)
        }
        // The second six-file frame uses the same out-of-order pattern with a border of 20, and it
        // is the last of the nine, so it takes id startId + 8.
        frame = Frame(id++, 374, "rFrame#${id}", null, arrayOf("09_01.png", "09_03.png", "09_02_d.png", "09_04.png", "09_06_d.png", "09_05.png"), true).apply {
            isRotatable = false
            isScalable = false
            isMirrored = false
            borderWidth = 20
            frames.add(this)
        }

    }
    return frames
}
