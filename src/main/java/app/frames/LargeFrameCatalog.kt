/*
 * Returns fifteen frames with fixed ids 1401 to 1415, each given a name and an asset file list.
 * Some frames also get a type set after construction. The list is rebuilt on every call to
 * getFrames and reads no table, unlike the catalogs that count their ids up from FrameIdTable.
 */
package app.frames

import com.otaliastudios.transcoder.common.constants.StringConstants
import com.ixlevia.ai.colorize.constants.ColorizeStringConstants
import com.google.android.exoplayer2.metadata.scte35.FqV.uEevueBjWRHRtL
import com.ixlevia.telmelix.data.Frame

object LargeFrameCatalog {

    fun getFrames() : List<Frame> {
        val frames = mutableListOf<Frame>()

        // Each array starts with eight .jpg entries; the literal third and seventh names carry the
        // _d suffix. Frames with more files add .png entries and also call setType, while the
        // eight-file frames do not.
        frames.add(Frame(1401, 0x00, StringConstants.rFrameMarker, null, arrayOf("1_01.jpg", "1_02.jpg", "1_03_d.jpg", "1_04.jpg", "1_05.jpg", "1_06.jpg", "1_07_d.jpg", "1_08.jpg"), true))
        frames.add(Frame(1402, 0x00, "rFrame#1402", null, arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg","11_05.jpg", "11_06.jpg", "11_07_d.jpg", "11_08.jpg", "11_09.png"), true).also { it.setType(0x04) })
        frames.add(Frame(1403, 0x00, "rFrame#1403", null, arrayOf("13_01.jpg", "13_02.jpg", "13_03_d.jpg", "13_04.jpg", "13_05.jpg", "13_06.jpg", "13_07_d.jpg", "13_08.jpg", "13_09.png", "13_10.png"), true).also { it.setType(0x08) })
        frames.add(Frame(1404, 0x00, "rFrame#1404", null, arrayOf("14_01.jpg", "14_02.jpg", "14_03_d.jpg", "14_04.jpg", "14_05.jpg", "14_06.jpg", "14_07_d.jpg", "14_08.jpg"), true))
        // From 1405 onward the second argument is 0x09 instead of 0x00.
        frames.add(Frame(1405, 0x09, "rFrame#1405", null, arrayOf("15_01.jpg", "15_02.jpg", "15_03_d.jpg", "15_04.jpg","15_05.jpg", "15_06.jpg", "15_07_d.jpg", "15_08.jpg"), true))
        frames.add(Frame(1406, 0x09, "rFrame#1406", null, arrayOf("16_01.jpg", "16_02.jpg", "16_03_d.jpg", "16_04.jpg","16_05.jpg", "16_06.jpg", "16_07_d.jpg", "16_08.jpg", "16_09.png", "16_10.png"), true).also { it.setType(0x08) })
        frames.add(Frame(1407, 0x09, "rFrame#1407", null, arrayOf("17_01.jpg", "17_02.jpg", "17_03_d.jpg", "17_04.jpg", "17_05.jpg", "17_06.jpg", "17_07_d.jpg", "17_08.jpg", "17_10.png", "17_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(1408, 0x09, "rFrame#1408", null, arrayOf("18_01.jpg", "18_02.jpg", "18_03_d.jpg", "18_04.jpg", "18_05.jpg", "18_06.jpg", "18_07_d.jpg", "18_08.jpg", "18_09.png", "18_10.png"), true).also { it.setType(0x08) })
        // Here the third file name is a constant rather than a literal, so its value is defined
        // outside this list.
        frames.add(Frame(1409, 0x09, "rFrame#1409", null, arrayOf("19_01.jpg", "19_02.jpg", uEevueBjWRHRtL.qVYisUdXP, "19_04.jpg", "19_05.jpg", "19_06.jpg", "19_07_d.jpg", "19_08.jpg", "19_09.png", "19_10.png"), true).also { it.setType(0x07) })
        // File prefixes follow string order rather than numeric order, so prefix 2 comes after 19
        // and prefix 8 after 23. The prefixes do not match the digits of the ids.
        frames.add(Frame(1410, 0x09, "rFrame#1410", null, arrayOf("2_01.jpg", "2_02.jpg", "2_03_d.jpg", "2_04.jpg", "2_05.jpg", "2_06.jpg", "2_07_d.jpg", "2_08.jpg"), true))
        frames.add(Frame(1411, 0x09, "rFrame#1411", null, arrayOf("20_01.jpg", "20_02.jpg", "20_03_d.jpg", "20_04.jpg", "20_05.jpg", "20_06.jpg", "20_07_d.jpg", "20_08.jpg", "20_09.png"), true).also { it.setType(0x06) })
        // The name for 1412 comes from ColorizeStringConstants rather than from a literal.
        frames.add(Frame(1412, 0x09, ColorizeStringConstants.rFrameTag, null, arrayOf("22_01.jpg", "22_02.jpg", "22_03_d.jpg", "22_04.jpg","22_05.jpg", "22_06.jpg", "22_07_d.jpg", "22_08.jpg", "22_09.png"), true).also { it.setType(0x04) })
        frames.add(Frame(1413, 0x09, "rFrame#1413", null, arrayOf("23_01.jpg", "23_02.jpg", "23_03_d.jpg", "23_04.jpg", "23_05.jpg", "23_06.jpg", "23_07_d.jpg", "23_08.jpg", "23_10.png", "23_09.png"), true).also { it.setType(0x09) })
        frames.add(Frame(1414, 0x09, "rFrame#1414", null, arrayOf("8_01.jpg", "8_02.jpg", "8_03_d.jpg", "8_04.jpg", "8_05.jpg", "8_06.jpg", "8_07_d.jpg", "8_08.jpg"), true))
        frames.add(Frame(1415, 0x09, "rFrame#1415", null, arrayOf("9_01.jpg", "9_02.jpg", "9_03_d.jpg", "9_04.jpg","9_05.jpg", "9_06.jpg", "9_07_d.jpg", "9_08.jpg", "9_10.png", "9_09.png"), true).also { it.setType(0x09) })

        // Frames are returned in the order they were added, with ids ascending.
        return frames;
    }

}
