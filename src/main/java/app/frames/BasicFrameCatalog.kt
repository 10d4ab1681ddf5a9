/*
 * Builds the fixed list of fifteen built-in frames with ids 1101 through 1115. Each frame gets a
 * numeric id, a second integer argument, a name, a null slot and an array of image file names. One
 * call to buildFrames creates a fresh list and fresh Frame objects, adds them in id order and
 * returns the list, so list position follows id order. Two of the frames also get setType(3) after
 * construction, and nothing is kept between calls.
 */
package app.frames

import com.ixlevia.ai.colorize.constants.ColorizeStringConstants
import com.ixlevia.telmelix.data.Frame
import com.smaato.sdk.core.mvvm.model.om.CwF.VKXMtk

/**
 * Holds no fields, so every call of buildFrames starts from scratch and returns objects the caller
 * alone holds.
 */
object BasicFrameCatalog {
    /**
     * JvmStatic lets Java call buildFrames as a static method on BasicFrameCatalog rather than
     * through INSTANCE.
     */
    @JvmStatic
    fun buildFrames(): List<Frame> {
        // Filled in the order below and returned as a read-only List view of this mutable list, so
        // index 0 is 1101, index 1 is 1102, and so on up to index 14 for 1115.
        val frames = mutableListOf<Frame>()

        // Unlike the pack catalogs, the name's number here equals the id exactly: id 1101 gets
        // "rFrame#1101". The first three frames pass 0 as the second argument, and all the later
        // ones pass 3.
        val frame0 = Frame(
            1101,
            0,
            "rFrame#1101",
            null,
            arrayOf(
                "01-1.jpg",
                "01-2.jpg",
                "01-3.jpg",
                "01-4.jpg",
                "01-5.jpg",
                "01-6.jpg",
                "01-7.jpg",
                "01-8.jpg"
            )
        )
        frames.add(frame0)

        // The fourth file name is ColorizeStringConstants.sampleImageFileName rather than a
        // literal, so its value is whatever that constant holds and need not follow the 02-n.jpg
        // pattern of its neighbours.
        val frame1 = Frame(
            1102,
            0,
            "rFrame#1102",
            null,
            arrayOf(
                "02-1.jpg",
                "02-2.jpg",
                "02-3.jpg",
                ColorizeStringConstants.sampleImageFileName,
                "02-5.jpg",
                "02-6.jpg",
                "02-7.jpg",
                "02-8.jpg"
            )
        )
        frames.add(frame1)

        // Passes a trailing true after the file array. Seven frames in this list leave it out
        // (1101, 1102, 1106, 1109, 1112, 1113, 1115), so check which form an entry uses before
        // copying it as a template.
        val frame2 = Frame(
            1103,
            0,
            "rFrame#1103",
            null,
            arrayOf(
                "03-1.jpg",
                "03-2.jpg",
                "03-3.jpg",
                "03-4.jpg",
                "03-5.jpg",
                "03-6.jpg",
                "03-7.jpg",
                "03-8.jpg"
            ),
            true
        )
        frames.add(frame2)

        val frame3 = Frame(
            1104,
            3,
            "rFrame#1104",
            null,
            arrayOf(
                "04-1.jpg",
                "04-2.jpg",
                "04-3.jpg",
                "04-4.jpg",
                "04-5.jpg",
                "04-6.jpg",
                "04-7.jpg",
                "04-8.jpg"
            ),
            true
        )
        frames.add(frame3)

        val frame4 = Frame(
            1105,
            3,
            "rFrame#1105",
            null,
            arrayOf(
                "05-1.jpg",
                "05-2.jpg",
                "05-3.jpg",
                "05-4.jpg",
                "05-5.jpg",
                "05-6.jpg",
                "05-7.jpg",
                "05-8.jpg"
            ),
            true
        )
        frames.add(frame4)

        // Frame 1106 lists twelve images, 06-1.jpg to 06-12.jpg, instead of the eight used by most
        // entries here, and it omits the trailing flag.
        val frame5 = Frame(
            1106,
            3,
            "rFrame#1106",
            null,
            arrayOf(
                "06-1.jpg",
                "06-2.jpg",
                "06-3.jpg",
                "06-4.jpg",
                "06-5.jpg",
                "06-6.jpg",
                "06-7.jpg",
                "06-8.jpg",
                "06-9.jpg",
                "06-10.jpg",
                "06-11.jpg",
                "06-12.jpg"
            )
        )
        // The type is set after construction and before the add, and the list holds this same
        // object, so callers see the set value. Only 1106 and 1109, the two twelve-image frames,
        // get this call.
        frame5.setType(3)
        frames.add(frame5)

        // The eighth file name is the constant VKXMtk.CBVtU, not a literal, so it need not match
        // the 07-n.jpg pattern.
        val frame6 = Frame(
            1107,
            3,
            "rFrame#1107",
            null,
            arrayOf(
                "07-1.jpg",
                "07-2.jpg",
                "07-3.jpg",
                "07-4.jpg",
                "07-5.jpg",
                "07-6.jpg",
                "07-7.jpg",
                VKXMtk.CBVtU
            ),
            true
        )
        frames.add(frame6)

        val frame7 = Frame(
            1108,
            3,
            "rFrame#1108",
            null,
            arrayOf(
                "08-1.jpg",
                "08-2.jpg",
                "08-3.jpg",
                "08-4.jpg",
                "08-5.jpg",
                "08-6.jpg",
                "08-7.jpg",
                "08-8.jpg"
            ),
            true
        )
        frames.add(frame7)

        // Same shape as 1106: twelve images 09-1.jpg to 09-12.jpg, no trailing flag, then
        // setType(3).
        val frame8 = Frame(
            1109,
            3,
            "rFrame#1109",
            null,
            arrayOf(
                "09-1.jpg",
                "09-2.jpg",
                "09-3.jpg",
                "09-4.jpg",
                "09-5.jpg",
                "09-6.jpg",
                "09-7.jpg",
                "09-8.jpg",
                "09-9.jpg",
                "09-10.jpg",
                "09-11.jpg",
                "09-12.jpg"
            )
        )
        frame8.setType(3)
        frames.add(frame8)

        val frame9 = Frame(
            1110,
            3,
            "rFrame#1110",
            null,
            arrayOf(
                "10-1.jpg",
                "10-2.jpg",
                "10-3.jpg",
                "10-4.jpg",
                "10-5.jpg",
                "10-6.jpg",
                "10-7.jpg",
                "10-8.jpg"
            ),
            true
        )
        frames.add(frame9)

        val frame10 = Frame(
            1111,
            3,
            "rFrame#1111",
            null,
            arrayOf(
                "11-1.jpg",
                "11-2.jpg",
                "11-3.jpg",
                "11-4.jpg",
                "11-5.jpg",
                "11-6.jpg",
                "11-7.jpg",
                "11-8.jpg"
            ),
            true
        )
        frames.add(frame10)

        val frame11 = Frame(
            1112,
            3,
            "rFrame#1112",
            null,
            arrayOf(
                "12-1.jpg",
                "12-2.jpg",
                "12-3.jpg",
                "12-4.jpg",
                "12-5.jpg",
                "12-6.jpg",
                "12-7.jpg",
                "12-8.jpg"
            )
        )
        frames.add(frame11)

        val frame12 = Frame(
            1113,
            3,
            "rFrame#1113",
            null,
            arrayOf(
                "13-1.jpg",
                "13-2.jpg",
                "13-3.jpg",
                "13-4.jpg",
                "13-5.jpg",
                "13-6.jpg",
                "13-7.jpg",
                "13-8.jpg"
            )
        )
        frames.add(frame12)

        val frame13 = Frame(
            1114,
            3,
            "rFrame#1114",
            null,
            arrayOf(
                "14-1.jpg",
                "14-2.jpg",
                "14-3.jpg",
                "14-4.jpg",
                "14-5.jpg",
                "14-6.jpg",
                "14-7.jpg",
                "14-8.jpg"
            ),
            true
        )
        frames.add(frame13)

        // Last entry. Appending a new frame after it leaves the positions of all earlier frames
        // unchanged, but inserting one earlier shifts every later index.
        val frame14 = Frame(
            1115,
            3,
            "rFrame#1115",
            null,
            arrayOf(
                "15-1.jpg",
                "15-2.jpg",
                "15-3.jpg",
                "15-4.jpg",
                "15-5.jpg",
                "15-6.jpg",
                "15-7.jpg",
                "15-8.jpg"
            )
        )
        frames.add(frame14)

        // Always fifteen frames. Nothing here filters the list or checks for duplicate ids.
        return frames
    }
}
