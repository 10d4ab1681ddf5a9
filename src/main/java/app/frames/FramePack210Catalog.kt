/*
 * Builds the nineteen frames of pack 210, numbering them consecutively from the first entry of
 * FrameIdTable.range2801 and adding them in offset order, so list index k holds id firstId + k.
 * Offsets 0 to 6 pass 0 as the second argument, and offsets 7 to 18 pass 210. Every frame passes a
 * trailing true, and only the two six-image frames, at offsets 3 and 17, get a setType call (21
 * and 20). File names mix .jpg and .png, sometimes within one frame, and three entries come from
 * constants instead of literals.
 */
package app.frames

import androidx.work.impl.utils.text.AppStrings
import com.google.android.exoplayer2.metadata.scte35.FqV.uEevueBjWRHRtL
import com.ixlevia.telmelix.data.Frame
import com.ixlevia.videoeffects.data.db.YeGD.KdanPdtTM
import app.effects.FrameIdTable

object FramePack210Catalog {
    @JvmStatic
    fun buildFrames(): List<Frame> {
        val frames = mutableListOf<Frame>()
        // Ids run on from the pack's first id; each name carries the number one above its frame's id.
        val firstId = FrameIdTable.range2801[0]

        // Eight-image frames here place their _d files at indexes 2 and 6, as with 01_03_d.jpg and
        // 01_07_d.jpg. Every eight-image frame in this pack follows that layout, and none of them
        // gets a setType call.
        val frame0 = Frame(
            firstId,
            0,
            "rFrame#${firstId + 1}",
            null,
            arrayOf(
                "01_01.jpg",
                "01_02.jpg",
                "01_03_d.jpg",
                "01_04.jpg",
                "01_05.jpg",
                "01_06.jpg",
                "01_07_d.jpg",
                "01_08.jpg"
            ),
            true
        )
        frames.add(frame0)

        // Names are passed exactly as written, so index 0 is 02_01.png and index 1 is 02_02.jpg.
        // Only 02_01 and 02_05 carry .png in this frame.
        val frame1 = Frame(
            firstId + 1,
            0,
            "rFrame#${firstId + 2}",
            null,
            arrayOf(
                "02_01.png",
                "02_02.jpg",
                "02_03_d.jpg",
                "02_04.jpg",
                "02_05.png",
                "02_06.jpg",
                "02_07_d.jpg",
                "02_08.jpg"
            ),
            true
        )
        frames.add(frame1)

        val frame2 = Frame(
            firstId + 2,
            0,
            "rFrame#${firstId + 3}",
            null,
            arrayOf(
                "03_01.png",
                "03_02.png",
                "03_03_d.png",
                "03_04.png",
                "03_05.png",
                "03_06.png",
                "03_07_d.png",
                "03_08.png"
            ),
            true
        )
        frames.add(frame2)

        // Six-image type 21 layout of 01, 03, 02_d, 04, 05_d, 06, matching the type 21 frames of
        // pack 159.
        val frame3 = Frame(
            firstId + 3,
            0,
            "rFrame#${firstId + 4}",
            null,
            arrayOf(
                "04_01.png",
                "04_03.png",
                "04_02_d.png",
                "04_04.png",
                "04_05_d.png",
                "04_06.png"
            ),
            true
        )
        // Only offsets 3 and 17 call setType in this pack. The other seventeen frames get no type
        // call here.
        frame3.setType(21)
        frames.add(frame3)

        // Same mixed-extension pattern as offset 1: 05_01 and 05_05 are .png, and the rest are
        // .jpg.
        val frame4 = Frame(
            firstId + 4,
            0,
            "rFrame#${firstId + 5}",
            null,
            arrayOf(
                "05_01.png",
                "05_02.jpg",
                "05_03_d.jpg",
                "05_04.jpg",
                "05_05.png",
                "05_06.jpg",
                "05_07_d.jpg",
                "05_08.jpg"
            ),
            true
        )
        frames.add(frame4)

        // Index 1 comes from uEevueBjWRHRtL.tzXVDGqEaTU rather than a literal, so it need not
        // follow the 06_nn pattern. The other seven names are literal .jpg files.
        val frame5 = Frame(
            firstId + 5,
            0,
            "rFrame#${firstId + 6}",
            null,
            arrayOf(
                "06_01.jpg",
                uEevueBjWRHRtL.tzXVDGqEaTU,
                "06_03_d.jpg",
                "06_04.jpg",
                "06_05.jpg",
                "06_06.jpg",
                "06_07_d.jpg",
                "06_08.jpg"
            ),
            true
        )
        frames.add(frame5)

        val frame6 = Frame(
            firstId + 6,
            0,
            "rFrame#${firstId + 7}",
            null,
            arrayOf(
                "07_01.png",
                "07_02.png",
                "07_03_d.png",
                "07_04.png",
                "07_05.png",
                "07_06.png",
                "07_07_d.png",
                "07_08.png"
            ),
            true
        )
        frames.add(frame6)

        // From offset 7 on, the second argument switches from 0 to 210, while ids keep counting
        // from the same firstId, so this frame's id is firstId + 7.
        val frame7 = Frame(
            firstId + 7,
            210,
            "rFrame#${firstId + 8}",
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
        )
        frames.add(frame7)

        // Index 5 is the constant KdanPdtTM.PGPMzIzO. The same holder supplies a different field,
        // at index 1 of one frame, in pack 223.
        val frame8 = Frame(
            firstId + 8,
            210,
            "rFrame#${firstId + 9}",
            null,
            arrayOf(
                "09_01.png",
                "09_02.png",
                "09_03_d.png",
                "09_04.png",
                "09_05.png",
                KdanPdtTM.PGPMzIzO,
                "09_07_d.png",
                "09_08.png"
            ),
            true
        )
        frames.add(frame8)

        val frame9 = Frame(
            firstId + 9,
            210,
            "rFrame#${firstId + 10}",
            null,
            arrayOf(
                "10_01.jpg",
                "10_02.jpg",
                "10_03_d.jpg",
                "10_04.jpg",
                "10_05.jpg",
                "10_06.jpg",
                "10_07_d.jpg",
                "10_08.jpg"
            ),
            true
        )
        frames.add(frame9)

        // Index 4 is AppStrings.sampleImageName rather than a literal, and the remaining seven
        // names are .jpg literals.
        val frame10 = Frame(
            firstId + 10,
            210,
            "rFrame#${firstId + 11}",
            null,
            arrayOf(
                "11_01.jpg",
                "11_02.jpg",
                "11_03_d.jpg",
                "11_04.jpg",
                AppStrings.sampleImageName,
                "11_06.jpg",
                "11_07_d.jpg",
                "11_08.jpg"
            ),
            true
        )
        frames.add(frame10)

        val frame11 = Frame(
            firstId + 11,
            210,
            "rFrame#${firstId + 12}",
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
        frames.add(frame11)

        val frame12 = Frame(
            firstId + 12,
            210,
            "rFrame#${firstId + 13}",
            null,
            arrayOf(
                "13_01.png",
                "13_02.png",
                "13_03_d.png",
                "13_04.png",
                "13_05.png",
                "13_06.png",
                "13_07_d.png",
                "13_08.png"
            ),
            true
        )
        frames.add(frame12)

        val frame13 = Frame(
            firstId + 13,
            210,
            "rFrame#${firstId + 14}",
            null,
            arrayOf(
                "14_01.png",
                "14_02.png",
                "14_03_d.png",
                "14_04.png",
                "14_05.png",
                "14_06.png",
                "14_07_d.png",
                "14_08.png"
            ),
            true
        )
        frames.add(frame13)

        val frame14 = Frame(
            firstId + 14,
            210,
            "rFrame#${firstId + 15}",
            null,
            arrayOf(
                "15_01.png",
                "15_02.png",
                "15_03_d.png",
                "15_04.png",
                "15_05.png",
                "15_06.png",
                "15_07_d.png",
                "15_08.png"
            ),
            true
        )
        frames.add(frame14)

        val frame15 = Frame(
            firstId + 15,
            210,
            "rFrame#${firstId + 16}",
            null,
            arrayOf(
                "16_01.png",
                "16_02.png",
                "16_03_d.png",
                "16_04.png",
                "16_05.png",
                "16_06.png",
                "16_07_d.png",
                "16_08.png"
            ),
            true
        )
        frames.add(frame15)

        val frame16 = Frame(
            firstId + 16,
            210,
            "rFrame#${firstId + 17}",
            null,
            arrayOf(
                "17_01.png",
                "17_02.png",
                "17_03_d.png",
                "17_04.png",
                "17_05.png",
                "17_06.png",
                "17_07_d.png",
                "17_08.png"
            ),
            true
        )
        frames.add(frame16)

        // Offset 17 is the only type 20 frame here. Its last two files run 18_06_d then 18_05, the
        // same swap seen in the type 20 frame at offset 0 of pack 159.
        val frame17 = Frame(
            firstId + 17,
            210,
            "rFrame#${firstId + 18}",
            null,
            arrayOf(
                "18_01.png",
                "18_02.png",
                "18_03_d.png",
                "18_04.png",
                "18_06_d.png",
                "18_05.png"
            ),
            true
        )
        frame17.setType(20)
        frames.add(frame17)

        // The final frame returns to the eight-image .png layout, with no setType call.
        val frame18 = Frame(
            firstId + 18,
            210,
            "rFrame#${firstId + 19}",
            null,
            arrayOf(
                "19_01.png",
                "19_02.png",
                "19_03_d.png",
                "19_04.png",
                "19_05.png",
                "19_06.png",
                "19_07_d.png",
                "19_08.png"
            ),
            true
        )
        frames.add(frame18)

        // Returns 19 frames, with ids firstId through firstId + 18.
        return frames
    }
}
