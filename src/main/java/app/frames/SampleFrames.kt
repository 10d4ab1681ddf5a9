/*
 * Returns a fixed list of twenty-five frames whose ids run from 1201 to 1225 and are written as
 * literals, so the result depends on no id table or range. The first four frames pass 0 as the
 * second argument and the rest pass 6. Frames 1201 and 1203 to 1208 end with one or two png names
 * after eight jpg names and receive types 4 to 7 through apply. Frame 1202 and the "A_" frames
 * from 1209 on take eight jpg names and no type. Some frames pass a trailing true and others omit
 * it.
 */
package app.frames

import com.taltator.addapptr.ad.networkhelpers.constants.StringConstants
import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants
import com.ixlevia.telmelix.data.Frame

object SampleFrames {
    /**
     * Ids and names are literals, so two calls return lists with the same ids but new Frame
     * objects.
     */
    fun buildFrames(): List<Frame> {
        val frames = mutableListOf<Frame>()

        // Type 4 is used only here, and the ninth entry is the single png after eight jpg names.
        frames.add(
                Frame(1201, 0, "rFrame#1201", null,
                        arrayOf("2_01.jpg", "2_02.jpg", "2_03.jpg", "2_04.jpg", "2_05.jpg", "2_06.jpg", "2_07.jpg", "2_08.jpg", "2_09.png"), true)
                        .apply { setType(4) }
        )

        // This frame has eight jpg names, no png and no setType call, unlike its neighbours.
        frames.add(
                Frame(1202, 0, "rFrame#1201", null,
                        arrayOf("3_01.jpg", "3_02.jpg", "3_03.jpg", "3_04.jpg", "3_05.jpg", "3_06.jpg", "3_07.jpg", "3_08.jpg"), true)
        )

        // Frames 1203 and 1204 share type 5 and the same nine-name layout with a png last.
        frames.add(
                Frame(1203, 0, "rFrame#1201", null,
                        arrayOf("4_01.jpg", "4_02.jpg", "4_03.jpg", "4_04.jpg", "4_05.jpg", "4_06.jpg", "4_07.jpg", "4_08.jpg", "4_09.png"), true)
                        .apply { setType(5) }
        )

        frames.add(
                Frame(1204, 0, "rFrame#1201", null,
                        arrayOf("5_01.jpg", "5_02.jpg", "5_03.jpg", "5_04.jpg", "5_05.jpg", "5_06.jpg", "5_07.jpg", "5_08.jpg", "5_09.png"), true)
                        .apply { setType(5) }
        )

        // From 1205 onward the second argument changes from 0 to 6 and stays 6 for the rest of the
        // list.
        frames.add(
                Frame(1205, 6, "rFrame#1201", null,
                        arrayOf("6_01.jpg", "6_02.jpg", "6_03.jpg", "6_04.jpg", "6_05.jpg", "6_06.jpg", "6_07.jpg", "6_08.jpg", "6_09.png"), true)
                        .apply { setType(6) }
        )

        frames.add(
                Frame(1206, 6, "rFrame#1201", null,
                        arrayOf("7_01.jpg", "7_02.jpg", "7_03.jpg", "7_04.jpg", "7_05.jpg", "7_06.jpg", "7_07.jpg", "7_08.jpg", "7_09.png"), true)
                        .apply { setType(6) }
        )

        // Type 7 frames carry ten names: two trailing png entries after eight jpg names.
        frames.add(
                Frame(1207, 6, "rFrame#1201", null,
                        arrayOf("22_01.jpg", "22_02.jpg", "22_03.jpg", "22_04.jpg", "22_05.jpg", "22_06.jpg", "22_07.jpg", "22_08.jpg", "22_09.png", "22_10.png"), true)
                        .apply { setType(7) }
        )

        frames.add(
                Frame(1208, 6, "rFrame#1201", null,
                        arrayOf("23_01.jpg", "23_02.jpg", "23_03.jpg", "23_04.jpg", "23_05.jpg", "23_06.jpg", "23_07.jpg", "23_08.jpg", "23_09.png", "23_10.png"), true)
                        .apply { setType(7) }
        )

        // The constructor is called with five arguments here, so the last parameter takes whatever
        // Frame's shorter form provides; frames 1210, 1211, 1213, 1216, 1217 and 1221 do the same.
        frames.add(
                Frame(1209, 6, "rFrame#1201", null,
                        arrayOf("A_02-1.jpg", "A_02-2.jpg", "A_02-3.jpg", "A_02-4.jpg", "A_02-5.jpg", "A_02-6.jpg", "A_02-7.jpg", "A_02-8.jpg")
                )
        )

        frames.add(
                Frame(1210, 6, "rFrame#1202", null,
                        arrayOf("A_04-1.jpg", "A_04-2.jpg", "A_04-3.jpg", "A_04-4.jpg", "A_04-5.jpg", "A_04-6.jpg", "A_04-7.jpg", "A_04-8.jpg")
                )
        )

        // The seventh name comes from StringConstants.imageFileName rather than a literal.
        frames.add(
                Frame(1211, 6, "rFrame#1203", null,
                        arrayOf("A_05-1.jpg", "A_05-2.jpg", "A_05-3.jpg", "A_05-4.jpg", "A_05-5.jpg", "A_05-6.jpg", StringConstants.imageFileName, "A_05-8.jpg")
                )
        )

        // This frame passes true explicitly, as do most of the remaining "A_" frames.
        frames.add(
                Frame(1212, 6, "rFrame#1204", null,
                        arrayOf("A_06-1.jpg", "A_06-2.jpg", "A_06-3.jpg", "A_06-4.jpg", "A_06-5.jpg", "A_06-6.jpg", "A_06-7.jpg", "A_06-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1213, 6, "rFrame#1201", null,
                        arrayOf("A_07-1.jpg", "A_07-2.jpg", "A_07-3.jpg", "A_07-4.jpg", "A_07-5.jpg", "A_07-6.jpg", "A_07-7.jpg", "A_07-8.jpg")
                )
        )

        frames.add(
                Frame(1214, 6, "rFrame#1201", null,
                        arrayOf("A_08-1.jpg", "A_08-2.jpg", "A_08-3.jpg", "A_08-4.jpg", "A_08-5.jpg", "A_08-6.jpg", "A_08-7.jpg", "A_08-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1215, 6, "rFrame#1201", null,
                        arrayOf("A_10-1.jpg", "A_10-2.jpg", "A_10-3.jpg", "A_10-4.jpg", "A_10-5.jpg", "A_10-6.jpg", "A_10-7.jpg", "A_10-8.jpg"),
                        true
                )
        )

        // The third name is read from FullscreenConstants.sampleImageName, and the other seven
        // follow the A_11 pattern.
        frames.add(
                Frame(1216, 6, "rFrame#1201", null,
                        arrayOf("A_11-1.jpg", "A_11-2.jpg", FullscreenConstants.sampleImageName, "A_11-4.jpg", "A_11-5.jpg", "A_11-6.jpg", "A_11-7.jpg", "A_11-8.jpg"))
        )

        frames.add(
                Frame(1217, 6, "rFrame#1201", null,
                        arrayOf("A_12-1.jpg", "A_12-2.jpg", "A_12-3.jpg", "A_12-4.jpg", "A_12-5.jpg", "A_12-6.jpg", "A_12-7.jpg", "A_12-8.jpg")
                )
        )

        frames.add(
                Frame(1218, 6, "rFrame#1201", null,
                        arrayOf("A_13-1.jpg", "A_13-2.jpg", "A_13-3.jpg", "A_13-4.jpg", "A_13-5.jpg", "A_13-6.jpg", "A_13-7.jpg", "A_13-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1219, 6, "rFrame#1201", null,
                        arrayOf("A_14-1.jpg", "A_14-2.jpg", "A_14-3.jpg", "A_14-4.jpg", "A_14-5.jpg", "A_14-6.jpg", "A_14-7.jpg", "A_14-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1220, 6, "rFrame#1201", null,
                        arrayOf("A_15-1.jpg", "A_15-2.jpg", "A_15-3.jpg", "A_15-4.jpg", "A_15-5.jpg", "A_15-6.jpg", "A_15-7.jpg", "A_15-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1221, 6, "rFrame#1201", null,
                        arrayOf("A_16-1.jpg", "A_16-2.jpg", "A_16-3.jpg", "A_16-4.jpg", "A_16-5.jpg", "A_16-6.jpg", "A_16-7.jpg", "A_16-8.jpg")
                )
        )

        frames.add(
                Frame(1222, 6, "rFrame#1201", null,
                        arrayOf("A_17-1.jpg", "A_17-2.jpg", "A_17-3.jpg", "A_17-4.jpg", "A_17-5.jpg", "A_17-6.jpg", "A_17-7.jpg", "A_17-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1223, 6, "rFrame#1201", null,
                        arrayOf("A_18-1.jpg", "A_18-2.jpg", "A_18-3.jpg", "A_18-4.jpg", "A_18-5.jpg", "A_18-6.jpg", "A_18-7.jpg", "A_18-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1224, 6, "rFrame#1201", null,
                        arrayOf("A_19-1.jpg", "A_19-2.jpg", "A_19-3.jpg", "A_19-4.jpg", "A_19-5.jpg", "A_19-6.jpg", "A_19-7.jpg", "A_19-8.jpg"),
                        true
                )
        )

        frames.add(
                Frame(1225, 6, "rFrame#1201", null,
                        arrayOf("A_20-1.jpg", "A_20-2.jpg", "A_20-3.jpg", "A_20-4.jpg", "A_20-5.jpg", "A_20-6.jpg", "A_20-7.jpg", "A_20-8.jpg"),
                        true
                )
        )

        // The list is returned without copying and holds twenty-five frames in ascending id order.
        return frames
    }
}
