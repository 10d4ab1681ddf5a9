/*
 * Builds fifteen frames whose ids run consecutively from the first value of
 * FrameIdTable.range2001. Each frame gets a name string, a fixed array of asset file names and a
 * type set after construction. getFrames does all the work in one pass: it derives every id from
 * the base, creates each Frame, applies setType through also so the same object is added, and
 * returns the list. Nothing is cached, so each call reads the table again and returns a new list
 * of new Frame objects.
 */
package app.frames

import app.effects.FrameIdTable
import com.ixlevia.telmelix.data.Frame

import net.pubnative.lite.sdk.db.JMm.RlCEXdUwAX

/**
 * As in PngFrameCatalog, ids are counted from the first entry of FrameIdTable.range2001
 * instead of being fixed.
 */
object IndexedFrameCatalog {

    /**
     * The list is declared mutable while it is filled, but it is returned typed as a read-only
     * List.
     */
    fun getFrames() : List<Frame> {
        val frames = mutableListOf<Frame>()

        // Only element 0 of range2001 is read, so the table must hold at least one entry. The
        // other ids are offsets from this base, not further table entries.
        val if0 = FrameIdTable.range2001[0]
        // ifi1 through ifi15 are the base plus 1 to 15, so with a base of 2001, ifi14 is 2015.
        // ifi15 is never used as an id, only inside the last frame's name.
        val ifi1 = if0 + 0x01
        val ifi2 = if0 + 0x02;
        val ifi3 = if0 + 0x03;
        val ifi4 = if0 + 0x04;
        val ifi5 = if0 + 0x05;
        val ifi6 = if0 + 0x06;
        val ifi7 = if0 + 0x07;
        val ifi8 = if0 + 0x08;
        val ifi9 = if0 + 0x09;
        val ifi10 = if0 + 0x0A;
        val ifi11 = if0 + 0x0B;
        val ifi12 = if0 + 0x0C;
        val ifi13 = if0 + 0x0D;
        val ifi14 = if0 + 0x0E;
        val ifi15 = if0 + 0x0F;

        // Each name is "rFrame#" followed by the next frame's id, not its own: with a base of 2001
        // this frame has id 2001 and name rFrame#2002. The file prefixes 09 to 23 rise by one per
        // frame, in the same order as the ids.
        frames.add(Frame(if0, 0x00, "rFrame#" + ifi1, null, arrayOf("09_01.jpg", "09_02.jpg", "09_03_d.jpg", "09_04.jpg", "09_05.jpg", "09_06.jpg", "09_07_d.jpg", "09_08.jpg", "09_09.png", "09_10.png"), true).also { it.setType(0x09) })
        // This array holds eleven names and ends in a trailing comma, which Kotlin accepts. In
        // several later arrays 10.png is listed before 09.png, and that order is passed to Frame
        // exactly as written.
        frames.add(Frame(ifi1, 0x00, "rFrame#" + ifi2, null, arrayOf("10_01.jpg", "10_02.jpg", "10_03_d.jpg", "10_04.jpg", "10_05.jpg", "10_06.jpg", "10_07_d.jpg", "10_08.jpg", "10_09.png", "10_10.png", "10_11.png",), true).also { it.setType(0x08) })
        frames.add(Frame(ifi2, 0x00, "rFrame#" + ifi3, null, arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg", "11_05.jpg", "11_06.jpg", "11_07_d.jpg", "11_08.jpg", "11_10.png", "11_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(ifi3, 0x00, "rFrame#" + ifi4, null, arrayOf("12_01.jpg", "12_02.jpg", "12_03_d.jpg", "12_04.jpg", "12_05.jpg", "12_06.jpg", "12_07_d.jpg", "12_08.jpg", "12_10.png", "12_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(ifi4, 0x00, "rFrame#" + ifi5, null, arrayOf("13_01.jpg", "13_02.jpg", "13_03_d.jpg", "13_04.jpg", "13_05.jpg", "13_06.jpg", "13_07_d.jpg", "13_08.jpg", "13_09.png", "13_10.png"), true).also { it.setType(0x0A) })

        // From ifi5 onward the second argument is 0x27 instead of 0x00. The setType values
        // differ per frame and must stay with their frame when entries are reordered.
        frames.add(Frame(ifi5, 0x27, "rFrame#" + ifi6, null, arrayOf("14_01.jpg", RlCEXdUwAX.jopeMrkeScEBMlM, "14_03_d.jpg", "14_04.jpg", "14_05.jpg", "14_06.jpg", "14_07_d.jpg", "14_08.jpg", "14_09.png"), true).also { it.setType(0x0E) })
        frames.add(Frame(ifi6, 0x27, "rFrame#" + ifi7, null, arrayOf("15_01.jpg", "15_02.jpg", "15_03_d.jpg", "15_04.jpg", "15_05.jpg", "15_06.jpg", "15_07_d.jpg", "15_08.jpg", "15_09.png", "15_10.png", "15_11.png"), true).also { it.setType(0x08) })
        frames.add(Frame(ifi7, 0x27, "rFrame#" + ifi8, null, arrayOf("16_01.jpg", "16_02.jpg", "16_03_d.jpg", "16_04.jpg", "16_05.jpg", "16_06.jpg", "16_07_d.jpg", "16_08.jpg", "16_10.png", "16_09.png"), true).also { it.setType(0x0D) })
        frames.add(Frame(ifi8, 0x27, "rFrame#" + ifi9, null, arrayOf("17_01.jpg", "17_02.jpg", "17_03_d.jpg", "17_04.jpg", "17_05.jpg", "17_06.jpg", "17_07_d.jpg", "17_08.jpg", "17_10.png", "17_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(ifi9, 0x27, "rFrame#" + ifi10, null, arrayOf("18_01.jpg", "18_02.jpg", "18_03_d.jpg", "18_04.jpg", "18_05.jpg", "18_06.jpg", "18_07_d.jpg", "18_08.jpg", "18_10.png", "18_09.png"), true).also { it.setType(0x09) })
        // This frame has nine files and type 0x04, while the other nine-file frame here uses 0x0E,
        // so the type cannot be derived from the file count.
        frames.add(Frame(ifi10, 0x27, "rFrame#" + ifi11, null, arrayOf("19_01.jpg", "19_02.jpg", "19_03_d.jpg", "19_04.jpg", "19_05.jpg", "19_06.jpg", "19_07_d.jpg", "19_08.jpg", "19_09.png"), true).also { it.setType(0x04) })
        frames.add(Frame(ifi11, 0x27, "rFrame#" + ifi12, null, arrayOf("20_01.jpg", "20_02.jpg", "20_03_d.jpg", "20_04.jpg", "20_05.jpg", "20_06.jpg", "20_07_d.jpg", "20_08.jpg", "20_10.png", "20_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(ifi12, 0x27, "rFrame#" + ifi13, null, arrayOf("21_01.jpg", "21_02.jpg", "21_03_d.jpg", "21_04.jpg", "21_05.jpg", "21_06.jpg", "21_07_d.jpg", "21_08.jpg", "21_10.png", "21_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(ifi13, 0x27, "rFrame#" + ifi14, null, arrayOf("22_01.jpg", "22_02.jpg", "22_03_d.jpg", "22_04.jpg", "22_05.jpg", "22_06.jpg", "22_07_d.jpg", "22_08.jpg", "22_10.png", "22_09.png"), true).also { it.setType(0x09) })
        // The last frame has id ifi14, and its name ends in ifi15, which is one past the highest
        // id in this list.
        frames.add(Frame(ifi14, 0x27, "rFrame#" + ifi15, null, arrayOf("23_01.jpg", "23_02.jpg", "23_03_d.jpg", "23_04.jpg", "23_05.jpg", "23_06.jpg", "23_07_d.jpg", "23_08.jpg", "23_09.png", "23_10.png"), true).also { it.setType(0x08) })

        // Frames come back in insertion order, with ids ascending from the base.
        return frames
    }

}
