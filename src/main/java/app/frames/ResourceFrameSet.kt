/*
 * Builds seventeen Frame objects from integer arrays of R.raw entries instead of part-name
 * strings, with ids range2601[0] through range2601[0] + 16. There is no running counter: index is
 * read once and each frame adds a hand-written offset, so id uniqueness rests on those offsets
 * staying distinct. Every frame gets the same unnumbered name, the second argument 59, a null
 * fifth argument and a false flag, and no type is set here. The first eleven frames list eight
 * parts each and the last six list twelve.
 */
package app.frames

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

object ResourceFrameSet {

    /**
     * Exposed to Java as a static method; each call returns a new list of new frames.
     */
    @JvmStatic
    fun createFrames(): List<Frame> {
        val framesList = mutableListOf<Frame>()

        // Used directly as the first id, which matches the other sets, whose
        // bump-then-subtract-one counters also give their first frame range[0]. It is a val
        // because only fixed offsets are added to it.
        val index = FrameIdTable.range2601[0]
        // Every frame gets this same string with no number appended, so, unlike the r sets, names
        // here do not tell frames apart; only the id does.
        val name = "rFrame#"

        // The integer parts go in the fourth argument and the fifth is null, the reverse of the
        // string-based sets, and the flag is false instead of true.
        framesList.add(
            Frame(
                index, 59, name, intArrayOf(R.raw.rframe_01_part_1, R.raw.rframe_01_part_2, R.raw.rframe_01_part_3, R.raw.rframe_01_part_4,
                    R.raw.rframe_01_part_5, R.raw.rframe_01_part_6, R.raw.rframe_01_part_7, R.raw.rframe_01_part_8),
                null, false
            )
        )

        // Each offset is one less than the file number, with rframe_02 taking index + 1. This
        // holds for all seventeen frames and is a quick check when adding one.
        framesList.add(
            Frame(
                index + 1, 59, name, intArrayOf(R.raw.rframe_02_part_1, R.raw.rframe_02_part_2, R.raw.rframe_02_part_3, R.raw.rframe_02_part_4,
                    R.raw.rframe_02_part_5, R.raw.rframe_02_part_6, R.raw.rframe_02_part_7, R.raw.rframe_02_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 2, 59, name, intArrayOf(R.raw.rframe_03_part_1, R.raw.rframe_03_part_2, R.raw.rframe_03_part_3, R.raw.rframe_03_part_4,
                    R.raw.rframe_03_part_5, R.raw.rframe_03_part_6, R.raw.rframe_03_part_7, R.raw.rframe_03_part_8),
                null, false
            )
        )

        // Parts are listed 1 to 8 in plain order, with none of the reordered slots used in
        // RFrameSetOne.
        framesList.add(
            Frame(
                index + 3, 59, name, intArrayOf(R.raw.rframe_04_part_1, R.raw.rframe_04_part_2, R.raw.rframe_04_part_3, R.raw.rframe_04_part_4,
                    R.raw.rframe_04_part_5, R.raw.rframe_04_part_6, R.raw.rframe_04_part_7, R.raw.rframe_04_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 4, 59, name, intArrayOf(R.raw.rframe_05_part_1, R.raw.rframe_05_part_2, R.raw.rframe_05_part_3, R.raw.rframe_05_part_4,
                    R.raw.rframe_05_part_5, R.raw.rframe_05_part_6, R.raw.rframe_05_part_7, R.raw.rframe_05_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 5, 59, name, intArrayOf(R.raw.rframe_06_part_1, R.raw.rframe_06_part_2, R.raw.rframe_06_part_3, R.raw.rframe_06_part_4,
                    R.raw.rframe_06_part_5, R.raw.rframe_06_part_6, R.raw.rframe_06_part_7, R.raw.rframe_06_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 6, 59, name, intArrayOf(R.raw.rframe_07_part_1, R.raw.rframe_07_part_2, R.raw.rframe_07_part_3, R.raw.rframe_07_part_4,
                    R.raw.rframe_07_part_5, R.raw.rframe_07_part_6, R.raw.rframe_07_part_7, R.raw.rframe_07_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 7, 59, name, intArrayOf(R.raw.rframe_08_part_1, R.raw.rframe_08_part_2, R.raw.rframe_08_part_3, R.raw.rframe_08_part_4,
                    R.raw.rframe_08_part_5, R.raw.rframe_08_part_6, R.raw.rframe_08_part_7, R.raw.rframe_08_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 8, 59, name, intArrayOf(R.raw.rframe_09_part_1, R.raw.rframe_09_part_2, R.raw.rframe_09_part_3, R.raw.rframe_09_part_4,
                    R.raw.rframe_09_part_5, R.raw.rframe_09_part_6, R.raw.rframe_09_part_7, R.raw.rframe_09_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 9, 59, name, intArrayOf(R.raw.rframe_10_part_1, R.raw.rframe_10_part_2, R.raw.rframe_10_part_3, R.raw.rframe_10_part_4,
                    R.raw.rframe_10_part_5, R.raw.rframe_10_part_6, R.raw.rframe_10_part_7, R.raw.rframe_10_part_8),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 10, 59, name, intArrayOf(R.raw.rframe_11_part_1, R.raw.rframe_11_part_2, R.raw.rframe_11_part_3, R.raw.rframe_11_part_4,
                    R.raw.rframe_11_part_5, R.raw.rframe_11_part_6, R.raw.rframe_11_part_7, R.raw.rframe_11_part_8),
                null, false
            )
        )

        // From rframe_12 on, each frame lists parts 1 to 12 instead of 1 to 8; its id is still
        // index + 11.
        framesList.add(
            Frame(
                index + 11, 59, name, intArrayOf(R.raw.rframe_12_part_1, R.raw.rframe_12_part_2, R.raw.rframe_12_part_3, R.raw.rframe_12_part_4,
                    R.raw.rframe_12_part_5, R.raw.rframe_12_part_6, R.raw.rframe_12_part_7, R.raw.rframe_12_part_8,
                    R.raw.rframe_12_part_9, R.raw.rframe_12_part_10, R.raw.rframe_12_part_11, R.raw.rframe_12_part_12),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 12, 59, name, intArrayOf(R.raw.rframe_13_part_1, R.raw.rframe_13_part_2, R.raw.rframe_13_part_3, R.raw.rframe_13_part_4,
                    R.raw.rframe_13_part_5, R.raw.rframe_13_part_6, R.raw.rframe_13_part_7, R.raw.rframe_13_part_8,
                    R.raw.rframe_13_part_9, R.raw.rframe_13_part_10, R.raw.rframe_13_part_11, R.raw.rframe_13_part_12),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 13, 59, name, intArrayOf(R.raw.rframe_14_part_1, R.raw.rframe_14_part_2, R.raw.rframe_14_part_3, R.raw.rframe_14_part_4,
                    R.raw.rframe_14_part_5, R.raw.rframe_14_part_6, R.raw.rframe_14_part_7, R.raw.rframe_14_part_8,
                    R.raw.rframe_14_part_9, R.raw.rframe_14_part_10, R.raw.rframe_14_part_11, R.raw.rframe_14_part_12),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 14, 59, name, intArrayOf(R.raw.rframe_15_part_1, R.raw.rframe_15_part_2, R.raw.rframe_15_part_3, R.raw.rframe_15_part_4,
                    R.raw.rframe_15_part_5, R.raw.rframe_15_part_6, R.raw.rframe_15_part_7, R.raw.rframe_15_part_8,
                    R.raw.rframe_15_part_9, R.raw.rframe_15_part_10, R.raw.rframe_15_part_11, R.raw.rframe_15_part_12),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 15, 59, name, intArrayOf(R.raw.rframe_16_part_1, R.raw.rframe_16_part_2, R.raw.rframe_16_part_3, R.raw.rframe_16_part_4,
                    R.raw.rframe_16_part_5, R.raw.rframe_16_part_6, R.raw.rframe_16_part_7, R.raw.rframe_16_part_8,
                    R.raw.rframe_16_part_9, R.raw.rframe_16_part_10, R.raw.rframe_16_part_11, R.raw.rframe_16_part_12),
                null, false
            )
        )

        // The last frame, rframe_17, takes offset 16, so a frame appended after it would need
        // offset 17 to keep ids consecutive.
        framesList.add(
            Frame(
                index + 16, 59, name, intArrayOf(R.raw.rframe_17_part_1, R.raw.rframe_17_part_2, R.raw.rframe_17_part_3, R.raw.rframe_17_part_4,
                    R.raw.rframe_17_part_5, R.raw.rframe_17_part_6, R.raw.rframe_17_part_7, R.raw.rframe_17_part_8,
                    R.raw.rframe_17_part_9, R.raw.rframe_17_part_10, R.raw.rframe_17_part_11, R.raw.rframe_17_part_12),
                null, false
            )
        )

        // Returned in creation order; position i holds id range2601[0] + i only while the offsets
        // keep following the order of the add calls.
        return framesList
    }
}
