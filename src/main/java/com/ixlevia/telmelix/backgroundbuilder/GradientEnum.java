/*
 * Defines a fixed catalog of gradient presets: each enum constant carries a default angle and an
 * ordered array of color stops, and GradientInfo exposes them. Each constant's constructor call
 * stores its angle and stops once, when the enum is initialized, and the two getters hand those
 * stored values back unchanged. Tile mode and the width and height dividers are the same for every
 * constant: getTileMode reads GradientInfo.tileMode and both divider methods return 1. Callers
 * pick a preset by constant, by name such as g01, or by position in values(), then read its stops
 * and angle; no method needs another to be called first.
 */
package com.ixlevia.telmelix.backgroundbuilder;

import com.criteo.publisher.logging.qtY.AGsZDHpErUJ;
import com.ironsource.mediationsdk.adunit.adapter.internal.iz.HmHVvjoeTO;
import com.ironsource.mediationsdk.config.HoiJ.jbBwpmPIP;
import com.smaato.sdk.core.webview.NY.UGjRqHVzcUR;

import kl.ao.sWMdkbkcDUSmX;

import app.gradient2.GradientInfo;
import app.gradient2.GradientStop;

/**
 * Declaration order fixes each constant's ordinal and its place in values(), so g01 has ordinal 0
 * and g146 has ordinal 145. Adding new presets after g146 keeps every existing ordinal. Inserting
 * or reordering constants shifts the ordinals seen by any code that stores or indexes presets by
 * position. Each constant's name() is its identifier, for example "g37", so renaming one also
 * changes the string that valueOf accepts for it.
 */
public enum GradientEnum implements GradientInfo {
    /**
     * The first argument is the default angle returned by getDefaultAngle. Each following
     * GradientStop pairs a position with a "#rrggbb" color. Within every constant in this table,
     * positions never decrease from the first stop to the last, and new rows follow the same
     * order. A literal 0 or 1 here is the same position as 0f or 1f.
     */
    g01(60, new GradientStop(0, "#ff84ad"), new GradientStop(1, "#a2dbff")),
    /**
     * The angle argument is an int literal passed to a double parameter, so 28 is stored as 28.0
     * with no rounding. Nothing here wraps it into a range or converts it to radians.
     */
    g02(28, new GradientStop(0, "#f8ff84"), new GradientStop(1, "#91d9ff")),
    g03(90, new GradientStop(0, "#f44051"), new GradientStop(1, "#ff959f")),
    g04(90, new GradientStop(0, "#828282"), new GradientStop(1, "#dddddd")),
    /**
     * This is the first constant with an interior stop. The 0.74 stop splits the position range
     * into two segments, 0 to 0.74 and 0.74 to 1, so the first segment spans 74 percent of it and
     * the second 26 percent.
     */
    g05(76, new GradientStop(0, "#b3d673"), new GradientStop(0.74f, "#b8f5d1"), new GradientStop(1, "#d0de73")),
    g06(90, new GradientStop(0, "#f17a7c"), new GradientStop(0.76f, "#be595b"), new GradientStop(1, "#fd9b9d")),
    /**
     * At -125, this is the lowest angle in the table, and g32's 140 is the highest. Angles are
     * stored exactly as written, so negative values and values above 90 reach getDefaultAngle
     * without being folded into any range.
     */
    g07(-125, new GradientStop(0f, "#882300"), new GradientStop(0.52f, "#ff7200"), new GradientStop(1f, "#ffcc00")),
    g08(90, new GradientStop(0f, "#9b0000"), new GradientStop(1, "#ff8400")),
    g09(90, new GradientStop(0, "#5ea6ff"), new GradientStop(0.44f, "#008aff"), new GradientStop(1, "#94cbff")),
    g10(90, new GradientStop(0, "#e9a3f7"), new GradientStop(0.49f, "#ea4af8"), new GradientStop(1, "#e9b5f6")),
    g11(90, new GradientStop(0, "#47c0d2"), new GradientStop(0.47f, "#4677c1"), new GradientStop(1, "#3ec7e9")),
    g12(90, new GradientStop(0, "#ed9017"), new GradientStop(0.5f, "#f8d04a"), new GradientStop(1, "#f6e6b5")),
    g13(90, new GradientStop(0, "#536200"), new GradientStop(0.22f, "#404d00"), new GradientStop(1f, "#9eb500")),
    g14(90, new GradientStop(0, "#e3e4d3"), new GradientStop(0.22f, "#6c8000"), new GradientStop(1, "#e9ef8a")),
    g15(90, new GradientStop(0, "#959c3f"), new GradientStop(1, "#d6daa6")),
    g16(90, new GradientStop(0, "#febed2"), new GradientStop(0.42f, "#fd94a8"), new GradientStop(1f, "#fddfe5")),
    g17(90, new GradientStop(0, "#70a09a"), new GradientStop(1, "#d4f9f7")),
    g18(90, new GradientStop(0, "#ffcf84"), new GradientStop(1, "#ff8098")),
    g19(90, new GradientStop(0, "#4f326a"), new GradientStop(1, "#e2a380")),
    g20(45, new GradientStop(0, "#eedbba"), new GradientStop(1, "#cc947b")),
    /**
     * The last stop repeats g20's final color, #cc947b, and g21 adds a 0.55 stop in front of it.
     * Editing one of these colors does not change the other constant, because each row builds its
     * own GradientStop objects.
     */
    g21(110, new GradientStop(0f, "#39313d"), new GradientStop(0.55f, "#fcffb4"), new GradientStop(1, "#cc947b")),
    g22(-41, new GradientStop(0, "#af9ed7"), new GradientStop(1, "#305d80")),
    g23(102, new GradientStop(0, "#670260"), new GradientStop(1, "#f28b7a")),
    g24(50, new GradientStop(0, "#f98b68"), new GradientStop(0.51f, "#f5cc72"), new GradientStop(1, "#fe0065")),
    /**
     * The argument list runs onto the next source line. The constant has five stops, and #c2ac7d
     * appears both at 0.23 and at the final stop 1.
     */
    g25(90, new GradientStop(0, "#f5d99a"), new GradientStop(0.23f, "#c2ac7d"), new GradientStop(0.51f, "#ddc489"), new GradientStop(0.68f, "#edd399"),
            new GradientStop(1, "#c2ac7d")),
    /**
     * g26 and g27 share the first color #485d78 and a middle stop at 0.51. They differ only in the
     * color at 0.51 and in the end color, so a change meant for both must be made in both rows.
     */
    g26(90, new GradientStop(0, "#485d78"), new GradientStop(0.51f, "#e18379"), new GradientStop(1, "#e4bea7")),
    g27(90, new GradientStop(0, "#485d78"), new GradientStop(0.51f, "#7b9c87"), new GradientStop(1, "#d4d9a1")),
    g28(74, new GradientStop(0, "#764a6b"), new GradientStop(0.51f, "#e38b75"), new GradientStop(1, "#edd29a")),
    g29(74, new GradientStop(0, "#5d4c78"), new GradientStop(0.51f, "#8d5e88"), new GradientStop(1, "#d19b91")),
    /**
     * Six stops, with #6d6d6d at 0.14 and 0.55 alternating with #bababa at 0.37 and 0.75. The ends
     * are #b4b4b4 at 0 and #979797 at 1.
     */
    g30(50, new GradientStop(0, "#b4b4b4"), new GradientStop(0.14f, "#6d6d6d"), new GradientStop(0.37f, "#bababa"), new GradientStop(0.55f, "#6d6d6d"),
            new GradientStop(0.75f, "#bababa"), new GradientStop(1, "#979797")),
    g31(50, new GradientStop(0, "#f5d99a"), new GradientStop(0.13f, "#c2ac7d"), new GradientStop(0.51f, "#ffe29f"), new GradientStop(0.68f, "#c2ac7d"),
            new GradientStop(0.85f, "#eaca7f"), new GradientStop(1, "#c2ac7d")),
    /**
     * The 0.39 stop takes its color from the field Hei of sWMdkbkcDUSmX instead of a literal, so
     * that field's value at enum initialization decides this stop's color. The other six stops
     * repeat in pairs: #8d5d85 at 0 and 0.85, #604a7b at 0.09 and 1, and #cd9d93 at 0.25 and 0.6.
     */
    g32(140, new GradientStop(0, "#8d5d85"), new GradientStop(0.09f, "#604a7b"), new GradientStop(0.25f, "#cd9d93"), new GradientStop(0.39f, sWMdkbkcDUSmX.Hei),
            new GradientStop(0.6f, "#cd9d93"), new GradientStop(0.85f, "#8d5d85"), new GradientStop(1, "#604a7b")),
    g33(60, new GradientStop(0, "#03cbe4"), new GradientStop(0.38f, "#0080c7"), new GradientStop(1, "#021e68")),
    /**
     * The stops at 0 and 0.47 both hold #ad70d4, so the whole 0 to 0.47 range has the same color
     * at both ends. Only the 0.47 to 1 segment changes color, ending at #a74fc4.
     */
    g34(125, new GradientStop(0f, "#ad70d4"), new GradientStop(0.47f, "#ad70d4"), new GradientStop(1f, "#a74fc4")),
    /**
     * Five stops alternate #97461a and #fbd8c5 before ending on #6c2e16. g83 reuses the same three
     * colors with a different angle, 0 instead of 51, and a different layout of positions.
     */
    g35(51, new GradientStop(0f, "#97461a"), new GradientStop(0.27f, "#fbd8c5"), new GradientStop(0.48f, "#97461a"), new GradientStop(0.72f, "#fbd8c5"),
            new GradientStop(1f, "#6c2e16")),
    g36(51, new GradientStop(0, "#38021c"), new GradientStop(0.18f, "#9a1e76"), new GradientStop(1, "#7f7cf1")),
    g37(51, new GradientStop(0, "#9a1e76"), new GradientStop(0.46f, "#fed82f"), new GradientStop(1, "#8be8de")),
    g38(90, new GradientStop(0, "#a18e5f"), new GradientStop(0.18f, "#f1f083"), new GradientStop(1, "#bdb06c")),
    g39(51, new GradientStop(0, "#b30050"), new GradientStop(0.19f, "#f55c00"), new GradientStop(0.52f, "#fcc2b8"), new GradientStop(0.71f, "#f55c00"),
            new GradientStop(1f, "#fcf6b8")),
    g40(51, new GradientStop(0, "#2e0e37"), new GradientStop(0.52f, "#a72585"), new GradientStop(1, "#8673e6")),
    /**
     * The last two stops both carry #72aaf4, at 0.76 and at 1, so the 0.76 to 1 segment has the
     * same color at both ends.
     */
    g41(51, new GradientStop(0, "#ffb43d"), new GradientStop(0.38f, "#f9f943"), new GradientStop(0.76f, "#72aaf4"), new GradientStop(1, "#72aaf4")),
    g42(51, new GradientStop(0, "#d5f37a"), new GradientStop(0.45f, "#f9f8d2"), new GradientStop(0.76f, "#b4e6ad")),
    g43(90, new GradientStop(0, "#91eef6"), new GradientStop(1, "#0f70ad")),
    g44(40, new GradientStop(0, "#abe6fc"), new GradientStop(1, "#0fa96d")),
    g45(90, new GradientStop(0, "#4f8016"), new GradientStop(1, "#bde28c")),
    g46(90, new GradientStop(0, "#b1ac05"), new GradientStop(1, "#fff4b6")),
    g47(90, new GradientStop(0, "#0a5c58"), new GradientStop(1, "#31cbc0")),
    g48(52, new GradientStop(0, "#d22a05"), new GradientStop(1, "#f8aa97")),
    /**
     * The final stop's color comes from the field oBs of AGsZDHpErUJ rather than a literal. The
     * two stops before it are ordinary literals at 0 and 0.3.
     */
    g49(52, new GradientStop(0f, "#720826"), new GradientStop(0.3f, "#98143a"), new GradientStop(1f, AGsZDHpErUJ.oBs)),
    g50(62, new GradientStop(0, "#c89961"), new GradientStop(1f, "#deac95"), new GradientStop(1f, "#ffcde6")),
    /**
     * -35 is shared by g51, g54 and g55. It is stored as -35.0, so getDefaultAngle returns a
     * negative number for these constants.
     */
    g51(-35, new GradientStop(0, "#84adc2"), new GradientStop(0.43f, "#d5b4f6"), new GradientStop(0.78f, "#ffffff"), new GradientStop(1f, "#fcdbff")),
    g52(-25, new GradientStop(0f, "#ffffff"), new GradientStop(0.34f, "#fdc77b"), new GradientStop(0.52f, "#f99c6a"), new GradientStop(0.67f, "#e3c0a9"),
            new GradientStop(0.83f, "#d3f5fb"), new GradientStop(1f, "#ffffff")),
    g53(35, new GradientStop(0, "#bceb96"), new GradientStop(0.17f, "#f2f7a3"), new GradientStop(0.5f, "#f3fffa"), new GradientStop(0.87f, "#f3fffa"),
            new GradientStop(1, "#b5f7fb")),
    g54(-35, new GradientStop(0, "#2b2b2b"), new GradientStop(0.18f, "#212121"), new GradientStop(0.39f, "#b33333"), new GradientStop(0.64f, "#472828"),
            new GradientStop(0.70f, "#444343"), new GradientStop(0.75f, "#3e2f2f"), new GradientStop(0.88f, "#580000"), new GradientStop(1f, "#bb8484")),
    /**
     * The 0.25 stop reads its color from the field PYQ of HmHVvjoeTO, and the other six stops are
     * literals. The same holder class also supplies g95's middle color.
     */
    g55(-35, new GradientStop(0, "#fffbf6"), new GradientStop(0.25f, HmHVvjoeTO.PYQ), new GradientStop(0.42f, "#d8d8d7"), new GradientStop(0.58f, "#fcdaae"),
            new GradientStop(0.73f, "#fab145"), new GradientStop(0.94f, "#c2c2c2"), new GradientStop(1f, "#e2e0e0")),
    /**
     * g56 through g59 all use -38, so a change to this shared angle must be made in each of the
     * four rows.
     */
    g56(-38, new GradientStop(0f, "#b3adf8"), new GradientStop(0.10f, "#ab85ee"), new GradientStop(0.24f, "#bd67de"), new GradientStop(0.35f, "#d35ccb"),
            new GradientStop(0.77f, "#ac5261"), new GradientStop(1f, "#ffffff")),
    g57(-38, new GradientStop(0f, "#ffffff"), new GradientStop(0.37f, "#ffb58d"), new GradientStop(0.69f, "#ffd772"), new GradientStop(0.91f, "#fefbab"),
            new GradientStop(1f, "#fdfea8")),
    g58(-38, new GradientStop(0f, "#edaebe"), new GradientStop(0.08f, "#edaebe"), new GradientStop(0.29f, "#ccd0e3"), new GradientStop(0.47f, "#bdaed4"),
            new GradientStop(0.84f, "#e56d8e"), new GradientStop(1f, "#ffb8c7")),
    g59(-38, new GradientStop(0, "#d6f98a"), new GradientStop(0.33f, "#fcf5a1"), new GradientStop(0.76f, "#ead2d6"), new GradientStop(1f, "#ae8dc1")),
    /**
     * The first two stops repeat #d0ecfc at 0 and 0.08, which keeps the color the same across that
     * first segment. The remaining three stops run from dark blue tones to #80dcb8 at 1.
     */
    g60(-45, new GradientStop(0, "#d0ecfc"), new GradientStop(0.08f, "#d0ecfc"), new GradientStop(0.39f, "#27247b"), new GradientStop(0.76f, "#16406c"),
            new GradientStop(1f, "#80dcb8")),
    /**
     * g61 and g113 share their first color #0b0b0a, the stops at 0.24, 0.47 and 0.71, and the end
     * color #090909. g61 uses angle 70 and a 0.21 stop, while g113 uses 90, moves that stop to
     * 0.23 with a different color, and adds one more at 0.73.
     */
    g61(70, new GradientStop(0, "#0b0b0a"), new GradientStop(0.21f, "#262c2e"), new GradientStop(0.24f, "#326366"), new GradientStop(0.47f, "#51989c"),
            new GradientStop(0.71f, "#7dd9df"), new GradientStop(1f, "#090909")),
    /**
     * Ten stops over three source lines. g114 starts from the same data but uses angle 0, drops
     * the 0.15 stop, and adds #d1fefb at 0.02 and 0.91, giving it eleven stops.
     */
    g62(70, new GradientStop(0f, "#000000"), new GradientStop(0.13f, "#262626"), new GradientStop(0.15f, "#172721"), new GradientStop(0.26f, "#0f9f93"),
            new GradientStop(0.28f, "#d1fefb"), new GradientStop(0.40f, "#d1fefb"), new GradientStop(0.48f, "#2c3638"), new GradientStop(0.72f, "#0f9f93"),
            new GradientStop(0.81f, "#172721"), new GradientStop(1f, "#070707")),
    /**
     * The end colors differ only in the last hex digit, #4b9d74 against #4b9d73, around a
     * near-white middle stop at 0.51.
     */
    g63(90, new GradientStop(0, "#4b9d74"), new GradientStop(0.51f, "#fcfbff"), new GradientStop(1f, "#4b9d73")),
    g64(90, new GradientStop(0f, "#1b5e56"), new GradientStop(0.15f, "#f1ffff"), new GradientStop(0.18f, "#4fb8b2"), new GradientStop(0.30f, "#1b5e56"),
            new GradientStop(0.51f, "#929e96"), new GradientStop(0.56f, "#f9eff5"), new GradientStop(0.72f, "#1e4e39"), new GradientStop(0.81f, "#5bbfb4"),
            new GradientStop(1f, "#2d5d49")),
    g65(90, new GradientStop(0f, "#2a2506"), new GradientStop(0.05f, "#faf292"), new GradientStop(0.14f, "#bfa300"), new GradientStop(0.27f, "#bfa300"),
            new GradientStop(0.36f, "#faf292"), new GradientStop(0.55f, "#372000"), new GradientStop(0.57f, "#f7ed92"), new GradientStop(0.75f, "#bfa300"),
            new GradientStop(1f, "#382100")),
    g66(90, new GradientStop(0f, "#8e7700"), new GradientStop(0.02f, "#8e7700"), new GradientStop(0.09f, "#513c02"), new GradientStop(0.21f, "#a48900"),
            new GradientStop(0.39f, "#fbf292"), new GradientStop(0.49f, "#705b00"), new GradientStop(0.67f, "#bc8e00"), new GradientStop(0.72f, "#705b00"),
            new GradientStop(0.81f, "#fbf292"), new GradientStop(0.92f, "#bca000"), new GradientStop(1f, "#f8ee92")),
    g67(45, new GradientStop(0, "#798a13"), new GradientStop(0.04f, "#2e3400"), new GradientStop(0.19f, "#fbfabc"), new GradientStop(0.35f, "#eadb74"),
            new GradientStop(0.51f, "#f6eb9a"), new GradientStop(0.68f, "#979d67"), new GradientStop(0.71f, "#322c15"), new GradientStop(0.96f, "#f6eb9a"),
            new GradientStop(1f, "#223400")),
    g68(75, new GradientStop(0, "#9ca10e"), new GradientStop(0.10f, "#414708"), new GradientStop(0.18f, "#404808"), new GradientStop(0.36f, "#dfff00"),
            new GradientStop(0.41f, "#ffff0d"), new GradientStop(0.59f, "#273d19"), new GradientStop(0.67f, "#414708"), new GradientStop(0.78f, "#397100"),
            new GradientStop(0.83f, "#273d19"), new GradientStop(0.94f, "#ffff0d"), new GradientStop(1f, "#29340e")),
    g69(36, new GradientStop(0, "#979d67"), new GradientStop(0.08f, "#2e3400"), new GradientStop(0.21f, "#fbfabc"), new GradientStop(0.35f, "#eadb74"),
            new GradientStop(0.42f, "#322815"), new GradientStop(0.51f, "#f6eb9a"), new GradientStop(0.68f, "#9d8767"), new GradientStop(0.71f, "#322c15"),
            new GradientStop(0.96f, "#f6eb9a"), new GradientStop(1f, "#223400")),
    g70(0, new GradientStop(0f, "#251f17"), new GradientStop(0.08f, "#8e8200"), new GradientStop(0.10f, "#d1c755"), new GradientStop(0.30f, "#423f0d"),
            new GradientStop(0.41f, "#b9aa29"), new GradientStop(0.67f, "#d1c755"), new GradientStop(0.67f, "#414708"), new GradientStop(0.80f, "#b9aa29"),
            new GradientStop(0.89f, "#726f17"), new GradientStop(1f, "#0e0904")),
    /**
     * Three stops: #341800 and #341900 at the ends around #f6eb9a at 0.51. The ends are close but
     * not identical colors.
     */
    g71(90, new GradientStop(0f, "#341800"), new GradientStop(0.51f, "#f6eb9a"), new GradientStop(1f, "#341900")),
    g72(90, new GradientStop(0f, "#131400"), new GradientStop(0.07f, "#533b00"), new GradientStop(0.28f, "#fcf285"), new GradientStop(0.36f, "#533b00"),
            new GradientStop(0.84f, "#fcf285"), new GradientStop(1f, "#554400")),
    g73(16, new GradientStop(0, "#966c1e"), new GradientStop(0.49f, "#fff8dc"), new GradientStop(0.70f, "#ad7e28"), new GradientStop(1, "#e3d2b2")),
    g74(90, new GradientStop(0, "#402c16"), new GradientStop(0.35f, "#89753b"), new GradientStop(0.54f, "#e4d4b0"), new GradientStop(0.75f, "#917945"),
            new GradientStop(1f, "#7c5e28")),
    g75(0, new GradientStop(0f, "#b87333"), new GradientStop(0.11f, "#ffd8d5"), new GradientStop(0.30f, "#ffd8d5"), new GradientStop(0.36f, "#b87637"),
            new GradientStop(0.47f, "#f6b081"), new GradientStop(0.55f, "#ffd8d5"), new GradientStop(0.59f, "#b87637"), new GradientStop(0.72f, "#f6b080"),
            new GradientStop(0.90f, "#ffd8d5"), new GradientStop(0.93f, "#c4874d"), new GradientStop(1f, "#b87637")),
    g76(90, new GradientStop(0f, "#b87333"), new GradientStop(0.13f, "#fff8dc"), new GradientStop(0.17f, "#9c5b15"), new GradientStop(0.49f, "#fff8dc"),
            new GradientStop(0.70f, "#b87333"), new GradientStop(0.94f, "#9e5e18"), new GradientStop(0.96f, "#fff8dc"), new GradientStop(1f, "#9d5d17")),
    /**
     * g77 and g115 share their last two stops, #ffcccc at 0.81 and #006699 at 1. g77 has angle 12
     * and g115 has 90, and their first two stops differ.
     */
    g77(12, new GradientStop(0, "#ff9966"), new GradientStop(0.60f, "#00ccff"), new GradientStop(0.81f, "#ffcccc"), new GradientStop(1, "#006699")),
    /**
     * Sixteen stops over four source lines. The outer colors mirror each other: #3e1511 at 0 and
     * 1, #9d4517 at 0.09 and 0.90, and #e9bf5d at 0.21 and 0.82. The blue tones sit between 0.36
     * and 0.71.
     */
    g78(90, new GradientStop(0f, "#3e1511"), new GradientStop(0.09f, "#9d4517"), new GradientStop(0.21f, "#e9bf5d"), new GradientStop(0.27f, "#a88066"),
            new GradientStop(0.31f, "#c0a892"), new GradientStop(0.36f, "#727d8d"), new GradientStop(0.44f, "#496082"), new GradientStop(0.48f, "#4a5d7e"),
            new GradientStop(0.52f, "#5b8cb8"), new GradientStop(0.55f, "#56b8e5"), new GradientStop(0.59f, "#609ac8"), new GradientStop(0.64f, "#639ac6"),
            new GradientStop(0.71f, "#84a7b9"), new GradientStop(0.82f, "#e9bf5d"), new GradientStop(0.90f, "#9d4517"), new GradientStop(1f, "#3e1511")),
    /**
     * Eleven stops alternate a dark tone, #9c6867 after the first stop, with a light pink near
     * #efb4ac. The first stop is #996666 rather than #9c6867, and the last stop returns to
     * #9c6867.
     */
    g79(0, new GradientStop(0f, "#996666"), new GradientStop(0.08f, "#efb4ac"), new GradientStop(0.13f, "#9c6867"), new GradientStop(0.23f, "#f1b7ae"),
            new GradientStop(0.36f, "#9c6867"), new GradientStop(0.47f, "#f1b6ae"), new GradientStop(0.59f, "#9c6867"), new GradientStop(0.72f, "#efb4ac"),
            new GradientStop(0.80f, "#9c6867"), new GradientStop(0.92f, "#efb4ac"), new GradientStop(1f, "#9c6867")),
    g80(0, new GradientStop(0f, "#996666"), new GradientStop(0.04f, "#f7d3dd"), new GradientStop(0.27f, "#d1a9b0"), new GradientStop(0.32f, "#996666"),
            new GradientStop(0.61f, "#996666"), new GradientStop(0.78f, "#e7c3ca"), new GradientStop(0.97f, "#f7d6e0"), new GradientStop(1f, "#996666")),
    g81(90, new GradientStop(0f, "#000000"), new GradientStop(0.09f, "#a95eb2"), new GradientStop(0.47f, "#e8b2f4"), new GradientStop(0.60f, "#1f1f1f"),
            new GradientStop(0.70f, "#000000"), new GradientStop(0.94f, "#f2b6ff"), new GradientStop(1f, "#f2b6ff")),
    g82(85, new GradientStop(0, "#000000"), new GradientStop(0.20f, "#000000"), new GradientStop(0.24f, "#5f3266"), new GradientStop(0.47f, "#92519c"),
            new GradientStop(0.71f, "#d57ddf"), new GradientStop(0.74f, "#614064"), new GradientStop(1f, "#000000")),
    g83(0, new GradientStop(0f, "#97461a"), new GradientStop(0.30f, "#fbd8c5"), new GradientStop(0.83f, "#6c2e16"), new GradientStop(1f, "#efdbcd")),
    g84(90, new GradientStop(0f, "#000000"), new GradientStop(0.19f, "#663232"), new GradientStop(0.22f, "#ffffff"), new GradientStop(0.48f, "#663232"),
            new GradientStop(0.54f, "#9c5151"), new GradientStop(0.61f, "#ffffff"), new GradientStop(0.74f, "#df7d7d"), new GradientStop(0.94f, "#000000"),
            new GradientStop(1f, "#000000")),
    g85(0, new GradientStop(0f, "#855656"), new GradientStop(0.03f, "#f0bccb"), new GradientStop(0.23f, "#dca7b7"), new GradientStop(0.32f, "#855656"),
            new GradientStop(0.61f, "#996666"), new GradientStop(0.76f, "#efbbca"), new GradientStop(0.87f, "#855656"), new GradientStop(0.97f, "#efbbca"),
            new GradientStop(1f, "#855656")),
    /**
     * The colors after the 0.50 stop repeat those before it in reverse, with #804845 at both ends.
     * The positions are not exactly symmetric, though: 0.12 before the middle is matched by 0.86,
     * which lies 0.14 from the end.
     */
    g86(90, new GradientStop(0, "#804845"), new GradientStop(0.12f, "#9d6664"), new GradientStop(0.24f, "#b07f7f"), new GradientStop(0.37f, "#c19d9d"),
            new GradientStop(0.50f, "#dcd2d2"), new GradientStop(0.61f, "#c19d9d"), new GradientStop(0.75f, "#b07f7f"), new GradientStop(0.86f, "#9d6664"),
            new GradientStop(1f, "#804845")),
    /**
     * Sixteen stops alternate #996666 and #fff8dc until the last two, which are both #996666 at
     * 0.94 and 1. The final segment therefore has the same color at both ends.
     */
    g87(0, new GradientStop(0f, "#996666"), new GradientStop(0.11f, "#fff8dc"), new GradientStop(0.19f, "#996666"), new GradientStop(0.27f, "#fff8dc"),
            new GradientStop(0.33f, "#996666"), new GradientStop(0.42f, "#fff8dc"), new GradientStop(0.46f, "#996666"), new GradientStop(0.50f, "#fff8dc"),
            new GradientStop(0.55f, "#996666"), new GradientStop(0.58f, "#fff8dc"), new GradientStop(0.72f, "#996666"), new GradientStop(0.77f, "#fff8dc"),
            new GradientStop(0.79f, "#996666"), new GradientStop(0.86f, "#fff8dc"), new GradientStop(0.94f, "#996666"), new GradientStop(1f, "#996666")),
    g88(90, new GradientStop(0, "#e5c4a3"), new GradientStop(0.16f, "#e2d6c5"), new GradientStop(0.47f, "#cab2a9"), new GradientStop(0.68f, "#ded0cb"),
            new GradientStop(0.76f, "#fcfcfc"), new GradientStop(0.83f, "#e4dbd5"), new GradientStop(1f, "#e5d2bc")),
    /**
     * g89 and g90 have adjacent angles of -89 and -90. Their stop lists are unrelated.
     */
    g89(-89, new GradientStop(0, "#ffffff"), new GradientStop(0.12f, "#685180"), new GradientStop(0.51f, "#ffffff"), new GradientStop(0.52f, "#665469"),
            new GradientStop(0.87f, "#f0f0f0"), new GradientStop(1f, "#343434")),
    g90(-90, new GradientStop(0, "#271b33"), new GradientStop(0.13f, "#96909f"), new GradientStop(0.22f, "#bfbbc7"), new GradientStop(0.35f, "#948d9f"),
            new GradientStop(0.45f, "#aca5b8"), new GradientStop(0.49f, "#d8d3e0"), new GradientStop(0.61f, "#c4bece"), new GradientStop(0.63f, "#a099aa"),
            new GradientStop(0.72f, "#a099aa"), new GradientStop(0.84f, "#d8d3e0"), new GradientStop(0.89f, "#ffffff"), new GradientStop(0.92f, "#86808f"),
            new GradientStop(1f, "#30243c")),
    g91(0, new GradientStop(0, "#9c8fb6"), new GradientStop(0.38f, "#e2deeb"), new GradientStop(0.50f, "#fcfbff"), new GradientStop(0.61f, "#e2deeb"),
            new GradientStop(0.72f, "#e2deeb"), new GradientStop(1f, "#9a8db4")),
    g92(90, new GradientStop(0, "#271b33"), new GradientStop(0.13f, "#7e7887"), new GradientStop(0.17f, "#ffffff"), new GradientStop(0.20f, "#a5a1ac"),
            new GradientStop(0.35f, "#948d9f"), new GradientStop(0.45f, "#a89fb5"), new GradientStop(0.49f, "#d8d3e0"), new GradientStop(0.61f, "#c4bece"),
            new GradientStop(0.64f, "#958f9f"), new GradientStop(0.72f, "#a099aa"), new GradientStop(0.84f, "#c4bece"), new GradientStop(0.88f, "#ffffff"),
            new GradientStop(0.91f, "#7e7887"), new GradientStop(1f, "#30243c")),
    g93(90, new GradientStop(0f, "#2a3234"), new GradientStop(0.14f, "#7c9293"), new GradientStop(0.30f, "#32383b"), new GradientStop(0.48f, "#b9cbcc"),
            new GradientStop(0.52f, "#d3dfe0"), new GradientStop(0.68f, "#363d40"), new GradientStop(0.73f, "#b9cbcc"), new GradientStop(1f, "#5b6164")),
    g94(90, new GradientStop(0f, "#7f858f"), new GradientStop(0.19f, "#282e30"), new GradientStop(0.31f, "#657174"), new GradientStop(0.38f, "#83909f"),
            new GradientStop(0.42f, "#373b3c"), new GradientStop(0.49f, "#9aa7aa"), new GradientStop(0.60f, "#faffff"), new GradientStop(0.77f, "#383d3e"),
            new GradientStop(0.84f, "#9aa7aa"), new GradientStop(1f, "#e7f9fc")),
    /**
     * The 0.48 stop takes its color from the field EAgigZuFYEXObaC of HmHVvjoeTO. The ends are the
     * literals #afdcf4 and #b5dcee.
     */
    g95(90, new GradientStop(0, "#afdcf4"), new GradientStop(0.48f, HmHVvjoeTO.EAgigZuFYEXObaC), new GradientStop(1f, "#b5dcee")),
    g96(85, new GradientStop(0, "#000000"), new GradientStop(0.21f, "#141f29"), new GradientStop(0.23f, "#324e66"), new GradientStop(0.31f, "#4c6b8f"),
            new GradientStop(0.47f, "#51749c"), new GradientStop(0.71f, "#7db7df"), new GradientStop(0.74f, "#c7e3f7"), new GradientStop(1f, "#ffffff")),
    /**
     * This constant shares g95's middle position 0.48 and its end color #b5dcee. Here the 0.48
     * stop is the literal #f9fbfc, and the angle is 12 rather than 90.
     */
    g97(12, new GradientStop(0, "#090a33"), new GradientStop(0.48f, "#f9fbfc"), new GradientStop(1f, "#b5dcee")),
    g98(85, new GradientStop(0, "#000000"), new GradientStop(0.12f, "#152c63"), new GradientStop(0.18f, "#668ab7"), new GradientStop(0.23f, "#c6eafd"),
            new GradientStop(0.29f, "#4c73a7"), new GradientStop(0.34f, "#17356b"), new GradientStop(0.4f, "#050a25"), new GradientStop(0.56f, "#415b84"),
            new GradientStop(0.60f, "#d3edfd"), new GradientStop(0.65f, "#7499ca"), new GradientStop(0.68f, "#1d1d4d"), new GradientStop(0.75f, "#040e32"),
            new GradientStop(0.83f, "#1f2d5e"), new GradientStop(0.95f, "#1d1d50"), new GradientStop(1f, "#34619f")),
    g99(90, new GradientStop(0, "#202020"), new GradientStop(0.14f, "#aeaeae"), new GradientStop(0.40f, "#313131"), new GradientStop(0.64f, "#969696"),
            new GradientStop(0.82f, "#3d3d3d"), new GradientStop(1f, "#bababa")),
    g100(90, new GradientStop(0, "#000000"), new GradientStop(0.12f, "#303030"), new GradientStop(0.18f, "#668ab7"), new GradientStop(0.24f, "#7c7c7c"),
            new GradientStop(0.35f, "#3f3f3f"), new GradientStop(0.50f, "#a0a0a0"), new GradientStop(0.75f, "#cacaca"), new GradientStop(0.85f, "#626262"),
            new GradientStop(1f, "#101010")),
    g101(39, new GradientStop(0, "#000000"), new GradientStop(0.06f, "#454545"), new GradientStop(0.09f, "#808080"), new GradientStop(0.36f, "#030505"),
            new GradientStop(0.49f, "#808080"), new GradientStop(0.59f, "#010101"), new GradientStop(0.72f, "#808080"), new GradientStop(0.87f, "#808080"),
            new GradientStop(0.91f, "#333333"), new GradientStop(1f, "#0b1010")),
    g102(90, new GradientStop(0, "#000000"), new GradientStop(0.41f, "#6d6d6d"), new GradientStop(0.44f, "#ffffff"), new GradientStop(0.85f, "#151515"),
            new GradientStop(1f, "#ffffff")),
    /**
     * #030505 appears six times, at 0.21, 0.33, 0.36, 0.44, 0.52 and 0.78. The 0.69 stop reads its
     * color from the field hZOPlWFIg of jbBwpmPIP, and the other stops are literals.
     */
    g103(12, new GradientStop(0, "#000000"), new GradientStop(0.21f, "#030505"), new GradientStop(0.25f, "#ffffff"), new GradientStop(0.33f, "#030505"),
            new GradientStop(0.36f, "#030505"), new GradientStop(0.44f, "#030505"), new GradientStop(0.52f, "#030505"), new GradientStop(0.59f, "#010101"),
            new GradientStop(0.69f, jbBwpmPIP.hZOPlWFIg), new GradientStop(0.72f, "#fefefe"), new GradientStop(0.78f, "#030505"), new GradientStop(1f, "#0b1010")),
    g104(90, new GradientStop(0, "#000000"), new GradientStop(0.17f, "#444444"), new GradientStop(0.23f, "#808080"), new GradientStop(0.36f, "#030505"),
            new GradientStop(0.49f, "#808080"), new GradientStop(0.59f, "#010101"), new GradientStop(0.72f, "#fefefe"), new GradientStop(0.76f, "#7d7d7d"),
            new GradientStop(1f, "#0b1010")),
    g105(90, new GradientStop(0, "#b2fdfc"), new GradientStop(0.07f, "#050733"), new GradientStop(0.49f, "#aff8f8"), new GradientStop(0.93f, "#04062b"),
            new GradientStop(0.97f, "#94dddd"), new GradientStop(1f, "#282828")),
    /**
     * Eleven stops alternate strictly between #d6f9f9 and #080e20, starting and ending on #d6f9f9.
     * The gaps are uneven, for example 0.03 to 0.07 against 0.51 to 0.69.
     */
    g106(0, new GradientStop(0f, "#d6f9f9"), new GradientStop(0.03f, "#080e20"), new GradientStop(0.07f, "#d6f9f9"), new GradientStop(0.23f, "#080e20"),
            new GradientStop(0.25f, "#d6f9f9"), new GradientStop(0.48f, "#080e20"), new GradientStop(0.51f, "#d6f9f9"), new GradientStop(0.69f, "#080e20"),
            new GradientStop(0.93f, "#d6f9f9"), new GradientStop(0.97f, "#080e20"), new GradientStop(1f, "#d6f9f9")),
    g107(90, new GradientStop(0f, "#aca9a2"), new GradientStop(0.17f, "#000000"), new GradientStop(0.40f, "#d6d3cc"), new GradientStop(0.52f, "#373736"),
            new GradientStop(0.55f, "#000000"), new GradientStop(0.72f, "#dfdedc"), new GradientStop(1f, "#dfdedc")),
    g108(90, new GradientStop(0f, "#000001"), new GradientStop(0.20f, "#b6aeae"), new GradientStop(0.51f, "#000001"), new GradientStop(0.57f, "#a19999"),
            new GradientStop(0.83f, "#000001"), new GradientStop(1f, "#b2afaf")),
    g109(90, new GradientStop(0f, "#1d1426"), new GradientStop(0.14f, "#7d7688"), new GradientStop(0.17f, "#ffffff"), new GradientStop(0.35f, "#7d7688"),
            new GradientStop(0.46f, "#7d7688"), new GradientStop(0.49f, "#d8d3e0"), new GradientStop(0.61f, "#c4bece"), new GradientStop(0.65f, "#7d7688"),
            new GradientStop(0.72f, "#7f7a86"), new GradientStop(0.84f, "#c4bece"), new GradientStop(0.88f, "#ffffff"), new GradientStop(0.93f, "#7f7a86"),
            new GradientStop(1f, "#231a2c")),
    /**
     * The colors cycle dark #271b33, mid #e2deeb, light #fcfbff, mid #e2deeb three times, starting
     * at 0, 0.25 and 0.68. A final #30243c at 1 replaces what would be a fourth #271b33.
     */
    g110(0, new GradientStop(0f, "#271b33"), new GradientStop(0.07f, "#e2deeb"), new GradientStop(0.12f, "#fcfbff"), new GradientStop(0.18f, "#e2deeb"),
            new GradientStop(0.25f, "#271b33"), new GradientStop(0.41f, "#e2deeb"), new GradientStop(0.48f, "#fcfbff"), new GradientStop(0.60f, "#e2deeb"),
            new GradientStop(0.68f, "#271b33"), new GradientStop(0.79f, "#e2deeb"), new GradientStop(0.84f, "#fcfbff"), new GradientStop(0.93f, "#e2deeb"),
            new GradientStop(1f, "#30243c")),
    /**
     * A two-stop preset from #285f7c at 0 to white at 1, with the common angle 90.
     */
    g111(90, new GradientStop(0f, "#285f7c"), new GradientStop(1f, "#ffffff")),
    g112(90, new GradientStop(0f, "#ffffff"), new GradientStop(0.33f, "#35466c"), new GradientStop(0.49f, "#ffffff"), new GradientStop(1f, "#030e26")),
    g113(90, new GradientStop(0f, "#0b0b0a"), new GradientStop(0.23f, "#273e3f"), new GradientStop(0.24f, "#326366"), new GradientStop(0.47f, "#51989c"),
            new GradientStop(0.71f, "#7dd9df"), new GradientStop(0.73f, "#2c5052"), new GradientStop(1f, "#090909")),
    g114(0, new GradientStop(0f, "#000000"), new GradientStop(0.02f, "#d1fefb"), new GradientStop(0.13f, "#262626"), new GradientStop(0.26f, "#0f9f93"),
            new GradientStop(0.28f, "#d1fefb"), new GradientStop(0.40f, "#d1fefb"), new GradientStop(0.48f, "#2c3638"), new GradientStop(0.72f, "#0f9f93"),
            new GradientStop(0.81f, "#172721"), new GradientStop(0.91f, "#d1fefb"), new GradientStop(1f, "#070707")),
    g115(90, new GradientStop(0f, "#d1dae1"), new GradientStop(0.66f, "#297499"), new GradientStop(0.81f, "#ffcccc"), new GradientStop(1f, "#006699")),
    g116(90, new GradientStop(0f, "#ffffff"), new GradientStop(0.10f, "#5a97ba"), new GradientStop(0.50f, "#ffffff"), new GradientStop(0.52f, "#080808"),
            new GradientStop(0.87f, "#f0f0f0"), new GradientStop(1f, "#989898")),
    g117(90, new GradientStop(0f, "#4c301b"), new GradientStop(0.13f, "#d6b955"), new GradientStop(0.27f, "#fffce7"), new GradientStop(0.38f, "#d7bb5a"),
            new GradientStop(0.55f, "#4c2f1a"), new GradientStop(0.56f, "#fffce7"), new GradientStop(0.81f, "#d7bb5a"), new GradientStop(1f, "#4c301b")),
    g118(90, new GradientStop(0f, "#2c2410"), new GradientStop(0.19f, "#f6ee91"), new GradientStop(0.37f, "#2f2d13"), new GradientStop(0.63f, "#f9f3b5"),
            new GradientStop(0.82f, "#302e17"), new GradientStop(1f, "#faf2b2")),
    g119(90, new GradientStop(0f, "#000000"), new GradientStop(0.19f, "#787878"), new GradientStop(0.41f, "#2d2d2d"), new GradientStop(0.44f, "#d6d3d3"),
            new GradientStop(0.87f, "#2d2d2d"), new GradientStop(1f, "#ffffff")),
    /**
     * The 0.06 stop takes its color from the field mEizkSnjupw of UGjRqHVzcUR. #f8f8ff repeats at
     * 0.34, 0.46, 0.85 and 0.97.
     */
    g120(90, new GradientStop(0f, "#bbb6b8"), new GradientStop(0.06f, UGjRqHVzcUR.mEizkSnjupw), new GradientStop(0.09f, "#bebebe"), new GradientStop(0.34f, "#f8f8ff"),
            new GradientStop(0.46f, "#f8f8ff"), new GradientStop(0.49f, "#414141"), new GradientStop(0.59f, "#a9a9a9"), new GradientStop(0.72f, "#7f7f7f"),
            new GradientStop(0.85f, "#f8f8ff"), new GradientStop(0.97f, "#f8f8ff"), new GradientStop(1f, "#0b1010")),
    g121(90, new GradientStop(0, "#000000"), new GradientStop(0.22f, "#624b5d"), new GradientStop(0.24f, "#9b8094"), new GradientStop(0.68f, "#000000"),
            new GradientStop(0.71f, "#f3bae6"), new GradientStop(1f, "#000000")),
    g122(90, new GradientStop(0, "#372233"), new GradientStop(0.17f, "#eeb7e3"), new GradientStop(0.19f, "#9a608e"), new GradientStop(0.50f, "#caa8c3"),
            new GradientStop(0.81f, "#eeb7e3"), new GradientStop(0.83f, "#694161"), new GradientStop(1f, "#372233")),
    /**
     * Both stops hold #ffffff, so this constant has a single color from 0 to 1. The angle stays 90
     * like most other rows.
     */
    g123(90, new GradientStop(0f, "#ffffff"), new GradientStop(1f, "#ffffff")),
    g124(90, new GradientStop(0f, "#272626"), new GradientStop(0.23f, "#909090"), new GradientStop(0.32f, "#333131"), new GradientStop(0.67f, "#909090"),
            new GradientStop(0.93f, "#3a3737"), new GradientStop(1f, "#909090")),
    g125(0, new GradientStop(0f, "#cdc5ba"), new GradientStop(0.19f, "#545454"), new GradientStop(0.32f, "#ffffff"), new GradientStop(0.73f, "#877d6f"),
            new GradientStop(0.83f, "#cccccc"), new GradientStop(0.85f, "#877d6f"), new GradientStop(1f, "#000000")),
    /**
     * g126 and g128 differ only in the 0.44 stop, #ffffff here against #78500c in g128. Both have
     * angle 45 and the same four other stops.
     */
    g126(45, new GradientStop(0f, "#000000"), new GradientStop(0.18f, "#545454"), new GradientStop(0.44f, "#ffffff"), new GradientStop(0.83f, "#cccccc"),
            new GradientStop(1f, "#000000")),
    g127(-21, new GradientStop(0f, "#ffffff"), new GradientStop(0.30f, "#545454"), new GradientStop(0.47f, "#000000"), new GradientStop(0.58f, "#000000"),
            new GradientStop(1f, "#ffffff")),
    g128(45, new GradientStop(0f, "#000000"), new GradientStop(0.18f, "#545454"), new GradientStop(0.44f, "#78500c"), new GradientStop(0.83f, "#cccccc"),
            new GradientStop(1f, "#000000")),
    g129(0, new GradientStop(0f, "#000000"), new GradientStop(0.06f, "#505050"), new GradientStop(0.18f, "#e1c8be"), new GradientStop(0.20f, "#545454"),
            new GradientStop(0.22f, "#ffb4b4"), new GradientStop(0.36f, "#4b4b4b"), new GradientStop(0.52f, "#b0aa9f"), new GradientStop(0.91f, "#b6b0a6"),
            new GradientStop(1f, "#000000")),
    /**
     * From here to g146, every constant has exactly two stops at 0 and 1. The angles cycle 0, 45,
     * 90 in declaration order, so g130 is 0, g131 is 45, g132 is 90, and so on through g146 at 45.
     */
    g130(0, new GradientStop(0, "#c776b8"), new GradientStop(1, "#d8a07d")),
    g131(45, new GradientStop(0, "#c772c5"), new GradientStop(1, "#d338c4")),
    g132(90, new GradientStop(0, "#666dd5"), new GradientStop(1, "#c13dc6")),
    g133(0, new GradientStop(0, "#026698"), new GradientStop(1, "#01a4b3")),
    g134(45, new GradientStop(0, "#40b4b1"), new GradientStop(1, "#efd0b1")),
    g135(90, new GradientStop(0, "#e67469"), new GradientStop(1, "#f3d0b0")),
    g136(0, new GradientStop(0, "#50235c"), new GradientStop(1, "#a294b8")),
    g137(45, new GradientStop(0, "#412055"), new GradientStop(1, "#019fa0")),
    g138(90, new GradientStop(0, "#b9dd25"), new GradientStop(1, "#04a09f")),
    g139(0, new GradientStop(0, "#e323c8"), new GradientStop(1, "#0318e5")),
    g140(45, new GradientStop(0, "#20f754"), new GradientStop(1, "#0b1cff")),
    g141(90, new GradientStop(0, "#fede4d"), new GradientStop(1, "#f82d1e")),
    g142(0, new GradientStop(0, "#fde930"), new GradientStop(1, "#10f3f9")),
    g143(45, new GradientStop(0, "#0ac6e1"), new GradientStop(1, "#f5017b")),
    g144(90, new GradientStop(0, "#0fe0fe"), new GradientStop(1, "#1104f2")),
    g145(0, new GradientStop(0, "#fdd69b"), new GradientStop(1, "#ff005c")),
    g146(45, new GradientStop(0, "#fe086b"), new GradientStop(1, "#2b2af0"));

    /**
     * The varargs parameter collects the stop arguments into one array in argument order, so a
     * constant with five stops gets a five-element array. Java enum constructors are implicitly
     * private, so the constants above are the only instances.
     */
    GradientEnum(double defAngle, GradientStop... colors) {
        this.mColors = colors;
        this.mDefaultAngle = defAngle;
    }

    /**
     * Holds the stop array built for this constant. The field is final, so the reference cannot be
     * reassigned after construction, although the array's elements are not protected by the field
     * itself.
     */
    private final GradientStop[] mColors;
    /**
     * Holds the angle exactly as passed, for example -125.0 for g07 and 140.0 for g32.
     */
    private final double mDefaultAngle;

    @Override
    public GradientStop[] getColors() {
        // Returns the array held by this constant rather than a copy. Every call therefore yields
        // the same array instance, in the order the stops were written.
        return mColors;
    }

    @Override
    public double getDefaultAngle() {
        // Returns the stored angle with no conversion. Ints from the table come back as whole
        // doubles, such as 76.0 for g05.
        return mDefaultAngle;
    }

    /**
     * Returns 1 for every constant. No per-constant divider is stored, so changing this value
     * changes it for all presets at once.
     */
    public int getHeightDivider() {
        return 1;
    }

    /**
     * Every constant reports the same tile mode, the tileMode constant declared in
     * GradientInfo.
     */
    public int getTileMode() {
        // The value is read from the static field declared on the interface, not from any data
        // held by the constant.
        return GradientInfo.tileMode;
    }

    /**
     * Returns 1 for every constant, matching getHeightDivider. Any per-preset width divider would
     * need a new field and constructor argument.
     */
    public int getWidthDivider() {
        return 1;
    }
}
