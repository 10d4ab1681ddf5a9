/*
 * Returns twenty-three frames with fixed ids 1501 to 1523, each named "rFrame#" plus its own id
 * and given an asset file list. No type is set and no sixth constructor argument is passed. The
 * list is built fresh on each call to getFrames and depends on no shared state.
 */
package app.frames

import com.appnexus.opensdk.tasksmanager.literals.TaskStrings
import com.ixlevia.telmelix.data.Frame

import net.pubnative.lite.sdk.db.JMm.RlCEXdUwAX

object SmallFrameCatalog {

    fun getFrames() : List<Frame> {
        val frames = mutableListOf<Frame>()

        // Six-file arrays put the _d suffix on the third and fifth names. Extensions vary between
        // frames and sometimes within one array.
        frames.add(Frame(1501, 0x00, "rFrame#1501", null, arrayOf("11_01.jpg", "11_02.jpg", "11_03_d.jpg", "11_04.jpg", "11_05_d.jpg", "11_06.jpg")))
        frames.add(Frame(1502, 0x00, "rFrame#1502", null, arrayOf("13_01.png", "13_02.png", "13_03_d.png", "13_04.png","13_05_d.png", "13_06.png")))
        frames.add(Frame(1503, 0x00, "rFrame#1503", null, arrayOf("14_01.jpg", "14_02.jpg", "14_03_d.jpg", "14_04.jpg", "14_05_d.jpg", "14_06.jpg")))
        frames.add(Frame(1504, 0x00, "rFrame#1504", null, arrayOf("15_01.jpg", "15_02.jpg", "15_03_d.jpg", "15_04.jpg","15_05_d.jpg", "15_06.jpg")))

        // From 1505 onward the second argument is 0x11 instead of 0x00.
        frames.add(Frame(1505, 0x11, "rFrame#1505", null, arrayOf("16_01.png", "16_02.png", "16_03_d.png", "16_04.png", "16_05_d.png", "16_06.png")))
        // The fourth file is a .png among .jpg entries, and the fifth name comes from a constant
        // rather than a literal.
        frames.add(Frame(1506, 0x11, "rFrame#1506", null, arrayOf("17_01.jpg", "17_02.jpg", "17_03_d.jpg", "17_04.png", RlCEXdUwAX.trI, "17_06.jpg")))
        frames.add(Frame(1507, 0x11, "rFrame#1507", null, arrayOf("19_01.jpg", "19_02.jpg", "19_03_d.jpg", "19_04.jpg", "19_05_d.jpg", "19_06.jpg")))
        frames.add(Frame(1508, 0x11, "rFrame#1508", null, arrayOf("20_01.png", "20_02.png", "20_03_d.png", "20_04.png","20_05_d.png", "20_06.png")))
        frames.add(Frame(1509, 0x11, "rFrame#1509", null, arrayOf("21_01.png", "21_02.png", "21_03_d.png", "21_04.png", "21_05_d.png", "21_06.png")))
        frames.add(Frame(1510, 0x11, "rFrame#1510", null, arrayOf("22_01.png", "22_02.png", "22_03_d.png", "22_04.png","22_05_d.png", "22_06.png")))
        frames.add(Frame(1511, 0x11, "rFrame#1511", null, arrayOf("23_01.jpg", "23_02.jpg", "23_03_d.jpg", "23_04.jpg", "23_05_d.jpg", "23_06.jpg")))
        // As in 1506, the fourth entry is a .png while the rest are .jpg.
        frames.add(Frame(1512, 0x11, "rFrame#1512", null, arrayOf("24_01.jpg", "24_02.jpg", "24_03_d.jpg", "24_04.png","24_05_d.jpg", "24_06.jpg")))
        frames.add(Frame(1513, 0x11, "rFrame#1513", null, arrayOf("25_01.jpg", "25_02.jpg", "25_03_d.jpg", "25_04.jpg", "25_05_d.jpg", "25_06.jpg")))
        frames.add(Frame(1514, 0x11, "rFrame#1514", null, arrayOf("26_01.jpg", "26_02.jpg", "26_03_d.jpg", "26_04.jpg","26_05_d.jpg", "26_06.jpg")))
        frames.add(Frame(1515, 0x11, "rFrame#1515", null, arrayOf("27_01.jpg", "27_02.jpg", "27_03_d.jpg", "27_04.jpg", "27_05_d.jpg", "27_06.jpg")))
        frames.add(Frame(1516, 0x11, "rFrame#1516", null, arrayOf("28_01.jpg", "28_02.jpg", "28_03_d.jpg", "28_04.jpg","28_05_d.jpg", "28_06.jpg")))
        frames.add(Frame(1517, 0x11, "rFrame#1517", null, arrayOf("29_01.jpg", "29_02.jpg", "29_03_d.jpg", "29_04.jpg", "29_05_d.jpg", "29_06.jpg")))
        // The sixth name is taken from TaskStrings rather than a literal.
        frames.add(Frame(1518, 0x11, "rFrame#1518", null, arrayOf("31_01.jpg", "31_02.jpg", "31_03_d.jpg", "31_04.jpg","31_05_d.jpg",  TaskStrings.image3106Name)))
        frames.add(Frame(1519, 0x11, "rFrame#1519", null, arrayOf("32_01.jpg", "32_02.jpg", "32_03_d.jpg", "32_04.jpg", "32_05_d.jpg", "32_06.jpg")))
        frames.add(Frame(1520, 0x11, "rFrame#1520", null, arrayOf("34_01.jpg", "34_02.jpg", "34_03_d.jpg", "34_04.jpg","34_05_d.jpg", "34_06.jpg")))

        // The last three frames break the ascending prefix order (18, 12, 30) and have longer
        // lists. 1521 adds a seventh .png, while 1522 and 1523 hold eight files with _d on the
        // third and seventh.
        frames.add(Frame(1521, 0x11, "rFrame#1521", null, arrayOf("18_01.jpg", "18_02.jpg", "18_03_d.jpg", "18_04.jpg", "18_05_d.jpg", "18_06.jpg", "18_07.png")))
        frames.add(Frame(1522, 0x11, "rFrame#1522", null, arrayOf("12_01.jpg", "12_02.jpg", "12_03_d.jpg", "12_04.jpg", "12_05.jpg", "12_06.jpg", "12_07_d.jpg", "12_08.jpg")))
        frames.add(Frame(1523, 0x11, "rFrame#1523", null, arrayOf("30_01.png", "30_02.png", "30_03_d.png", "30_04.png", "30_05.png", "30_06.png", "30_07_d.png", "30_08.png")))

        // The order matches insertion, with ids ascending from 1501.
        return frames
    }

}
