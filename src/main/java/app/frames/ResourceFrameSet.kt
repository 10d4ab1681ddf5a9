package app.frames

import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

/**
 * Seventeen frames built from integer arrays instead of file names. Each passes null in the
 * part-name slot, false as the last argument and 59 throughout, and none calls setType.
 */
object ResourceFrameSet {

    @JvmStatic
    fun createFrames(): List<Frame> {
        val framesList = mutableListOf<Frame>()

        // No counter is bumped here, unlike the r sets. The first frame's id is the table value
        // itself, and the others are index + 1 to index + 16.
        val index = FrameIdTable.range2601[0]
        // Every frame gets this same name with no number appended, so only the ids tell these
        // frames apart.
        val name = "rFrame#"

        // Each array continues the run of values where the previous one stopped. The first eleven
        // frames take eight values each and the last six take twelve, so 11 × 8 + 6 × 12 = 160
        // values run from 2131951866 to 2131952025. Inserting or dropping a value shifts every
        // later array.
        framesList.add(
            Frame(
                index, 59, name, intArrayOf(2131951866, 2131951867, 2131951868, 2131951869,
                    2131951870, 2131951871, 2131951872, 2131951873),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 1, 59, name, intArrayOf(2131951874, 2131951875, 2131951876, 2131951877,
                    2131951878, 2131951879, 2131951880, 2131951881),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 2, 59, name, intArrayOf(2131951882, 2131951883, 2131951884, 2131951885,
                    2131951886, 2131951887, 2131951888, 2131951889),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 3, 59, name, intArrayOf(2131951890, 2131951891, 2131951892, 2131951893,
                    2131951894, 2131951895, 2131951896, 2131951897),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 4, 59, name, intArrayOf(2131951898, 2131951899, 2131951900, 2131951901,
                    2131951902, 2131951903, 2131951904, 2131951905),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 5, 59, name, intArrayOf(2131951906, 2131951907, 2131951908, 2131951909,
                    2131951910, 2131951911, 2131951912, 2131951913),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 6, 59, name, intArrayOf(2131951914, 2131951915, 2131951916, 2131951917,
                    2131951918, 2131951919, 2131951920, 2131951921),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 7, 59, name, intArrayOf(2131951922, 2131951923, 2131951924, 2131951925,
                    2131951926, 2131951927, 2131951928, 2131951929),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 8, 59, name, intArrayOf(2131951930, 2131951931, 2131951932, 2131951933,
                    2131951934, 2131951935, 2131951936, 2131951937),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 9, 59, name, intArrayOf(2131951938, 2131951939, 2131951940, 2131951941,
                    2131951942, 2131951943, 2131951944, 2131951945),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 10, 59, name, intArrayOf(2131951946, 2131951947, 2131951948, 2131951949,
                    2131951950, 2131951951, 2131951952, 2131951953),
                null, false
            )
        )

        // From this frame on, each array holds twelve values instead of eight.
        framesList.add(
            Frame(
                index + 11, 59, name, intArrayOf(2131951954, 2131951955, 2131951956, 2131951957,
                    2131951958, 2131951959, 2131951960, 2131951961,
                    2131951962, 2131951963, 2131951964, 2131951965),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 12, 59, name, intArrayOf(2131951966, 2131951967, 2131951968, 2131951969,
                    2131951970, 2131951971, 2131951972, 2131951973,
                    2131951974, 2131951975, 2131951976, 2131951977),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 13, 59, name, intArrayOf(2131951978, 2131951979, 2131951980, 2131951981,
                    2131951982, 2131951983, 2131951984, 2131951985,
                    2131951986, 2131951987, 2131951988, 2131951989),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 14, 59, name, intArrayOf(2131951990, 2131951991, 2131951992, 2131951993,
                    2131951994, 2131951995, 2131951996, 2131951997,
                    2131951998, 2131951999, 2131952000, 2131952001),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 15, 59, name, intArrayOf(2131952002, 2131952003, 2131952004, 2131952005,
                    2131952006, 2131952007, 2131952008, 2131952009,
                    2131952010, 2131952011, 2131952012, 2131952013),
                null, false
            )
        )

        framesList.add(
            Frame(
                index + 16, 59, name, intArrayOf(2131952014, 2131952015, 2131952016, 2131952017,
                    2131952018, 2131952019, 2131952020, 2131952021,
                    2131952022, 2131952023, 2131952024, 2131952025),
                null, false
            )
        )

        // Each call returns a new list of seventeen frames.
        return framesList
    }
}
