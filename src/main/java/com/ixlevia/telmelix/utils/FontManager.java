/*
 * Abstract base for font catalogs: subclasses supply lookup, selection, pack and deletion logic,
 * while this class keeps a one-shot listener list and formats readable font ids. formatFontId asks
 * the subclass which pack holds a font, then builds the id from the pack id and the font's
 * position, using the pack manager for pack start ids. Listeners registered with addListener are
 * called once by notifyAndClearListeners and then dropped, so a caller must register again to hear
 * about the next change.
 */
package com.ixlevia.telmelix.utils;

import android.net.Uri;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.PackItem;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Все варианты шрифтов
 */

public abstract class FontManager {

    /**
     * Pack identifiers for fonts that don't belong to a regular pack.
     */
    public static int localPackId = 0;
    /**
     * Compared with the result of getPackIdForFont in formatFontId; a font in this pack is shown
     * by its name.
     */
    public static int systemPackId = -18;

    public static int defaultPageSize = 10;
    
    /**
     * Listener that is notified once when the pending listeners are flushed.
     */
    public interface Listener {
        void onChanged();
    }

    /**
     * The list is copy-on-write, so notifyAndClearListeners iterates a snapshot. A listener added
     * during onChanged is not called in that pass and is removed by the clear that follows.
     */
    protected final List<FontManager.Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds a listener unless it is already registered.
     */
    public void addListener(FontManager.Listener listener) {
        // Add listener to the list, avoiding duplicates
        if (!listeners.contains(listener)) {
            // contains uses equals, so equal listeners are stored, and therefore notified, only
            // once.
            listeners.add(listener);
        }
    }

    /**
     * Returns a readable font id such as "2.5": the pack id and the position in the pack.
     * - Fonts of {@link #systemPackId}: the font name
     * - Fonts of {@link #localPackId}: "0." + position
     * - Pack fonts: "packId." + position
     */
    public String formatFontId(CustomFont cf) {
        int id = cf.getId();
        // The subclass's getPackIdForFont picks one of the three branches below.
        int packId = getPackIdForFont(id);
        
        if (packId == systemPackId) {
            return cf.getName();
        } else if (packId == localPackId) {
            // Local fonts are numbered from the font count. Example: with getFontCount() at 50, id
            // 52 gives "0.3".
            int localOffset = getFontCount();
            return String.format("%s.%s", 0, id - localOffset + 1);
        } else {
            PackItem pi = AppCore.getPackManager().getPack(packId);
            // Positions are 1-based from the pack's start id. Example: pack 5 starting at 100 with
            // font 104 gives "5.5".
            return String.format("%s.%s", packId, id - pi.getStartId() + 1);
        }
    }

    protected void notifyAndClearListeners() {
        // Notify every pending listener once, then forget them
        for (FontManager.Listener listener : listeners) {
            listener.onChanged();
        }
        // Clearing after the loop makes every notification one-shot.
        listeners.clear();
    }

    /**
     * Find font by uri.
     *
     * @param uri Uri of the font
     * @return CustomFont object if found, null otherwise
     */
    public abstract CustomFont findFontByUri(Uri uri);

    /**
     * Find font by name.
     * 
     * @param typefaceName Font name to search for
     * @return CustomFont object if found, null otherwise
     */
    public abstract CustomFont findFontByName(String typefaceName);

    /**
     * Select specific pack.
     * 
     * @param packId Pack ID to select
     */
    public abstract void selectPack(int packId);

    /**
     * Check if pack is locked.
     * 
     * @param packId Pack ID to check
     * @return true if pack is locked
     */
    public abstract boolean isPackLocked(int packId);

    /**
     * Check if there are pending updates.
     * 
     * @return true if there are pending updates
     */
    public abstract boolean hasPendingUpdates();

    /**
     * Check if the font system is initialized.
     *
     * @return true if initialized
     */
    public abstract boolean isInitialized();

    /**
     * Returns the number of fonts.
     */
    public abstract int getFontCount();

    /**
     * Returns fonts for the provided ids.
     */
    public abstract Vector<CustomFont> getFontsByIds(List<Integer> fontIds);

    /**
     * Returns font by id.
     */
    public abstract CustomFont getFontById(int fontId);

    /**
     * Find font by name and return its id.
     */
    public abstract int getFontIdByName(String fontName);

    /**
     * Ids of fonts that belong to a specific pack.
     */
    public abstract Vector<Integer> getFontIdsInPack(int packId);

    /**
     * Returns the list of all fonts for a pack.
     */
    public abstract Vector<CustomFont> getPackFonts(int packId);

    /**
     * Returns a filtered list of fonts for a pack based on provided font IDs.
     */
    public abstract Vector<CustomFont> getPackFontsFiltered(int packId, List<Integer> fontIds);

    /**
     * Find which pack contains the font.
     */
    public abstract int getPackIdForFont(int fontId);

    /**
     * Returns the default font.
     */
    public abstract CustomFont getDefaultFont();

    /**
     * Returns currently selected font id.
     */
    public abstract int getSelectedFontId();

    /**
     * Returns list of font ids.
     */
    public abstract List<Integer> getFontIds();

    /**
     * Returns number of installed packs.
     */
    public abstract int getInstalledCount();

    /**
     * Refresh manager data.
     */
    public abstract void refresh();

    /**
     * Check if font id is available.
     */
    public abstract boolean isFontAvailable(int fontId);

    /**
     * Check if pack is installed.
     */
    public abstract boolean isPackInstalled(int packId);

    /**
     * Mark font as selected.
     */
    public abstract void selectFont(int fontId);

    /**
     * Delete a single font.
     */
    public abstract void deleteFont(int fontId);
}
