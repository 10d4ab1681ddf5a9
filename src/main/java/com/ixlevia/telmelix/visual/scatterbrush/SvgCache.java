/*
 * Loads SVG documents by resource id on first request and keeps them in a sparse array, so
 * repeated ids return the same document object.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.util.SparseArray;

import com.ixlevia.telmelix.core.PSApplication;

import java.util.Random;

import svg.SvgDocument;
import svg.SvgLoader;

public class SvgCache {

	private final Random random;
	private final SparseArray<SvgDocument> cache;
	
	public SvgCache() {
		random = new Random();
		cache = new SparseArray<SvgDocument>();
	}
	
	public SvgDocument getSvg(int svgId) {
		SvgDocument svg = cache.get(svgId);
		// A null load result is stored but reloaded on the next request, since get returns null
		// again.
		if (svg == null) {
			svg = SvgLoader.load(PSApplication.getInstance().getResources(), svgId);
			cache.put(svgId, svg);
		}
		return svg;
	}
}
