/*
 * Produces bitmap brush items by picking a random entry from an item pool and pairing it with
 * freshly randomized drawing parameters from the generator. Scaling is forwarded to the generator
 * as spread, while color is ignored and always reported as black.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.Color;
import android.graphics.PointF;

import com.ixlevia.telmelix.utils.packs.PackKey;

public class ItemBrush implements Brush2 {

	private final ItemPool itemPool;
	
	private final RandomBrushParams paramsGenerator;
	
	private final boolean allowOverlap;
	
	private final int packId;
	
	public ItemBrush(int packId, ItemPool itemPool, RandomBrushParams paramsGenerator, boolean allowOverlap) {
		this.itemPool = itemPool;
		this.paramsGenerator = paramsGenerator;
		this.allowOverlap = allowOverlap;
		this.packId = packId;
	}
	
	@Override
	public void setScale(float scale) {
		paramsGenerator.setSpread(scale);
	}
	
	@Override
	public boolean allowsOverlap() {
		return allowOverlap;
	}
	
	@Override
	public void setColor(int color) {	
	}
	
	@Override
	public BrushItem nextItem(PointF position, float size, int alpha) {
		Object item = itemPool.pick();
		DrawingParameters parameters = paramsGenerator.createParameters(alpha);
		PackKey packKey = BitmapBrushManager.packKeyForBrush(packId);
		// Pool entries are either String paths or Integer resource ids; a path is passed with id
		// -1 and an id with a null path, and any other entry type fails the Integer cast.
		if (item instanceof String) {
			return new BitmapBrushItem(-1, (String) item, parameters, position, size, packKey);
		} else {
				return new BitmapBrushItem((Integer) item, null, parameters, position, size, packKey);
		}
	}

	@Override
	public int getColor() {
		return Color.BLACK;
	}

	public int getPackId() {
		return packId;
	}

	public ItemPool getItemPool() {
		return itemPool;
	}

	public RandomBrushParams getParamsGenerator() {
		return paramsGenerator;
	}
}
