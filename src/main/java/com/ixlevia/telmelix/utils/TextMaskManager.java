/*
 * Builds a registry of text masks from raw resources named text_mask_NN or text_mask_NN_tile,
 * checked for ids 0 to 15 when the single shared instance is created. The map keeps masks in
 * insertion order, while getMasks returns them in a new vector sorted by id. getMaskResId resolves
 * an id to its resource on its own, preferring the plain name over the tile name.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.TextMask;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class TextMaskManager {
    private static TextMaskManager instance;

    private Map<Integer, TextMask> masks = new LinkedHashMap<>();

    private TextMaskManager() {
        init();
    }

    private void loadMasks() {
        for (int i = 0; i < 16; i++) {
            int res = ColorUtils.getResourceId(String.format(Locale.US, "text_mask_%1$02d", i), "raw");
            // Id 0, and any id with a plain resource, is added as a non-tile mask with no further
            // check. An id above 0 with no plain resource is added as a tile mask only if its
            // _tile resource exists, and is skipped otherwise. For example, id 3 with only
            // text_mask_03_tile gives TextMask(3, true).
            if (i > 0 && res == 0) {
                int tileRes = ColorUtils.getResourceId(String.format(Locale.US, "text_mask_%1$02d_tile", i), "raw");
                if (tileRes != 0) {
                    addMask(new TextMask(i, true));
                }
            } else {
                addMask(new TextMask(i, false));
            }
        }
    }

    public static TextMaskManager getInstance() {
        if (instance == null) {
            instance = new TextMaskManager();
        }
        return instance;
    }

    public static int getMaskResId(int id) {
        // %1$02d pads to two digits, so id 5 looks up text_mask_05. A result of 0 is treated as
        // not found, and 0 is also returned when neither name exists.
        int res = ColorUtils.getResourceId(String.format(Locale.US, "text_mask_%1$02d", id), "raw");
        if (res == 0) {
            res = ColorUtils.getResourceId(String.format(Locale.US, "text_mask_%1$02d_tile", id), "raw");
        }

        return res;
    }

    protected void addMask(TextMask mask) {
        // A duplicate id keeps the first mask added.
        if (!masks.containsKey(mask.getId())) {
            masks.put(mask.getId(), mask);
        }
    }

    public TextMask getMask(int id) {
        return masks.get(id);
    }

    public Vector<Miniature> getMasks() {
        Vector<Miniature> maskVector = new Vector<>();
        Comparator<Miniature> idComparator = new Comparator<Miniature>() {
            public int compare(Miniature o1, Miniature o2) {
                return o1.getId() - o2.getId();
            }
        };

        for (TextMask mask : masks.values()) {
            maskVector.addElement(mask);
        }

        Collections.sort(maskVector, idComparator);

        return maskVector;
    }

    protected void init() {
        loadMasks();
    }
}
