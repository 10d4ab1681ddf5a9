/*
 * Writes first-run defaults into the app preference store: a collage background texture, the
 * template editor background texture and colour, and whether default stickers are coloured. Each
 * step checks a stored value first and writes only when that value is unset or, for the collage,
 * when a flag asks for it.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;

import app.prefs2.PreferenceStore;

import java.util.Random;

public final class DefaultSettings {
    private static void initCollageBackground(PreferenceStore preferences) {
        if (preferences.getBoolean("INIT_DEFAULT_COLLAGE_BG")) {
            // The flag is overwritten with the string "0" first; a random texture is then stored
            // only when no texture id (a negative value) is set.
            preferences.putString("INIT_DEFAULT_COLLAGE_BG", "0");

            if (preferences.getInt("COLLAGE_BELNEBEX_TEXTURE_ID2") < 0) {
                final int randomCollageTextureId = TextureRepository.getInstance().randomSourceId();
                preferences.putInt("COLLAGE_BELNEBEX_TEXTURE_ID2", randomCollageTextureId);
            }
        }
    }

    private static void initTemplateEditorTexture(PreferenceStore preferences) {
        int bgTextureId = preferences.getInt("TEMPLATE_EDITOR_TEXTURE");

        if (bgTextureId < 0) {
            // r runs from 0 to 99. Above 80 (19 values) picks a palette colour with texture -1, 51
            // to 80 picks a random texture, and 0 to 50 picks a random gradient.
            int r = new Random().nextInt(100);
            int bgColor;
            if (r > 80) {
                bgColor = ColorPaletteView.mainPaletteValues[new Random().nextInt(ColorPaletteView.mainPaletteValues.length)];
                bgTextureId = -1;
            } else {
                if (r > 50) {
                    bgTextureId = TextureRepository.getInstance().randomSourceId();
                } else {
                    // Random gradient id between the first gradient id and the last one
                    bgTextureId = GradientManager.getInstance().getLastGradientId() - 100001100;
                    // nextInt needs a positive bound, so a span of 0 or less falls back to the
                    // first id; a span of 5 gives an id from 100001100 to 100001104.
                    bgTextureId = bgTextureId <= 0 ? 100001100 : 100001100 + new Random().nextInt(bgTextureId);
                }
                bgColor = -135969;
            }

            preferences.putInt("TEMPLATE_EDITOR_BACKGROUND_COLOR", bgColor);
            preferences.putInt("TEMPLATE_EDITOR_TEXTURE", bgTextureId);
        }
    }

    private static void initDefaultStickersColored(PreferenceStore preferences) {
        // -1 marks the value as unset; it becomes 1 or 0 with equal chance.
        if (preferences.getInt("DEFAULT_STICKERS_ARE_COLORED") == -1) {
            preferences.putInt("DEFAULT_STICKERS_ARE_COLORED", new Random().nextDouble() >= 0.5 ? 1 : 0);
        }
    }

    public static void initDefaults() {
        PreferenceStore preferences = AppCore.getPreferences();
        initCollageBackground(preferences);
        initTemplateEditorTexture(preferences);
        initDefaultStickersColored(preferences);
    }
}
