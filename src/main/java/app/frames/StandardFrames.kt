/*
 * Builds the fixed list of standard frames, all with pack id 0 and hard-coded names, plus four
 * placeholder entries that have no images. The 23 real frames draw ids from one counter that
 * starts at the first value of FrameIdTable.range1227 and is post-incremented for each frame, so
 * their ids follow list order, while the placeholders use a separate counter. The Frame overload
 * is chosen by argument list: five arguments for plain image lists, an added boolean and Int for
 * the longer lists, and a lone Int for three four-image frames.
 */
package app.frames

import app.effects.FrameIdTable
import com.ironsource.mediationsdk.adunit.adapter.jfsc.hpanGEq
import com.ixlevia.telmelix.data.Frame

object StandardFrames {

    @JvmStatic
    fun buildFrames(): List<Frame> {
        val result = mutableListOf<Frame>()

        run {
            // id++ hands its current value to each Frame and then advances. With a base of 200,
            // the first frame is 200, rFrame#1003 is 201, and rFrame#1258, the last, is 222.
            // Inserting a frame shifts every id after it.
            var id = FrameIdTable.range1227[0]
            // These names are literals unrelated to the id, unlike the pack builders, which
            // compute rFrame# from id + 1.
            result += Frame(
                id++, 0, "rFrame#1039", null,
                arrayOf("f39_01.jpg", "f39_02.jpg", "f39_03.jpg", "f39_04.jpg",
                    "f39_05.jpg", "f39_06.jpg", "f39_07.jpg", "f39_08.jpg")
            )

            result += Frame(
                id++, 0, "rFrame#1003", null,
                arrayOf("fa_01_1.jpg", "fa_01_2.jpg", "fa_01_3.jpg", "fa_01_4.jpg",
                    "fa_01_5.jpg", "fa_01_6.jpg", "fa_01_7.jpg", "fa_01_8.jpg")
            )

            run {
                // These frames pass ten files, eight jpg then two png, followed by true and a
                // trailing Int. That Int is given per frame and is not computed from the array
                // length.
                val f = Frame(
                    id++, 0, "rFrame#1005", null,
                    arrayOf("f1005_01.jpg", "f1005_02.jpg", "f1005_03_d.jpg", "f1005_04.jpg",
                        "f1005_05.jpg", "f1005_06.jpg", "f1005_07_d.jpg", "f1005_08.jpg",
                        "f1005_09.png", "f1005_10.png"), true, 9
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1006", null,
                    arrayOf("f1006_01.jpg", "f1006_02.jpg", "f1006_03_d.jpg", "f1006_04.jpg",
                        "f1006_05.jpg", "f1006_06.jpg", "f1006_07_d.jpg", "f1006_08.jpg",
                        "f1006_09.png", "f1006_10.png"), true, 9
                )
                result += f
            }

            run {
                // This frame has nine files and a trailing 6, where its neighbours have ten files
                // and 9.
                val f = Frame(
                    id++, 0, "rFrame#1007", null,
                    arrayOf("f1007_01.jpg", "f1007_02.jpg", "f1007_03_d.jpg", "f1007_04.jpg",
                        "f1007_05.jpg", "f1007_06.jpg", "f1007_07_d.jpg", "f1007_08.jpg",
                        "f1007_09.png"), true, 6
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1008", null,
                    arrayOf("f1008_01.jpg", "f1008_02.jpg", "f1008_03_d.jpg", "f1008_04.jpg",
                        "f1008_05.jpg", "f1008_06.jpg", "f1008_07_d.jpg", "f1008_08.jpg",
                        "f1008_09.png", "f1008_10.png"), true, 9
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1009", null,
                    arrayOf("f1009_01.jpg", "f1009_02.jpg", "f1009_03_d.jpg", "f1009_04.jpg",
                        "f1009_05.jpg", "f1009_06.jpg", "f1009_07_d.jpg", "f1009_08.jpg",
                        "f1009_09.png", "f1009_10.png"), true, 9
                )
                result += f
            }

            run {
                // It has the same ten-file layout as the frames before it, but passes 8 as the
                // trailing value.
                val f = Frame(
                    id++, 0, "rFrame#1010", null,
                    arrayOf("f1010_01.jpg", "f1010_02.jpg", "f1010_03_d.jpg", "f1010_04.jpg",
                        "f1010_05.jpg", "f1010_06.jpg", "f1010_07_d.jpg", "f1010_08.jpg",
                        "f1010_09.png", "f1010_10.png"), true, 8
                )
                result += f
            }

            run {
                // The four eight-file frames from rFrame#1011 to rFrame#1015 have no png files and
                // pass -1 as the trailing value.
                val f = Frame(
                    id++, 0, "rFrame#1011", null,
                    arrayOf("f1011_01.jpg", "f1011_02.jpg", "f1011_03_d.jpg", "f1011_04.jpg",
                        "f1011_05.jpg", "f1011_06.jpg", "f1011_07_d.jpg", "f1011_08.jpg"), true, -1
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1012", null,
                    arrayOf("f1012_01.jpg", "f1012_02.jpg", "f1012_03_d.jpg", "f1012_04.jpg",
                        "f1012_05.jpg", "f1012_06.jpg", "f1012_07_d.jpg", "f1012_08.jpg"), true, -1
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1013", null,
                    arrayOf("f1013_01.jpg", "f1013_02.jpg", "f1013_03_d.jpg", "f1013_04.jpg",
                        "f1013_05.jpg", "f1013_06.jpg", "f1013_07_d.jpg", "f1013_08.jpg"), true, -1
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1015", null,
                    arrayOf("f1015_01.jpg", "f1015_02.jpg", "f1015_03_d.jpg", "f1015_04.jpg",
                        "f1015_05.jpg", "f1015_06.jpg", "f1015_07_d.jpg", "f1015_08.jpg"), true, -1
                )
                result += f
            }

            run {
                // rFrame#1016 and rFrame#1017 have twelve files, four of them png, and pass 15.
                val f = Frame(
                    id++, 0, "rFrame#1016", null,
                    arrayOf("f1016_01.jpg", "f1016_02.jpg", "f1016_03_d.jpg", "f1016_04.jpg",
                        "f1016_05.jpg", "f1016_06.jpg", "f1016_07_d.jpg", "f1016_08.jpg",
                        "f1016_09.png", "f1016_10.png", "f1016_11.png", "f1016_12.png"), true, 15
                )
                result += f
            }

            run {
                val f = Frame(
                    id++, 0, "rFrame#1017", null,
                    arrayOf("f1017_01.jpg", "f1017_02.jpg", "f1017_03_d.jpg", "f1017_04.jpg",
                        "f1017_05.jpg", "f1017_06.jpg", "f1017_07_d.jpg", "f1017_08.jpg",
                        "f1017_09.png", "f1017_10.png", "f1017_11.png", "f1017_12.png"), true, 15
                )
                result += f
            }

            // These three four-file frames use the overload with only an Int after the array and
            // no boolean, and each passes 12.
            result += Frame(
                id++, 0, "rFrame#1242", null,
                arrayOf("f1242_01.png", "f1242_02_d.png", "f1242_03.png", "f1242_04_d.png"), 12
            )
            result += Frame(
                id++, 0, "rFrame#1245", null,
                arrayOf("f1245_01.png", "f1245_02_d.png", "f1245_03.png", "f1245_04_d.png"), 12
            )
            result += Frame(
                id++, 0, "rFrame#1251", null,
                arrayOf("f1251_01.png", "f1251_02_d.png", "f1251_03.png", "f1251_04_d.png"), 12
            )
            // From here on, frames pass eight png files to the five-argument constructor, as the
            // first two frames did with jpg files.
            result += Frame(
                id++, 0, "rFrame#1253", null,
                arrayOf("f1253_01.png", "f1253_02.png", "f1253_03_d.png", "f1253_04.png",
                    hpanGEq.Fysx, "f1253_06.png", "f1253_07_d.png", "f1253_08.png")
            )
            result += Frame(
                id++, 0, "rFrame#1254", null,
                arrayOf("f1254_01.png", "f1254_02.png", "f1254_03_d.png", "f1254_04.png",
                    "f1254_05.png", "f1254_06.png", "f1254_07_d.png", "f1254_08.png")
            )
            result += Frame(
                id++, 0, "rFrame#1255", null,
                arrayOf("f1255_01.png", "f1255_02.png", "f1255_03_d.png", "f1255_04.png",
                    "f1255_05.png", "f1255_06.png", "f1255_07_d.png", "f1255_08.png")
            )
            result += Frame(
                id++, 0, "rFrame#1256", null,
                arrayOf("f1256_01.png", "f1256_02.png", "f1256_03_d.png", "f1256_04.png",
                    "f1256_05.png", "f1256_06.png", "f1256_07_d.png", "f1256_08.png")
            )
            result += Frame(
                id++, 0, "rFrame#1257", null,
                arrayOf("f1257_01.png", "f1257_02.png", "f1257_03_d.png", "f1257_04.png",
                    "f1257_05.png", "f1257_06.png", "f1257_07_d.png", "f1257_08.png")
            )
            result += Frame(
                id++, 0, "rFrame#1258", null,
                arrayOf("f1258_01.png", "f1258_02.png", "f1258_03_d.png", "f1258_04.png",
                    "f1258_05.png", "f1258_06.png", "f1258_07_d.png", "f1258_08.png")
            )

            // Entries without any images
            var fakeId = FrameIdTable.range1041[0]
            // Placeholders count from range1041[0] on their own counter, so adding a standard
            // frame never moves them. With a fake base of 500 they take 500 to 503.
            result += Frame(fakeId++, 0, "fakeFrame#1041", null, null)
            // The placeholder names 1041 to 1044 are literals and match the fake counter only by
            // position. Each is given a null image array.
            result += Frame(fakeId++, 0, "fakeFrame#1042", null, null)
            result += Frame(fakeId++, 0, "fakeFrame#1043", null, null)
            result += Frame(fakeId++, 0, "fakeFrame#1044", null, null)
        }

        // The list holds the 23 standard frames in id order followed by the four placeholders, 27
        // entries in all.
        return result
    }
}
