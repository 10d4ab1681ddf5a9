/*
 * Turns a numeric operation type into a localized title by mapping each known type to a string
 * resource id and reading that string from the given Resources. getOperationTitleFor adds one
 * override: it inspects the operation's cookie before falling back to the plain type lookup. Types
 * without a mapping still get a readable, untranslated label instead of causing a failure.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;

public final class OperationNameTranslator {

    /**
     * Several types share a title: 3 and 4, 16 and 18, 40 with 3 and 4, and 41 with 5. Values with
     * no case, such as 12, 19, 21 to 23, 109 and 130, fall to the default branch.
     */
    public static String getOperationTitle(Resources resources, int operationType) {
        return switch (operationType) {
            case 0 -> resources.getString(R.string.filter);
            case 1 -> resources.getString(R.string.frame);
            case 2 -> resources.getString(R.string.change_colors);
            case 3, 4 -> resources.getString(R.string.brightness);
            case 5 -> resources.getString(R.string.hue);
            case 6 -> resources.getString(R.string.saturation);
            case 7 -> resources.getString(R.string.resize);
            case 8 -> resources.getString(R.string.rotate);
            case 9 -> resources.getString(R.string.ratios);
            case 10 -> resources.getString(R.string.stretch);
            case 11 -> resources.getString(R.string.color_splash);
            case 13 -> resources.getString(R.string.effect);
            case 14 -> resources.getString(R.string.pip_effect);
            case 15 -> resources.getString(R.string.lens_boost);
            case 16, 18 -> resources.getString(R.string.single_text);
            case 17 -> resources.getString(R.string.temperature);
            case 20 -> resources.getString(R.string.selective_color);
            case 24 -> resources.getString(R.string.big_decor);
            case 25 -> resources.getString(R.string.sticker);
            case 26 -> resources.getString(R.string.free_rotate);
            case 27 -> resources.getString(R.string.shapes);
            case 28 -> resources.getString(R.string.paint);
            case 29 -> resources.getString(R.string.blend);
            case 30 -> resources.getString(R.string.mirror);
            case 31 -> resources.getString(R.string.lightning);
            case 32 -> resources.getString(R.string.curves);
            case 33 -> resources.getString(R.string.manual_correction);
            case 34 -> resources.getString(R.string.vignette);
            case 35 -> resources.getString(R.string.slope);
            case 36 -> resources.getString(R.string.levels);
            case 37 -> resources.getString(R.string.figures);
            case 38 -> resources.getString(R.string.watermark);
            case 39 -> resources.getString(R.string.video_effect);
            case 40 -> resources.getString(R.string.brightness);
            case 41 -> resources.getString(R.string.hue);
            case 100 -> resources.getString(R.string.auto_levels);
            case 101 -> resources.getString(R.string.sharpening);
            case 102 -> resources.getString(R.string.red_eye);
            case 103 -> resources.getString(R.string.blur);
            case 104 -> resources.getString(R.string.a_auto_levels);
            case 105 -> resources.getString(R.string.cloning_stamp);
            case 106 -> resources.getString(R.string.no_crop);
            case 107 -> resources.getString(R.string.cut);
            case 108 -> resources.getString(R.string.smart_effect);
            case 110 -> resources.getString(R.string.effect_3d);
            case 111 -> resources.getString(R.string.art_text);
            case 112 -> resources.getString(R.string.warp_whirl);
            case 113 -> resources.getString(R.string.warp_ripple);
            case 114 -> resources.getString(R.string.warp_grow_shrink);
            case 115 -> resources.getString(R.string.replace_background);
            case 116 -> resources.getString(R.string.object_removal);
            case 117 -> resources.getString(R.string.image_stylization);
            case 118 -> resources.getString(R.string.outline);
            case 119 -> resources.getString(R.string.cartoonize);
            case 120 -> resources.getString(R.string.vance_sharpen);
            case 121 -> resources.getString(R.string.vance_denoise);
            case 122 -> resources.getString(R.string.welnevel);
            case 123 -> resources.getString(R.string.enhance_tool);
            case 124 -> resources.getString(R.string.cartoon_tool);
            case 125 -> resources.getString(R.string.facial_recognition);
            case 126 -> resources.getString(R.string.radial_blur);
            case 127 -> resources.getString(R.string.colorize);
            case 128 -> resources.getString(R.string.uncrop);
            case 129 -> resources.getString(R.string.blur_background);
            case 131 -> resources.getString(R.string.auto_tune);
            case 132 -> resources.getString(R.string.retouch);
            case 133 -> resources.getString(R.string.hsl);
            // Integer.MAX_VALUE is a special type whose title is the literal English "Original",
            // not a string resource.
            case Integer.MAX_VALUE -> "Original";
            // The fallback embeds the number, so type 12 gives "type: 12" and an unmapped type
            // shows up instead of throwing.
            default -> "type: " + operationType;
        };
    }

    /**
     * Resolves the title for a whole Operation, so the cookie can refine the choice the type alone
     * would make.
     */
    public static String getOperationTitleFor(Resources resources, Operation operation) {
        int operationType = operation.type();
        // a PIP effect from pack 199 gets its own title
        if (operationType == 14) {
            // Type 14 operations must carry PIPEffectCookies: any other cookie class makes this
            // cast throw ClassCastException, and a null cookie fails when hPackId is read.
            PIPEffectCookies cookies = (PIPEffectCookies) operation.cookie();
            if (cookies.hPackId == 199) {
                // Reuses the title resource of type 1, so such a PIP effect gets the same name as
                // type 1 operations.
                return resources.getString(R.string.frame);
            }
        }
        // Every other operation, including type 14 from other packs, uses the plain type mapping.
        return getOperationTitle(resources, operationType);
    }
}
