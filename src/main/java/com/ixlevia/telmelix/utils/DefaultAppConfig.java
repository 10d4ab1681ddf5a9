/*
 * Supplies the default TextureSource answers. No pack is hidden, the only known packs are ids 235
 * through 281 inclusive, and there is one category, 0, which every pack belongs to and which is
 * also the default pack id. The package name is built from the running app's package plus a fixed
 * suffix.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

import com.ixlevia.telmelix.core.AppCore;

import java.util.Locale;

import app.strings.StringTable;

public class DefaultAppConfig implements TextureSource {
    public boolean isPackHidden(int packId) {
        return false;
    }

    @Override
    public boolean contains(int packId) {
        // Both bounds are inclusive, so 235 and 281 are contained and 234 and 282 are not.
        return packId >= 235 && packId <= 281;
    }

    @Override
    public boolean isBuiltIn(int id) {
        return contains(id);
    }

    @Override
    public int getMaxId() {
        return 281;
    }

    @Override
    public int[] getDefaultIds() {
        return new int[]{0};
    }

    public int getDefaultPackId() {
        return 0;
    }

    @Override
    public String getResourcePattern(Context context) {
        // Appends StringTable.PACKAGE_SUFFIX to the context's own package name, so the result
        // differs between app builds with different package names.
        return context.getPackageName() + StringTable.PACKAGE_SUFFIX;
    }

    public int getPackCategory(int packId) {
        return 0;
    }

    @Override
    public int getResourceId(int id) {
        Context context = AppCore.getAppContext();
        return context.getResources().getIdentifier(String.format(Locale.ENGLISH, getResourcePattern(context), id), null, null);
    }
}
