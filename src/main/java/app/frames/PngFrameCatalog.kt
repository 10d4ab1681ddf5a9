/*
 * Builds twenty-three frames of four PNG files each, with ids counted up from the first value of
 * FrameIdTable.range1901. getFrames derives every id as the base plus a fixed offset, names each
 * frame "rFrame#" plus the following id, and returns a new list on every call. Unlike the other
 * catalogs here, it never calls setType and never passes a sixth constructor argument.
 */
package app.frames

import app.rtb.constants.MessageStrings
import com.ixlevia.telmelix.data.Frame
import app.effects.FrameIdTable

/**
 * Ids are not fixed here. They are counted up from the first entry of FrameIdTable.range1901.
 */
object PngFrameCatalog {

    fun getFrames() : List<Frame> {
        val frames = mutableListOf<Frame>()

        // Index 0x00 is the only read from range1901, so the table needs at least one element.
        val pf0 = FrameIdTable.range1901[0x00]
        // pf1 to pf23 are the base plus 1 to 23, and pf23 serves only in the last name. With a
        // base of 1901, the last frame has id 1923 and name rFrame#1924.
        val pf1 = pf0 + 0x01;
        val pf2 = pf0 + 0x02;
        val pf3 = pf0 + 0x03;
        val pf4 = pf0 + 0x04;
        val pf5 = pf0 + 0x05;
        val pf6 = pf0 + 0x06;
        val pf7 = pf0 + 0x07;
        val pf8 = pf0 + 0x08;
        val pf9 = pf0 + 0x09;
        val pf10 = pf0 + 0x0A;
        val pf11 = pf0 + 0x0B;
        val pf12 = pf0 + 0x0C;
        val pf13 = pf0 + 0x0D;
        val pf14 = pf0 + 0x0E;
        val pf15 = pf0 + 0x0F;
        val pf16 = pf0 + 0x10;
        val pf17 = pf0 + 0x11;
        val pf18 = pf0 + 0x12;
        val pf19 = pf0 + 0x13;
        val pf20 = pf0 + 0x14;
        val pf21 = pf0 + 0x15;
        val pf22 = pf0 + 0x16;
        val pf23 = pf0 + 0x17;

        // Every array lists four files, and the second and fourth carry the _d suffix. The file
        // prefixes skip some numbers (3, 11, 12, 20, 21, 23, 29), so they drift from the id
        // offsets: pf9 uses prefix 13.
        frames.add(Frame(pf0, 0x00, "rFrame#" + pf1, null, arrayOf("1_1.png", "1_2_d.png", "1_3.png", "1_4_d.png")))
        frames.add(Frame(pf1, 0x00, "rFrame#" + pf2, null, arrayOf("2_1.png", "2_2_d.png", "2_3.png", "2_4_d.png")))
        frames.add(Frame(pf2, 0x00, "rFrame#" + pf3, null, arrayOf("4_1.png", "4_2_d.png", "4_3.png", "4_4_d.png")))
        frames.add(Frame(pf3, 0x00, "rFrame#" + pf4, null, arrayOf("5_1.png", "5_2_d.png", "5_3.png", "5_4_d.png")))
        // From pf4 onward the second argument is 0x24 instead of 0x00.
        frames.add(Frame(pf4, 0x24, "rFrame#" + pf5, null, arrayOf("6_1.png", "6_2_d.png", "6_3.png", "6_4_d.png")))
        frames.add(Frame(pf5, 0x24, "rFrame#" + pf6, null, arrayOf("7_1.png", "7_2_d.png", "7_3.png", "7_4_d.png")))
        frames.add(Frame(pf6, 0x24, "rFrame#" + pf7, null, arrayOf("8_1.png", "8_2_d.png", "8_3.png", "8_4_d.png")))
        frames.add(Frame(pf7, 0x24, "rFrame#" + pf8, null, arrayOf("9_1.png", "9_2_d.png", "9_3.png", "9_4_d.png")))
        frames.add(Frame(pf8, 0x24, "rFrame#" + pf9, null, arrayOf("10_1.png", "10_2_d.png", "10_3.png", "10_4_d.png")))
        frames.add(Frame(pf9, 0x24, "rFrame#" + pf10, null, arrayOf("13_1.png", "13_2_d.png", "13_3.png", "13_4_d.png")))
        frames.add(Frame(pf10, 0x24, "rFrame#" + pf11, null, arrayOf("14_1.png", "14_2_d.png", "14_3.png", "14_4_d.png")))
        frames.add(Frame(pf11, 0x24, "rFrame#" + pf12, null, arrayOf("15_1.png", "15_2_d.png", "15_3.png", "15_4_d.png")))
        frames.add(Frame(pf12, 0x24, "rFrame#" + pf13, null, arrayOf("16_1.png", "16_2_d.png", "16_3.png", "16_4_d.png")))
        frames.add(Frame(pf13, 0x24, "rFrame#" + pf14, null, arrayOf("17_1.png", "17_2_d.png", "17_3.png", "17_4_d.png")))
        frames.add(Frame(pf14, 0x24, "rFrame#" + pf15, null, arrayOf("18_1.png", "18_2_d.png", "18_3.png", "18_4_d.png")))
        frames.add(Frame(pf15, 0x24, "rFrame#" + pf16, null, arrayOf("19_1.png", "19_2_d.png", "19_3.png", "19_4_d.png")))
        frames.add(Frame(pf16, 0x24, "rFrame#" + pf17, null, arrayOf("22_1.png", "22_2_d.png", "22_3.png", "22_4_d.png")))
        frames.add(Frame(pf17, 0x24, "rFrame#" + pf18, null, arrayOf("24_1.png", "24_2_d.png", "24_3.png", "24_4_d.png")))
        frames.add(Frame(pf18, 0x24, "rFrame#" + pf19, null, arrayOf("25_1.png", "25_2_d.png", "25_3.png", "25_4_d.png")))
        frames.add(Frame(pf19, 0x24, "rFrame#" + pf20, null, arrayOf("26_1.png", "26_2_d.png", "26_3.png", "26_4_d.png")))
        frames.add(Frame(pf20, 0x24, "rFrame#" + pf21, null, arrayOf("27_1.png", "27_2_d.png", "27_3.png", "27_4_d.png")))
        frames.add(Frame(pf21, 0x24, "rFrame#" + pf22, null, arrayOf("28_1.png", "28_2_d.png", "28_3.png", "28_4_d.png")))
        // The third file name here comes from MessageStrings rather than a literal.
        frames.add(Frame(pf22, 0x24, "rFrame#" + pf23, null, arrayOf("30_1.png", "30_2_d.png", MessageStrings.imageFileName30, "30_4_d.png")))

        // The list keeps insertion order, with ids ascending from pf0.
        return frames
    }

}
