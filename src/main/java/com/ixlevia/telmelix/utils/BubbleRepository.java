/*
 * Holds one shared table of SVG speech-bubble entries loaded from raw resources, keyed by a
 * zero-based id, and serves them by id or as an id-sorted list. The first getInstance call runs
 * the constructor, which fills the table through initBubbles and loadBubbles before any lookup can
 * happen. The static helpers map the same ids to resource URIs and a text colour without touching
 * the table, using the same one-based file numbering as the loader.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.SvgBubble;

import logging.Logger2;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class BubbleRepository {
    /**
     * Keyed by bubble id; filled once in the constructor and read by getBubble and getBubbleList.
     */
    private Hashtable<Integer, SvgBubble> bubbles;
    private static BubbleRepository instance;

    protected BubbleRepository() {
        bubbles = new Hashtable<>();
        initBubbles();
    }

    private void loadBubbles() {
        final Context context = AppCore.getAppContext();
        final String packageName = context.getPackageName();
        final Resources resources = context.getResources();

        // Bubble ids start at 0, resource names start at 01
        for (int bubbleId = 0; bubbleId < 48; bubbleId++) {
            int resIndex = bubbleId + 1;
            // Two-digit zero padding with US digits: id 0 gives bubble_01 and bubble_01_mask, and
            // id 47 gives bubble_48.
            String bubbleResName = String.format(Locale.US, "bubble_%1$02d", resIndex);
            String maskResName = String.format(Locale.US, "bubble_%1$02d_mask", resIndex);

            // getIdentifier returns 0 when no raw resource has that name.
            int resId = resources.getIdentifier(bubbleResName, "raw", packageName);
            int maskId = resources.getIdentifier(maskResName, "raw", packageName);

            // A missing file is only logged; the bubble is still added below, with a zero id for
            // that resource.
            if (resId == 0) {
                Logger2.logError(new Resources.NotFoundException(), "addTemplatePack0, bubbleId %s, resId %s, res %s", bubbleId, resIndex, bubbleResName);
            }

            if (maskId == 0) {
                Logger2.logError(new Resources.NotFoundException(), "addTemplatePack0, bubbleId %s, maskId %s, mask %s", bubbleId, resIndex, maskResName);
            }
            addBubble(new SvgBubble(bubbleId, 0, resId, maskId));
        }
    }

    /**
     * Uses the same one-based shift as loadBubbles, so bubble 4 resolves to the raw resource
     * bubble_05_mask.
     */
    public static Uri getBubbleMaskUri(int bubbleId) {
        bubbleId++;
        Context context = AppCore.getAppContext();
        String packageName = context.getPackageName();
        return Uri.parse("android.resource://" + packageName + String.format(Locale.US, "/raw/bubble_%1$02d_mask", bubbleId));
    }

    public static int getBubbleTextColor(int bubbleId) {
        // Ids 0 to 17 get black text; 18 and above get white.
        return bubbleId < 18 ? Color.BLACK : Color.WHITE;
    }

    public static Uri getBubbleUri(int bubbleId) {
        bubbleId++;
        Context context = AppCore.getAppContext();
        String packageName = context.getPackageName();
        return Uri.parse("android.resource://" + packageName + String.format(Locale.US, "/raw/bubble_%1$02d", bubbleId));
    }

    public static BubbleRepository getInstance() {
        if (instance == null) {
            instance = new BubbleRepository();
        }
        return instance;
    }

    /**
     * Keeps the first bubble stored for an id; a later bubble with the same id is ignored.
     */
    protected void addBubble(SvgBubble bubble) {
        Integer key = Integer.valueOf(bubble.getId());
        if (!bubbles.containsKey(key)) {
            bubbles.put(key, bubble);
        }
    }

    /**
     * Hashtable enumeration has no set order, so the values are copied into a Vector and sorted by
     * ascending id.
     */
    public Vector<Miniature> getBubbleList() {
        Comparator<Miniature> chainComparator = new Comparator<Miniature>() {
            @Override
            public int compare(Miniature chain1, Miniature chain2) {
                return chain1.getId() - chain2.getId();
            }
        };

        Vector<Miniature> chains = new Vector<Miniature>();
        for (Enumeration<SvgBubble> i = bubbles.elements(); i.hasMoreElements();) {
            chains.addElement(i.nextElement());
        }
        Collections.sort(chains, chainComparator);

        return chains;
    }

    /**
     * Returns null for an id that was never loaded, such as 48 or a negative id.
     */
    public SvgBubble getBubble(int bubbleId) {
        return bubbles.get(bubbleId);
    }

    protected void initBubbles() {
        loadBubbles();
    }
}
