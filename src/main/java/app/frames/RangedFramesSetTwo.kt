/*
 * Builds ten frames numbered consecutively from a given ContentIdRange's startId, returning an
 * empty list when the range is null. Each frame is created with the second argument 0x0175, a null
 * fourth argument and a trailing true. Every frame sets vertical and corner stretch to false, and
 * horizontal stretch is false everywhere except on the second frame. The first six frames carry
 * six images and type 20 or 21; the last four carry eight images and no type.
 */
package app.frames

import app.effects.ContentIdRange
import com.ixlevia.telmelix.data.Frame
import com.smartadserver.android.library.exception.ndv.UkmOqQmgeLlkcx

object RangedFramesSetTwo {
    /**
     * Only startId is read from the range; the ids follow from the id++ sequence, so the order of
     * the add calls fixes which frame gets which id.
     */
    fun buildFrames(packageContentIdRange: ContentIdRange?): List<Frame> {
        // Returning before id is read means a null range consumes no ids.
        if (packageContentIdRange == null) return emptyList()

        // The list is built fresh on each call and returned as is.
        val frames = mutableListOf<Frame>()
        // Ids run consecutively from the range start; each name carries the following id
        var id = packageContentIdRange.startId

        // As in the other ranged set, id++ passes the current value and then increments it. With
        // startId 700 the result is id 700 and "rFrame#701".
        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("01_01.png", "01_03.png", "01_02_d.png", "01_04.png", "01_05_d.png", "01_06.png"), true)
                        .apply { setType(21)
                                setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("02_01.png", "02_03.png", "02_02_d.png", "02_04.png", "02_05_d.png", "02_06.png"), true)
                        .apply { setType(21)
                                // Horizontal stretch set to true occurs only on this frame, which
                                // has id startId + 1.
                                setHorizontalStretch(true)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        // Type 20 frames list "_02" then "_03_d" in the second and third slots, while every type
        // 21 frame here lists "_03" then "_02_d".
        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("03_01.png", "03_02.png", "03_03_d.png", "03_04.png", "03_06_d.png", "03_05.png"), true)
                        .apply { setType(20)
                                setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        // The sixth slot comes from UkmOqQmgeLlkcx.fxu instead of a literal name.
        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("04_01.png", "04_03.png", "04_02_d.png", "04_04.png", "04_06_d.png", UkmOqQmgeLlkcx.fxu), true)
                        .apply { setType(21)
                                setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("05_01.png", "05_02.png", "05_03_d.png", "05_04.png", "05_06_d.png", "05_05.png"), true)
                        .apply { setType(20)
                                setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("06_01.png", "06_03.png", "06_02_d.png", "06_04.png", "06_06_d.png", "06_05.png"), true)
                        .apply { setType(21)
                                setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        // From here on, frames hold eight images, with "_d" in the third and seventh slots, and
        // call no setType. With startId 700 they take ids 706 to 709.
        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("07_01.png", "07_02.png", "07_03_d.png", "07_04.png", "07_05.png", "07_06.png", "07_07_d.png", "07_08.png"), true)
                        .apply { setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("08_01.png", "08_02.png", "08_03_d.png", "08_04.png", "08_05.png", "08_06.png", "08_07_d.png", "08_08.png"), true)
                        .apply { setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("09_01.png", "09_02.png", "09_03_d.png", "09_04.png", "09_05.png", "09_06.png", "09_07_d.png", "09_08.png"), true)
                        .apply { setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        frames.add(
                Frame(id++, 0x0175, "rFrame#${id }", null,
                        arrayOf("10_01.png", "10_02.png", "10_03_d.png", "10_04.png", "10_05.png", "10_06.png", "10_07_d.png", "10_08.png"), true)
                        .apply { setHorizontalStretch(false)
                                setVerticalStretch(false)
                                setCornerStretch(false)
                        }
        )

        // Ten ids are consumed, startId through startId + 9.
        return frames
    }
}
