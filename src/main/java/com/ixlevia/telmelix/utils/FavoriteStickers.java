/*
 * Keeps an in-memory set of favorite stickers keyed by clipart id. The set is seeded from the
 * StickersStore stickers flagged as favorite when the single shared instance is first requested.
 * Callers then add and remove entries, and getFavorites returns a fresh id-ordered copy on each
 * call.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Clipart;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FavoriteStickers {
    private static FavoriteStickers instance = null;

    private Hashtable<Integer, Clipart> favorites = new Hashtable<>();

    private FavoriteStickers() {
        loadFavorites();
    }

    /**
     * Creates the instance lazily on the first call, which also triggers the load from
     * StickersStore.
     */
    public static FavoriteStickers getInstance() {
        if (instance == null) {
            instance = new FavoriteStickers();
        }
        return instance;
    }

    private void loadFavorites() {
        Vector<Clipart> stickers = StickersStore.getInstance().getAllSortedById();

        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.elementAt(i).isFavorite()) {
                Clipart sticker = stickers.elementAt(i);
                // Stores a new Clipart built from only the id and resource id, not the store's own
                // object.
                addFavorite(new Clipart(sticker.getId(), sticker.getResId()));
            }
        }
    }

    public void addFavorite(Clipart favorite) {
        // Adding an id that is already present is ignored, so the first object stored for that id
        // stays.
        if (!favorites.containsKey(favorite.getId())) {
            favorites.put(favorite.getId(), favorite);
        }
    }

    public Vector<Clipart> getFavorites() {
        Comparator<Clipart> idComparator = new Comparator<Clipart> () {
            public int compare (Clipart o1, Clipart o2) {
                // Subtracting ids sorts ascending; for example, ids 3 and 7 give -4, so 3 comes
                // first.
                return o1.getId() - o2.getId();
            }
        };
        Vector<Clipart> clipartVector = new Vector<>();
        Enumeration<Clipart> e = favorites.elements();

        while (e.hasMoreElements()) {
            clipartVector.addElement(e.nextElement());
        }

        Collections.sort(clipartVector, idComparator);

        return clipartVector;
    }

    public boolean isEmpty() {
        return favorites.isEmpty();
    }

    public void removeFavorite(Clipart sticker) {
        favorites.remove(sticker.getId());
    }
}
