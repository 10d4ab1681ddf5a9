/*
 * Keeps an insertion-ordered map of blend masks keyed by id. The map is filled with 55 default
 * masks when the lazily created single instance is built. The masks are served as an id-sorted
 * list of miniatures or as bitmaps loaded at a requested size.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.algorithm.MaskResources;
import com.ixlevia.telmelix.data.BlendMask;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.PhotoPath;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class MaskBitmapCache {

	private final Map<Integer, BlendMask> masks = new LinkedHashMap<>();

	private static MaskBitmapCache instance;

	private void addDefaultMasks() {
		for (int i = 0; i < 55; i++)
			addMask(new BlendMask(i, 0));
	}

	public static MaskBitmapCache getInstance() {
		if (instance == null) {
			instance = new MaskBitmapCache();
		}
		return instance;
	}

    private MaskBitmapCache() {
		init();
	}

	/**
	 * The first mask stored under an id wins, and later masks with the same id are ignored.
	 */
	protected void addMask(BlendMask mask) {
		if (!masks.containsKey(mask.getId())) {
			masks.put(mask.getId(), mask);
		}
	}

	/**
	 * hidePrimary drops the id-0 mask. The result is a fresh Vector sorted ascending by id, and
	 * for the default ids 0 to 54 the subtracting comparator cannot overflow.
	 */
	public Vector<Miniature> getMasks(boolean hidePrimary) {
		Comparator<Miniature> compMaskById = new Comparator<Miniature>() {
			@Override
			public int compare(Miniature object1, Miniature object2) {
				return object1.getId() - object2.getId();
			}
		};

		Vector<Miniature> m = new Vector<Miniature>();
		for (BlendMask mask : masks.values()) {
			if (hidePrimary && mask.getId() == 0)
				continue;
			m.addElement(mask);
		}
		Collections.sort(m, compMaskById);
		return m;
	}

	public Bitmap getMaskBitmap(int maskId, int width, int height, boolean enlarge) {
		// Built-in masks load from a bundled resource with a null path. Custom masks load from
		// their file path with resource id -1.
		if (!MaskRepository.isCustomMaskId(maskId))
			return BitmapLoader.loadFittedBitmap(null, MaskResources.getMaskResId(maskId), width, height, enlarge);
		
		return BitmapLoader.loadFittedBitmap(PhotoPath.create(MaskRepository.getInstance().get(maskId).getText()), -1, width, height, enlarge);
	}

	protected void init() {
		addDefaultMasks();
	}
}
