/*
 * Builds ten frames from a caller-supplied ContentIdRange, reading only its startId and numbering
 * the frames consecutively from it, or returns an empty list when no range is given. Every frame
 * gets the second argument 0x016B, a null fourth argument and a trailing true. Every frame also
 * gets the same stretch settings: horizontal off, vertical on, corner off. The six-image frames
 * additionally receive type 21 or 22, while the two eight-image frames get no type.
 */
package app.frames

import app.effects.ContentIdRange
import com.ixlevia.telmelix.data.Frame

object RangedFramesSetOne {
    /**
     * Ids come from id++ in call order, so the position of each add call decides its id, and
     * moving a block swaps ids between frames.
     */
    fun buildFrames(packageContentIdRange: ContentIdRange?): List<Frame> {
        // Returning here, before id is read, means a null range consumes no ids and yields an
        // empty list rather than null.
        if (packageContentIdRange == null) return emptyList()

        // A new list and new frames are created on every call, so repeated calls with the same
        // range give the same ids on distinct objects.
        val frames = mutableListOf<Frame>()
        // Ids run consecutively from the range start; each name carries the following id
        var id = packageContentIdRange.startId

        // id++ passes the current value and then increments it. Arguments are evaluated left to
        // right, so the name template sees the new value. With startId 500 the result is id 500
        // and "rFrame#501", and id is then 501.
        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("01_01.png", "01_03.png", "01_02_d.png", "01_04.png", "01_05_d.png", "01_06.png"), true)
                        .apply {
                            // Inside apply these calls resolve against the new Frame, and apply
                            // hands that frame back to add.
                            setType(21)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        // This is an eight-image frame with no setType call; only the three stretch flags are set.
        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("02_01.png", "02_02.png", "02_03_d.png", "02_04.png", "02_05.png", "02_06.png", "02_07_d.png", "02_08.png"), true)
                        .apply {
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        // In this set, type 22 frames end with "_06_d" then "_05", while type 21 frames end with
        // "_05_d" then "_06", as the first frame shows.
        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("03_01.png", "03_03.png", "03_02_d.png", "03_04.png", "03_06_d.png", "03_05.png"), true)
                        .apply {
                            setType(22)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        // This is the second and last eight-image frame, and like the one at offset 1 it calls no
        // setType.
        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("04_01.png", "04_02.png", "04_03_d.png", "04_04.png", "04_05.png", "04_06.png", "04_07_d.png", "04_08.png"), true)
                        .apply {
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("05_01.png", "05_03.png", "05_02_d.png", "05_04.png", "05_05_d.png", "05_06.png"), true)
                        .apply {
                            setType(21)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("06_01.png", "06_03.png", "06_02_d.png", "06_04.png", "06_06_d.png", "06_05.png"), true)
                        .apply {
                            setType(22)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("07_01.png", "07_03.png", "07_02_d.png", "07_04.png", "07_06_d.png", "07_05.png"), true)
                        .apply {
                            setType(22)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("08_01.png", "08_03.png", "08_02_d.png", "08_04.png", "08_06_d.png", "08_05.png"), true)
                        .apply {
                            setType(22)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        // The last two frames are both type 21. With startId 500 they take ids 508 and 509 and
        // names "rFrame#509" and "rFrame#510".
        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("09_01.png", "09_03.png", "09_02_d.png", "09_04.png", "09_05_d.png", "09_06.png"), true)
                        .apply {
                            setType(21)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x016B, "rFrame#${id }", null,
                        arrayOf("10_01.png", "10_03.png", "10_02_d.png", "10_04.png", "10_05_d.png", "10_06.png"), true)
                        .apply {
                            setType(21)
                            setHorizontalStretch(false)
                            setVerticalStretch(true)
                            setCornerStretch(false)
                        }
        )

        // Ten ids are consumed, startId through startId + 9, and list index i holds id
        // startId + i.
        return frames
    }
}
