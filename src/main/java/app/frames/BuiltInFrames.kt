/*
 * Produces twelve built-in frame definitions whose ids are offsets from the first entry of
 * FrameIdTable.range2950, so that table must be filled before buildFrames is called. Every frame
 * is constructed with the same second argument 0x0149, a null fourth argument and a trailing true.
 * Some frames are then adjusted through setType and the stretch setters inside apply blocks before
 * being appended. The image-name arrays hold either eight names, with "_d" in the third and
 * seventh slots, or six names whose "_d" entries vary by frame. Nothing is cached, so every call
 * allocates new Frame objects and a new list.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame
import gl.aT.pmQQLrEUOmmHd

/**
 * Builds twelve frames with consecutive ids starting at FrameIdTable.range2950[0]. If range2950 is
 * empty, the index access throws before any frame is built.
 */
object BuiltInFrames {
    /**
     * List index i holds id startId + i and name "rFrame#" followed by startId + i + 1. With
     * startId 300, the last entry is id 311 with "rFrame#312". Each offset is written by hand, so
     * moving or inserting an add call does not renumber anything, and the literal offsets must be
     * kept in step with list position.
     */
    fun buildFrames(): List<Frame> {
        // The list is returned typed as List, but callers receive this same object, not a copy.
        val frames = mutableListOf<Frame>()

        // Ids run consecutively from the first table entry; each name carries the following id
        val startId = FrameIdTable.range2950[0]
        // No setType or stretch call follows, so this frame keeps whatever settings the
        // constructor leaves.
        frames.add(
                Frame(
                        startId,
                        0x0149,
                        "rFrame#${startId + 1}",
                        null,
                        arrayOf(
                                "01_01.png",
                                "01_02.png",
                                "01_03_d.png",
                                "01_04.png",
                                "01_05.png",
                                "01_06.png",
                                "01_07_d.png",
                                "01_08.png"
                        ),
                        true
                )
        )
        // apply runs the setters on the new frame and returns that same frame, so add receives the
        // configured object.
        frames.add(
                Frame(
                        startId + 1,
                        0x0149,
                        "rFrame#${startId + 2}",
                        null,
                        arrayOf("02_01.png", "02_02.png", "02_03_d.png", "02_04.png", "02_05_d.png", "02_06.png"),
                        true
                ).apply {
                    // Type 2 appears only on this frame in the list; horizontal stretch is turned
                    // off while vertical stretch is left untouched.
                    setType(2)
                    this.setHorizontalStretch(false)
                }
        )
        // The frame receives the names in array order: 03_03 comes before 03_02_d and 03_06 before
        // 03_05, so sorting the names by number would change which image sits in each slot.
        frames.add(
                Frame(
                        startId + 2,
                        0x0149,
                        "rFrame#${startId + 3}",
                        null,
                        arrayOf("03_01.png", "03_03.png", "03_02_d.png", "03_04.png", "03_06.png", "03_05.png"),
                        true
                ).apply { setType(22) }
        )
        // Uses the same _03/_02_d swap in the second and third slots as the frame above, but the
        // fifth entry is a "_d" name and the type is 21.
        frames.add(
                Frame(
                        startId + 3,
                        0x0149,
                        "rFrame#${startId + 4}",
                        null,
                        arrayOf("04_01.png", "04_03.png", "04_02_d.png", "04_04.png", "04_05_d.png", "04_06.png"),
                        true
                ).apply { setType(21) }
        )
        // Type 16 is set on the frames at offsets 4, 7 and 9, and all three hold eight names.
        frames.add(
                Frame(
                        startId + 4,
                        0x0149,
                        "rFrame#${startId + 5}",
                        null,
                        arrayOf(
                                "05_01.png",
                                "05_02.png",
                                "05_03_d.png",
                                "05_04.png",
                                "05_05.png",
                                "05_06.png",
                                "05_07_d.png",
                                "05_08.png"
                        ),
                        true
                ).apply { setType(16) }
        )
        // Type 20 is used here and at offset 8; both frames put the "_06_d" name before "_05" in
        // the last two slots.
        frames.add(
                Frame(
                        startId + 5,
                        0x0149,
                        "rFrame#${startId + 6}",
                        null,
                        arrayOf("06_01.png", "06_02.png", "06_03_d.png", "06_04.png", "06_06_d.png", "06_05.png"),
                        true
                ).apply { setType(20) }
        )
        // The fourth slot is taken from pmQQLrEUOmmHd.BQGJZvCKmtXRgsQ instead of a literal, and no
        // setters are called on this frame.
        frames.add(
                Frame(
                        startId + 6,
                        0x0149,
                        "rFrame#${startId + 7}",
                        null,
                        arrayOf(
                                "07_01.png",
                                "07_02.png",
                                "07_03_d.png",
                                pmQQLrEUOmmHd.BQGJZvCKmtXRgsQ,
                                "07_05.png",
                                "07_06.png",
                                "07_07_d.png",
                                "07_08.png"
                        ),
                        true
                )
        )
        frames.add(
                Frame(
                        startId + 7,
                        0x0149,
                        "rFrame#${startId + 8}",
                        null,
                        arrayOf(
                                "08_01.png",
                                "08_02.png",
                                "08_03_d.png",
                                "08_04.png",
                                "08_05.png",
                                "08_06.png",
                                "08_07_d.png",
                                "08_08.png"
                        ),
                        true
                ).apply { setType(16) }
        )
        frames.add(
                Frame(
                        startId + 8,
                        0x0149,
                        "rFrame#${startId + 9}",
                        null,
                        arrayOf("09_01.png", "09_02.png", "09_03_d.png", "09_04.png", "09_06_d.png", "09_05.png"),
                        true
                ).apply { setType(20) }
        )
        frames.add(
                Frame(
                        startId + 9,
                        0x0149,
                        "rFrame#${startId + 10}",
                        null,
                        arrayOf(
                                "10_01.png",
                                "10_02.png",
                                "10_03_d.png",
                                "10_04.png",
                                "10_05.png",
                                "10_06.png",
                                "10_07_d.png",
                                "10_08.png"
                        ),
                        true
                ).apply { setType(16) }
        )
        // The last two frames turn off both horizontal and vertical stretch; no frame in this list
        // touches corner stretch.
        frames.add(
                Frame(
                        startId + 10,
                        0x0149,
                        "rFrame#${startId + 11}",
                        null,
                        arrayOf(
                                "11_01.png",
                                "11_02.png",
                                "11_03_d.png",
                                "11_04.png",
                                "11_05.png",
                                "11_06.png",
                                "11_07_d.png",
                                "11_08.png"
                        ),
                        true
                )
                        .apply {
                            setHorizontalStretch(false)
                            setVerticalStretch(false)
                        }
        )
        frames.add(
                Frame(
                        startId + 11,
                        0x0149,
                        "rFrame#${startId + 12}",
                        null,
                        arrayOf(
                                "12_01.png",
                                "12_02.png",
                                "12_03_d.png",
                                "12_04.png",
                                "12_05.png",
                                "12_06.png",
                                "12_07_d.png",
                                "12_08.png"
                        ),
                        true
                )
                        .apply {
                            setHorizontalStretch(false)
                            setVerticalStretch(false)
                        }
        )

        // When no exception is thrown, the list always holds exactly twelve frames, at offsets 0
        // through 11.
        return frames
    }
}
