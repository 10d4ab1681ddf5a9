/*
 * Describes the editor tools that can be launched. Each tool has an id, a name, the Activity class
 * to start, icon and label resources, launch extras in a Bundle, a flag for skipping the gallery
 * step, an optional content type that triggers a highlight-dependent extra, and an operation
 * number. Callers get instances from fromName, which matches a tool name ignoring case, calls one
 * private factory function, and caches the result under the exact name string, so repeated lookups
 * share one object and its Bundle. getBundle writes highlight-related keys into that shared Bundle
 * before returning it, while copy gives an instance with its own copy of the extras. writeToParcel
 * and CREATOR move the fields through a Parcel in one fixed order.
 */
package com.ixlevia.telmelix.main

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.bundleOf

import app.highlight.HighlightManager2

import com.ixlevia.cloningstamp.visual.EditorCloneActivity
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.ArtStylesChooserActivity
import com.ixlevia.telmelix.visual.Editor3DEffectActivity
import com.ixlevia.telmelix.visual.EditorAreaAutoLevelsActivity
import com.ixlevia.telmelix.visual.EditorAutoLevelsActivity
import com.ixlevia.telmelix.visual.EditorBlendActivity2
import com.ixlevia.telmelix.visual.EditorColorSplashActivity
import com.ixlevia.telmelix.visual.EditorFiltersEffectsActivity
import com.ixlevia.telmelix.visual.EditorLensBoostActivity
import com.ixlevia.telmelix.visual.EditorMirrorActivity
import com.ixlevia.telmelix.visual.EditorNoCropActivity
import com.ixlevia.telmelix.visual.EditorPaintActivity
import com.ixlevia.telmelix.visual.EditorRedEyesActivity
import com.ixlevia.telmelix.visual.EditorSmartEffectsActivity
import com.ixlevia.telmelix.visual.EditorVignetteActivity
import com.ixlevia.telmelix.visual.EditorWatermarkActivity
import com.ixlevia.telmelix.visual.WelneVelActivity
import com.ixlevia.telmelix.visual.Text2ImageActivity
import com.ixlevia.telmelix.visual.VideoEffectChoiceActivity
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.activities.AutoTuneToolActivity
import com.ixlevia.telmelix.visual.activities.CartoonToolActivity
import com.ixlevia.telmelix.visual.activities.ColorizeToolActivity
import com.ixlevia.telmelix.visual.activities.EditorBigDecorActivity
import com.ixlevia.telmelix.visual.activities.EditorBlurActivity
import com.ixlevia.telmelix.visual.activities.EditorBrightnessContrastActivity
import com.ixlevia.telmelix.visual.activities.EditorChangeColorsActivity
import com.ixlevia.telmelix.visual.activities.EditorCropActivity
import com.ixlevia.telmelix.visual.activities.EditorHSTActivity
import com.ixlevia.telmelix.visual.activities.EditorLightningActivity
import com.ixlevia.telmelix.visual.activities.EditorPIPEffectsActivity
import com.ixlevia.telmelix.visual.activities.EditorRotateActivity
import com.ixlevia.telmelix.visual.activities.EditorShapesActivity
import com.ixlevia.telmelix.visual.activities.EditorSharpenActivity
import com.ixlevia.telmelix.visual.activities.EditorSlopeActivity
import com.ixlevia.telmelix.visual.activities.EditorStickersActivity
import com.ixlevia.telmelix.visual.activities.EditorStretchActivity
import com.ixlevia.telmelix.visual.activities.EditorTextStartDialogActivity
import com.ixlevia.telmelix.visual.activities.EnhanceToolActivity
import com.ixlevia.telmelix.visual.activities.FacialRecognitionActivity
import com.ixlevia.telmelix.visual.activities.RetouchToolActivity
import com.ixlevia.telmelix.visual.activities.StickersSwipeyTabsActivity
import com.ixlevia.telmelix.visual.activities.TextEditorActivity
import com.ixlevia.telmelix.visual.activities.blur_background.EditorBlurBackgroundActivity
import com.ixlevia.telmelix.visual.EditorFramesActivity
import com.ixlevia.telmelix.visual.activities.object_removal.EditorLanriVelActivity
import com.ixlevia.telmelix.visual.activities.replace_background.SolteRiaActivity
import com.ixlevia.telmelix.visual.activities.uncrop.EditorUncropActivity

import java.util.HashMap

import kotlin.jvm.internal.wx.LegbAD

/**
 * Information about an editor instrument (tool) and how to launch it.
 */
class InstrumentInfo(
    val id: Int,
    val name: String,
    val intentClass: Class<*>,
    val drawableId: Int,
    val stringId: Int,
    private val bundle: Bundle = Bundle(),
    val skipOpenGallery: Boolean = false,
    val openWhatsNewForContentType: Int? = null,
    val operationId: Int = Int.MAX_VALUE
) : Parcelable {

    // The bundle is copied by default so that the copy does not share extras with the original
    fun copy(
        id: Int = this.id,
        name: String = this.name,
        intentClass: Class<*> = this.intentClass,
        drawableId: Int = this.drawableId,
        stringId: Int = this.stringId,
        bundle: Bundle = Bundle(this.bundle),
        skipOpenGallery: Boolean = this.skipOpenGallery,
        openWhatsNewForContentType: Int? = this.openWhatsNewForContentType,
        operationId: Int = this.operationId
    ): InstrumentInfo = InstrumentInfo(
        id,
        name,
        intentClass,
        drawableId,
        stringId,
        bundle,
        skipOpenGallery,
        openWhatsNewForContentType,
        operationId
    )

    /**
     * Returns this instance's own Bundle, not a copy, after possibly writing one key into it.
     * Anything a caller puts in the result stays on this object, and for instances from fromName
     * it stays on the cached object every later caller receives. When openWhatsNewForContentType
     * is null nothing is written and the Bundle is returned unchanged.
     */
    fun getBundle(): Bundle {
        openWhatsNewForContentType?.let {
            // The content type picks which key is written, but for every type except 21 the
            // highlight check uses this instrument's own id, not the content type. Example:
            // stickers has content type 4, so tab becomes 800 when R.id.stickers is highlighted
            // and 1700 when it is not, replacing any earlier tab value.
            when (it) {
                // In the shown factories only createVideoEffects uses content type 21, so for
                // video effects this boolean mirrors HighlightManager2.isHighlightedById(21) and
                // no tab key is written.
                21 -> bundle.putBoolean("SHOULD_OPEN_WHATS_NEW_TAB", HighlightManager2.isHighlightedById(21))
                else -> bundle.putInt("tab", if (HighlightManager2.isHighlightedById(id)) 800 else 1700)
            }
        }
        // The key is written again on every call, so the value follows the current highlight
        // state. A key stays in the Bundle until it is overwritten. writeToParcel sends the field
        // directly, so a parcelled instance carries these keys only if getBundle ran first.
        return bundle
    }

    /**
     * Holds the name cache, the factory functions and the Parcelable creator that fromName and
     * unparcelling rely on.
     */
    companion object {
        /**
         * Keyed by the exact string passed to fromName, while fromName's matching ignores case.
         * "Crop" and "crop" therefore get two separate InstrumentInfo objects with the same
         * settings but different name values. Nothing here ever removes an entry.
         */
        private val instrumentCache = HashMap<String, InstrumentInfo>()

        /**
         * Lets Java code call InstrumentInfo.fromName directly instead of going through the
         * Companion object.
         */
        @JvmStatic
        fun fromName(name: String): InstrumentInfo = instrumentCache.getOrPut(name) {
            // Every branch is a whole-string comparison that ignores case, not a prefix test, so
            // "text_style" cannot be caught by "text" and branch order matters only if two tested
            // strings are equal.
            when {
                // The four text entries below all map to the same id and operation number; only
                // the start option and the resources tell them apart.
                name.equals("text_style", ignoreCase = true) -> createTextStyles(name)
                name.equals("text_mask", ignoreCase = true) -> createTextMask(name)
                name.equals("text_mirror", ignoreCase = true) -> createTextMirror(name)
                name.equals("text_path", ignoreCase = true) -> createTextPath(name)
                name.equals("text", ignoreCase = true) -> createText(name)
                // The pip entries resolve to two different activities: "pip_more" opens the
                // add-ons screen, while "pip" and "pip_frames" open EditorPIPEffectsActivity.
                name.equals("pip_frames", ignoreCase = true) -> createPipFrames(name)
                name.equals("pip_more", ignoreCase = true) -> createPipMore(name)
                name.equals("pip", ignoreCase = true) -> createPip(name)
                // Sticker names lead to three activities: EditorStickersActivity for the
                // constructor, AddOnsSwipeyTabsActivity for "stickers_more", and
                // StickersSwipeyTabsActivity for the rest.
                name.equals("stickers_ctor", ignoreCase = true) -> createStickersConstructor(name)
                name.equals("stickers_more", ignoreCase = true) -> createStickersMore(name)
                name.equals("stickers_custom", ignoreCase = true) -> createStickersCustom(name)
                name.equals("stickers_generation", ignoreCase = true) -> createStickersGeneration(name)
                name.equals("stickers", ignoreCase = true) -> createStickers(name)
                name.equals("frames_custom", ignoreCase = true) -> createFramesCustom(name)
                name.equals("frames", ignoreCase = true) -> createFrames(name)
                name.equals("shape_complex", ignoreCase = true) -> createShapeComplex(name)
                name.equals("shape_blur", ignoreCase = true) -> createShapeBlur(name)
                name.equals("shape", ignoreCase = true) -> createShape(name)
                name.equals("text_to_image", ignoreCase = true) -> createTextToImage(name)
                name.equals("effects", ignoreCase = true) -> createEffects(name)
                name.equals("smart", ignoreCase = true) -> createSmartEffects(name)
                name.equals("watermark", ignoreCase = true) -> createWatermark(name)
                name.equals("crop", ignoreCase = true) -> createCrop(name)
                name.equals("rotation", ignoreCase = true) -> createRotation(name)
                name.equals("reflect", ignoreCase = true) -> createReflect(name)
                name.equals("square", ignoreCase = true) -> createSquare(name)
                name.equals("mirror", ignoreCase = true) -> createMirror(name)
                name.equals("brush", ignoreCase = true) -> createBrush(name)
                name.equals("big_decor", ignoreCase = true) -> createBigDecor(name)
                name.equals("vignette", ignoreCase = true) -> createVignette(name)
                // This comparison uses a constant defined outside this file rather than a literal.
                // Any name equal to it, ignoring case, builds the blend instrument.
                name.equals(LegbAD.CiU, ignoreCase = true) -> createBlend(name)
                name.equals("cloning", ignoreCase = true) -> createCloning(name)
                name.equals("color_splash", ignoreCase = true) -> createColorSplash(name)
                name.equals("3d_effects", ignoreCase = true) -> create3dEffects(name)
                name.equals("red_eyes", ignoreCase = true) -> createRedEyes(name)
                name.equals("blur_background", ignoreCase = true) -> createBlurBackground(name)
                name.equals("blur", ignoreCase = true) -> createBlur(name)
                name.equals("lens", ignoreCase = true) -> createLens(name)
                name.equals("lightning", ignoreCase = true) -> createLightning(name)
                // The short key "bc" is the only name that reaches the brightness and contrast
                // tool.
                name.equals("bc", ignoreCase = true) -> createBrightnessContrast(name)
                name.equals("hst", ignoreCase = true) -> createHst(name)
                name.equals("change_colors", ignoreCase = true) -> createChangeColors(name)
                name.equals("a_auto_levels", ignoreCase = true) -> createAreaAutoLevels(name)
                name.equals("auto_levels", ignoreCase = true) -> createAutoLevels(name)
                name.equals("art_text", ignoreCase = true) -> createArtText(name)
                // "replace_background" reaches createSolteRia and "remove_object" reaches
                // createRemoveObject, so these names and the factory names differ.
                name.equals("replace_background", ignoreCase = true) -> createSolteRia(name)
                name.equals("video_effects", ignoreCase = true) -> createVideoEffects(name)
                name.equals("remove_object", ignoreCase = true) -> createRemoveObject(name)
                name.equals("facial_recognition", ignoreCase = true) -> createFacialRecognition(name)
                name.equals("welnevel", ignoreCase = true) -> createWelneVel(name)
                name.equals("enhance_tool", ignoreCase = true) -> createEnhanceTool(name)
                name.equals("cartoon_tool", ignoreCase = true) -> createCartoon(name)
                name.equals("auto_tune", ignoreCase = true) -> createAutoTune(name)
                name.equals("uncrop_tool", ignoreCase = true) -> createUncrop(name)
                name.equals("colorize", ignoreCase = true) -> createColorize(name)
                name.equals("sharpen", ignoreCase = true) -> createSharpen(name)
                name.equals("stretch", ignoreCase = true) -> createStretch(name)
                // The name "transform" builds the slope instrument, and the cached object keeps
                // "transform" as its name.
                name.equals("transform", ignoreCase = true) -> createSlope(name)
                // Any name not matched above, including a misspelling, falls through to the
                // filters instrument instead of failing. A caller can only notice the fallback by
                // checking the returned id or activity class.
                name.equals("skin_beauty", ignoreCase = true) -> createSkinBeauty(name)
                else -> createFilters(name)
            }
        }

        /**
         * All four text-editor variants share R.id.text_styles, TextEditorActivity,
         * APPLY_POST_PROCESS and operation 18, and differ in icon, label and
         * START_WITH_OPTION_INDEX. That extra is an enum ordinal, so reordering StartWithOption
         * changes the number that is sent.
         */
        private fun createTextStyles(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.text_styles,
                name,
                TextEditorActivity::class.java,
                R.drawable.ic_text_styles,
                R.string.category_text_styles,
                bundle = bundleOf(
                    "START_WITH_OPTION_INDEX" to TextEditorActivity.StartWithOption.TEXT_STYLES.ordinal,
                    "APPLY_POST_PROCESS" to true
                ),
                operationId = 18
            )

        /**
         * Because it shares the text_styles id, code that looks instruments up by id cannot tell
         * this entry from the other text variants. Only the MASK start option and the resources
         * differ.
         */
        private fun createTextMask(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.text_styles,
                name,
                TextEditorActivity::class.java,
                R.drawable.ic_text_mask,
                R.string.text_mask,
                bundle = bundleOf(
                    "START_WITH_OPTION_INDEX" to TextEditorActivity.StartWithOption.MASK.ordinal,
                    "APPLY_POST_PROCESS" to true
                ),
                operationId = 18
            )

        /**
         * Uses ic_mirror, the same icon as the mirror tool, with MIRROR as the start option.
         */
        private fun createTextMirror(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.text_styles,
                name,
                TextEditorActivity::class.java,
                R.drawable.ic_mirror,
                R.string.text_mirror,
                bundle = bundleOf(
                    "START_WITH_OPTION_INDEX" to TextEditorActivity.StartWithOption.MIRROR.ordinal,
                    "APPLY_POST_PROCESS" to true
                ),
                operationId = 18
            )

        private fun createTextPath(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.text_styles,
                name,
                TextEditorActivity::class.java,
                R.drawable.ic_text_path,
                R.string.category_text_path,
                bundle = bundleOf(
                    "START_WITH_OPTION_INDEX" to TextEditorActivity.StartWithOption.PATH.ordinal,
                    "APPLY_POST_PROCESS" to true
                ),
                operationId = 18
            )

        /**
         * Plain text launches EditorTextStartDialogActivity rather than TextEditorActivity and
         * sends no start option, only APPLY_POST_PROCESS, while keeping the shared text_styles id
         * and operation 18.
         */
        private fun createText(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.text_styles,
                name,
                EditorTextStartDialogActivity::class.java,
                R.drawable.ic_text,
                R.string.category_text,
                bundle = bundleOf("APPLY_POST_PROCESS" to true),
                operationId = 18
            )

        /**
         * Shares R.id.pip, the activity and operation 14 with createPip. The OPEN_FRAMES flag is
         * the only extra that separates the two launches.
         */
        private fun createPipFrames(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.pip,
                name,
                EditorPIPEffectsActivity::class.java,
                R.drawable.ic_pip_frames,
                R.string.frames,
                bundle = bundleOf("OPEN_FRAMES" to true),
                operationId = 14
            )

        /**
         * Has id -1 and no operationId, so it reports Int.MAX_VALUE, and it skips the gallery
         * step. No content type is set, so getBundle never overwrites the fixed tab value of 1000.
         */
        private fun createPipMore(name: String) : InstrumentInfo =
            InstrumentInfo(
                -1,
                name,
                AddOnsSwipeyTabsActivity::class.java,
                R.drawable.ic_addons,
                R.string.demo_addons,
                bundle = bundleOf(
                    "tab" to 1000,
                    "show_actions" to true
                ),
                skipOpenGallery = true
            )

        /**
         * Sets no extras, so getBundle returns the empty Bundle that the constructor default
         * creates.
         */
        private fun createPip(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.pip,
                name,
                EditorPIPEffectsActivity::class.java,
                R.drawable.ic_pip_effects,
                R.string.pip_effect,
                operationId = 14
            )

        /**
         * Gives no operationId, so it reports Int.MAX_VALUE, unlike the plain stickers entry,
         * which reports 25.
         */
        private fun createStickersConstructor(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.stickers,
                name,
                EditorStickersActivity::class.java,
                R.drawable.ic_stickers_constructor,
                R.string.sticker_constructor,
                bundle = bundleOf("OPEN_CONSTRUCTOR" to true)
            )

        /**
         * Uses the same activity, id -1, icon, label and show_actions as the pip add-ons entry but
         * sets no tab of its own. Content type 4 makes getBundle write tab as 800 or 1700,
         * depending on whether id -1 is highlighted.
         */
        private fun createStickersMore(name: String) : InstrumentInfo =
            InstrumentInfo(
                -1,
                name,
                AddOnsSwipeyTabsActivity::class.java,
                R.drawable.ic_addons,
                R.string.demo_addons,
                bundle = bundleOf("show_actions" to true),
                skipOpenGallery = true,
                openWhatsNewForContentType = 4
            )

        /**
         * Shares R.id.stickers with the constructor and plain sticker entries. The
         * CHOOSE_CUSTOM_STICKER_FROM_SYSTEM flag sets it apart, and operationId stays at
         * Int.MAX_VALUE.
         */
        private fun createStickersCustom(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.stickers,
                name,
                StickersSwipeyTabsActivity::class.java,
                R.drawable.ic_add_in_circle,
                R.string.add_custom_sticker,
                bundle = bundleOf("CHOOSE_CUSTOM_STICKER_FROM_SYSTEM" to true)
            )

        /**
         * Has its own id and operation 134 but launches the same StickersSwipeyTabsActivity as the
         * plain stickers entry. OPEN_STICKER_GENERATION is the extra that separates them.
         */
        private fun createStickersGeneration(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.stickers_generation,
                name,
                StickersSwipeyTabsActivity::class.java,
                R.drawable.ic_sticker_generation,
                R.string.generated_sticker_maker,
                bundle = bundleOf("OPEN_STICKER_GENERATION" to true),
                operationId = 134
            )

        /**
         * Carries no fixed extras. Content type 4 makes getBundle add a tab value based on the
         * highlight state of R.id.stickers.
         */
        private fun createStickers(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.stickers,
                name,
                StickersSwipeyTabsActivity::class.java,
                R.drawable.ic_stickers,
                R.string.stickers,
                openWhatsNewForContentType = 4,
                operationId = 25
            )

        /**
         * Uses the add_custom_sticker label. The OPEN_CUSTOM_FRAMES_INSTRUMENT flag distinguishes
         * it from createFrames, and no operationId is given, so Int.MAX_VALUE is reported.
         */
        private fun createFramesCustom(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.frames,
                name,
                EditorFramesActivity::class.java,
                R.drawable.ic_create_frame,
                R.string.add_custom_sticker,
                bundle = bundleOf("OPEN_CUSTOM_FRAMES_INSTRUMENT" to true)
            )

        /**
         * The plain frames entry has no extras and no content type, so getBundle returns an empty
         * Bundle.
         */
        private fun createFrames(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.frames,
                name,
                EditorFramesActivity::class.java,
                R.drawable.ic_frames,
                R.string.frames,
                operationId = 1
            )

        /**
         * The three shape entries share id, activity, icon and operation 27. They differ in which
         * OPEN_* flag the Bundle carries, and this complex entry also has its own label.
         */
        private fun createShapeComplex(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.shapes,
                name,
                EditorShapesActivity::class.java,
                R.drawable.ic_shapes,
                R.string.complex_shape,
                bundle = bundleOf("OPEN_SHAPE_COMPLEX_INSTRUMENT" to true),
                operationId = 27
            )

        /**
         * Identical to createShape except for the OPEN_BLUR_INSTRUMENT key, so the label does not
         * show the difference.
         */
        private fun createShapeBlur(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.shapes,
                name,
                EditorShapesActivity::class.java,
                R.drawable.ic_shapes,
                R.string.shapes,
                bundle = bundleOf("OPEN_BLUR_INSTRUMENT" to true),
                operationId = 27
            )

        private fun createShape(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.shapes,
                name,
                EditorShapesActivity::class.java,
                R.drawable.ic_shapes,
                R.string.shapes,
                bundle = bundleOf("OPEN_SHAPE_INSTRUMENT" to true),
                operationId = 27
            )

        /**
         * Skips the gallery step, as the add-ons entries do, and passes a fixed ARG_MENU_ID of
         * 100.
         */
        private fun createTextToImage(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.text_to_image,
                name,
                Text2ImageActivity::class.java,
                R.drawable.ic_text_2_image,
                R.string.text_2_image,
                bundle = bundleOf("ARG_MENU_ID" to 100),
                skipOpenGallery = true,
                operationId = 135
            )

        /**
         * Shares EditorFiltersEffectsActivity with the filters fallback. TYPE is 1 here and 0
         * there, and that value is what separates the two launches.
         */
        private fun createEffects(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.effects,
                name,
                EditorFiltersEffectsActivity::class.java,
                R.drawable.ic_effects,
                R.string.effects,
                bundle = bundleOf("TYPE" to 1),
                operationId = 13
            )

        /**
         * Content type 11 is not 21, so getBundle puts tab as 800 or 1700, depending on whether
         * R.id.smart_effects is highlighted.
         */
        private fun createSmartEffects(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.smart_effects,
                name,
                EditorSmartEffectsActivity::class.java,
                R.drawable.ic_smart_effects,
                R.string.smart_effects,
                openWhatsNewForContentType = 11,
                operationId = 108
            )

        private fun createWatermark(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.watermark,
                name,
                EditorWatermarkActivity::class.java,
                R.drawable.ic_watermark,
                R.string.watermark,
                operationId = 38
            )

        /**
         * Shares R.id.crop with the square entry, which launches a different activity.
         */
        private fun createCrop(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.crop,
                name,
                EditorCropActivity::class.java,
                R.drawable.ic_crop,
                R.string.crop,
                operationId = 9
            )

        /**
         * Rotation and reflect share R.id.rotate, EditorRotateActivity and operation 8, and both
         * carry no extras. The activity therefore receives the same Bundle contents for both; only
         * the icon and label differ.
         */
        private fun createRotation(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.rotate,
                name,
                EditorRotateActivity::class.java,
                R.drawable.ic_free_rotate,
                R.string.rotation,
                operationId = 8
            )

        private fun createReflect(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.rotate,
                name,
                EditorRotateActivity::class.java,
                R.drawable.ic_rotate_right,
                R.string.reflect,
                operationId = 8
            )

        /**
         * Uses R.id.crop like createCrop but launches EditorNoCropActivity and reports its own
         * operation 106.
         */
        private fun createSquare(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.crop,
                name,
                EditorNoCropActivity::class.java,
                R.drawable.ic_no_crop,
                R.string.square,
                operationId = 106
            )

        /**
         * Uses ic_mirror, the same icon as the text mirror entry.
         */
        private fun createMirror(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.mirror,
                name,
                EditorMirrorActivity::class.java,
                R.drawable.ic_mirror,
                R.string.mirror,
                operationId = 30
            )

        private fun createBigDecor(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.big_decor,
                name,
                EditorBigDecorActivity::class.java,
                R.drawable.ic_big_decor,
                R.string.big_decor,
                operationId = 24
            )

        private fun createBrush(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.brush,
                name,
                EditorPaintActivity::class.java,
                R.drawable.ic_paint,
                R.string.brush,
                operationId = 28
            )

        private fun createVignette(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.vignette,
                name,
                EditorVignetteActivity::class.java,
                R.drawable.ic_vignette,
                R.string.vignette,
                operationId = 34
            )

        /**
         * Reached from fromName through the LegbAD.CiU comparison rather than through a literal
         * name.
         */
        private fun createBlend(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.blend,
                name,
                EditorBlendActivity2::class.java,
                R.drawable.ic_blend,
                R.string.blend,
                operationId = 29
            )

        /**
         * Launches an activity from the cloningstamp package, while every other activity here
         * comes from the telmelix packages.
         */
        private fun createCloning(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.cloning,
                name,
                EditorCloneActivity::class.java,
                R.drawable.ic_clone,
                R.string.cloning,
                operationId = 105
            )

        private fun createColorSplash(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.color_splash,
                name,
                EditorColorSplashActivity::class.java,
                R.drawable.ic_color_splash,
                R.string.color_splash,
                operationId = 11
            )

        private fun createRedEyes(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.red_eye,
                name,
                EditorRedEyesActivity::class.java,
                R.drawable.ic_red_eye,
                R.string.red_eyes,
                operationId = 102
            )

        private fun createAreaAutoLevels(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.area_auto_levels,
                name,
                EditorAreaAutoLevelsActivity::class.java,
                R.drawable.ic_a_auto_levels,
                R.string.area_auto_levels,
                operationId = 104
            )

        private fun createAutoLevels(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.auto_levels,
                name,
                EditorAutoLevelsActivity::class.java,
                R.drawable.ic_auto_levels,
                R.string.auto_levels,
                operationId = 100
            )

        /**
         * CONTENT_TYPE 17 is a fixed launch extra and has nothing to do with
         * openWhatsNewForContentType, which stays null, so getBundle adds nothing here.
         */
        private fun createArtText(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.art_text,
                name,
                ArtStylesChooserActivity::class.java,
                R.drawable.ic_art_text,
                R.string.art_text,
                bundle = bundleOf("CONTENT_TYPE" to 17),
                operationId = 111
            )

        /**
         * The only entry with content type 21, so getBundle sets SHOULD_OPEN_WHATS_NEW_TAB rather
         * than tab.
         */
        private fun createVideoEffects(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.video_effects,
                name,
                VideoEffectChoiceActivity::class.java,
                R.drawable.ic_video_effects,
                R.string.video_effects,
                openWhatsNewForContentType = 21,
                operationId = 39
            )

        private fun createFacialRecognition(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.face_recognition,
                name,
                FacialRecognitionActivity::class.java,
                R.drawable.ic_facial_recognition,
                R.string.facial_recognition,
                operationId = 125
            )

        private fun createWelneVel(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.welnevel,
                name,
                WelneVelActivity::class.java,
                R.drawable.ic_welnevel,
                R.string.add_ai_elements,
                operationId = 122
            )

        private fun createEnhanceTool(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.enhance_tool,
                name,
                EnhanceToolActivity::class.java,
                R.drawable.ic_ai_enhance_tool,
                R.string.ai_enhance,
                operationId = 123
            )

        private fun createCartoon(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.cartoon_tool,
                name,
                CartoonToolActivity::class.java,
                R.drawable.ic_cartoonize,
                R.string.cartoonize,
                operationId = 124
            )

        private fun createAutoTune(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.auto_tune_tool,
                name,
                AutoTuneToolActivity::class.java,
                R.drawable.ic_auto_tune,
                R.string.auto_tune,
                operationId = 131
            )

        /**
         * Built for the name "replace_background".
         */
        private fun createSolteRia(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.replace_background,
                name,
                SolteRiaActivity::class.java,
                R.drawable.ic_segmentation,
                R.string.replace_background,
                operationId = 115
            )

        /**
         * Built for the name "remove_object". It launches EditorLanriVelActivity from the
         * object_removal package.
         */
        private fun createRemoveObject(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.remove_object,
                name,
                EditorLanriVelActivity::class.java,
                R.drawable.ic_object_removal,
                R.string.object_removal,
                operationId = 116
            )

        /**
         * Shares ic_blur with createBlur but has its own id, activity and operation 129.
         */
        private fun createBlurBackground(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.blur_background,
                name,
                EditorBlurBackgroundActivity::class.java,
                R.drawable.ic_blur,
                R.string.blur_background,
                operationId = 129
            )

        private fun createUncrop(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.uncrop,
                name,
                EditorUncropActivity::class.java,
                R.drawable.ic_uncrop,
                R.string.uncrop,
                operationId = 128
            )

        private fun createColorize(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.colorize_tool,
                name,
                ColorizeToolActivity::class.java,
                R.drawable.ic_colorize,
                R.string.add_colour_to_bw_photos,
                operationId = 127
            )

        /**
         * Shares the ic_blur icon with the background blur entry.
         */
        private fun createBlur(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.blur,
                name,
                EditorBlurActivity::class.java,
                R.drawable.ic_blur,
                R.string.blur,
                operationId = 103
            )

        /**
         * Gives no operationId, so it reports Int.MAX_VALUE, as stretch, slope and several custom
         * or add-on entries do.
         */
        private fun createSharpen(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.sharpen,
                name,
                EditorSharpenActivity::class.java,
                R.drawable.ic_sharpen,
                R.string.sharpen
            )

        private fun createStretch(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.stretch,
                name,
                EditorStretchActivity::class.java,
                R.drawable.ic_stretch,
                R.string.stretch
            )

        /**
         * Built for the name "skin_beauty". It launches RetouchToolActivity and uses ic_colorize,
         * the same icon as the colorize tool.
         */
        private fun createSkinBeauty(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.skin_beauty,
                name,
                RetouchToolActivity::class.java,
                R.drawable.ic_colorize,
                R.string.retouching,
                operationId = 132
            )

        /**
         * Built for the name "transform" and gives no operationId, so Int.MAX_VALUE is reported.
         */
        private fun createSlope(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.slope,
                name,
                EditorSlopeActivity::class.java,
                R.drawable.ic_slope,
                R.string.slope
            )

        private fun createChangeColors(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.change_colors,
                name,
                EditorChangeColorsActivity::class.java,
                R.drawable.ic_change_colors,
                R.string.change_colors,
                operationId = 2
            )

        private fun createBrightnessContrast(name : String) : InstrumentInfo =
            InstrumentInfo(
                R.id.brightness_contrast,
                name,
                EditorBrightnessContrastActivity::class.java,
                R.drawable.ic_brightness_contrast,
                R.string.brightness_contrast,
                operationId = 40
            )

        private fun createHst(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.hst,
                name,
                EditorHSTActivity::class.java,
                R.drawable.ic_temperature,
                R.string.hue_saturation_temperature,
                operationId = 41
            )

        private fun create3dEffects(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.effects_3d,
                name,
                Editor3DEffectActivity::class.java,
                R.drawable.ic_3d_effect,
                R.string.effects_3d,
                operationId = 110
            )

        /**
         * Used for the name "filters" and for every name fromName does not recognise. TYPE is 0
         * and operation is 0. The Bundle is passed by position as the sixth constructor argument.
         */
        private fun createFilters(name: String): InstrumentInfo =
            InstrumentInfo(R.id.filters, name, EditorFiltersEffectsActivity::class.java,
                R.drawable.ic_filters, R.string.filters, bundleOf("TYPE" to 0), operationId = 0)

        private fun createLens(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.lens,
                name,
                EditorLensBoostActivity::class.java,
                R.drawable.ic_lens,
                R.string.handheld_lens,
                operationId = 15
            )

        private fun createLightning(name: String) : InstrumentInfo =
            InstrumentInfo(
                R.id.lightning,
                name,
                EditorLightningActivity::class.java,
                R.drawable.ic_lightning,
                R.string.lightning,
                operationId = 31
            )

        @JvmField
        val CREATOR = object : Parcelable.Creator<InstrumentInfo> {
            // Reads in exactly the order writeToParcel writes; a change on one side shifts every
            // later field unless the other side changes too. The !! on name and bundle throw if
            // null is read back. For the content type, a leading 0 means null and any other value
            // means the next int is the type.
            override fun createFromParcel(parcel: Parcel) = InstrumentInfo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readSerializable() as Class<*>,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readBundle(InstrumentInfo::class.java.classLoader)!!,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt()
            )


            // Required by Parcelable.Creator for reading arrays; every slot starts as null.
            override fun newArray(size: Int): Array<InstrumentInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns 0, so no special object kinds such as file descriptors are reported for the
     * flattened data.
     */
    override fun describeContents() = 0

    /**
     * Writes the nine constructor values in order. The Bundle field is written as it is, not
     * through getBundle.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        // Class implements Serializable, so the activity class goes into the Parcel through
        // serialization and is resolved again when it is read.
        dest.writeSerializable(intentClass)
        dest.writeInt(drawableId)
        dest.writeInt(stringId)
        dest.writeBundle(bundle)
        // The boolean becomes 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt((if (skipOpenGallery) 1 else 0))
        // The let block writes the flag 1 before returning the value, which the outer writeInt
        // then writes. A set content type therefore takes two ints, and null takes a single 0.
        // Stickers (type 4) writes 1 then 4; pip writes only 0.
        dest.writeInt(openWhatsNewForContentType?.let {
            dest.writeInt(1)
            it
        } ?: 0)
        // The last field; it is Int.MAX_VALUE for entries created without an operationId.
        dest.writeInt(operationId)
    }
}
