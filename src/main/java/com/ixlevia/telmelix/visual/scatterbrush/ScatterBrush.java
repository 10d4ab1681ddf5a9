/*
 * Turns pointer movement into scattered brush items around the touch point, keeping the current
 * stroke's items in a list until the stroke ends. startPath forces an item, while addPoint creates
 * one only when the spacing accumulator crosses a whole step; each call returns the new item as a
 * path point, or null. A PathBrush source bypasses offsets, spacing and proximity checks and
 * replays its stored points instead. finishPath draws every collected item onto the canvas and
 * then clears the list.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import com.ixlevia.telmelix.data.BaseBrush;
import com.ixlevia.telmelix.data.PaintPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScatterBrush implements BaseBrush {

	private final float scatterRadius;
	private float brushSize;
	private int alpha;
	private float flowRate;
	private float sizeFactor;
	
	private final Random random;
	private final Brush2 brush;
	private final List<BrushItem> items;
	
	private float stepAccumulator;
	/**
	 * Controls how often particles get added (depending on the pointer movement speed).  
	 */
	private final float spacing;
	/**
	 * only this many items on canvas to be checked when testing for excessive proximity.  
	 */
	private int historySize;
	/**
	 * If an item would be spawned too close to a recently added item, it won't be drawn.
	 * This is given as a fraction of the scaled brush size.
	 */
	private float tolerance;
	
	private boolean pathBased = false;
	private boolean sprayEnabled;
	
	private int brushType;

	public ScatterBrush(int brushType, Brush2 brush, float scatterRadius, float spacing) {		
		this(brushType, brush, scatterRadius, spacing, 30, 1);
	}
	
	public ScatterBrush(int brushType, Brush2 brush) {
		this(brushType, brush, 1f, 1f, 30, 1);
	}

	public ScatterBrush(int brushType, Brush2 brush, float scatterRadius, float spacing, int historySize, float tolerance) {
		this.alpha = 255;
		this.flowRate = 1;
		this.sizeFactor = 1;
		random = new Random();
		this.items = new ArrayList<BrushItem>();
		this.brush = brush;
		this.scatterRadius = scatterRadius;
		this.spacing = spacing;
		stepAccumulator = 0;
		this.historySize = historySize;
		this.tolerance = tolerance;
		if (brush instanceof PathBrush) {
			pathBased = true;
		}
		this.brushType = brushType;
	}

	private boolean isTooClose(float x, float y) {
		// Items are too close when both axis distances are under tolerance times the scaled size,
		// a square test; only the last historySize items are checked, newest first.
		float tol = tolerance * scaledSize();
		for (int i=items.size()-1; i>=Math.max(0,  items.size() - historySize); i--) {
			PointF point = items.get(i).getPosition();
			if (Math.abs(point.x - x) < tol && Math.abs(point.y - y) < tol) {
				return true;
			}
		}
		return false;
	}

    private PaintPath.PathPoint createItem(float x, float y, boolean forceCreation) {
		float itemX = x + this.randomOffset();
        float itemY = y + this.randomOffset();

		BrushItem bi;

		// Replayed items carry their own stored position, so the random point and spacing rules
		// are skipped; a null item means the path is used up.
		if (pathBased) {
			bi = brush.nextItem(new PointF(), scaledSize(), alpha);
			if (bi == null) {
				return null;
			}
			items.add(bi);
			return bi.toPaintItem();
		}
		
		// Up to 100 fresh random offsets are tried; if all land too close the point is rejected
		// below.
		if (!brush.allowsOverlap()) {
			int attempts = 0;
			while (isTooClose(itemX, itemY) && attempts != 100) { 
				// Trying again until we find an open space
				itemX = x + this.randomOffset();
				itemY = y + this.randomOffset();
				attempts++;
			}
		}
		
		boolean invalidPoint = !brush.allowsOverlap() && isTooClose(itemX, itemY);

        // Rejected points add nothing to the accumulator. For spacing 1 and flow 0.4, two calls
        // reach 0.8 and return null, and the third reaches 1.2, creates an item and keeps 0.2.
        if (!invalidPoint) {
            stepAccumulator += spacing * flowRate;
        }
        boolean checkSpacing = stepAccumulator < 1;
		stepAccumulator %= 1;

        // startPath passes forceCreation, so the first item appears regardless of the accumulator,
        // but a too-close point is still dropped.
        if ((checkSpacing && !forceCreation) || invalidPoint) return null;

		PointF point = new PointF(itemX, itemY);
		bi = brush.nextItem(point, scaledSize(), alpha);
		if (bi == null) {
			return null;
		}
		items.add(bi);
		return bi.toPaintItem();
	}

	/**
	 * @return a random offset between -scatterRadius and scatterRadius, biased towards zero,
	 * multiplied by the scaled brush size.
	 */
	private float randomOffset() {		
		// Squaring the uniform value clusters offsets near zero; a draw of 0.5 gives a quarter of
		// the full reach.
		float x = random.nextFloat();
		x = x * x;
		float sign = random.nextFloat() < 0.5f ? -1 : 1;
		return x * scatterRadius * scaledSize() * sign;
	}

	private float scaledSize() {
		// Items are placed, spaced and sized at three times the brush size the caller sets.
		return brushSize * 3;
	}

    @Override
    public PaintPath.PathPoint addPoint(float x, float y, float prevX, float prevY, int alpha) {
        return createItem(x, y,  false);
    }

	@Override
	public void setRange(float scale) {
		sizeFactor = scale;
		// ItemBrush turns this into the size spread of its parameter generator; PathBrush ignores
		// it.
		brush.setScale(scale);
	}

	@Override
	public boolean allowsOverlap() {
		return false;
	}

	@Override
	public void setAntiAlias(boolean smoothing) {		
	}

	@Override
	public void setColor(int color) {
		brush.setColor(color);
	}

	@Override
	public void setMaskFilter(MaskFilter maskFilter) {
	}

	@Override
	public void setSprayEnabled(boolean sprayEnabled) {
		this.sprayEnabled = sprayEnabled;
	}

	@Override
	public boolean isSprayEffectOn() {
		return sprayEnabled;
	}

	@Override
	public int getColor() {
		return brush.getColor();
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void draw(Canvas canvas) {
		for (BrushItem item : items) {	
			item.draw(canvas);
		}		
	}

	@Override
	public void setBrushSize(float size) {
		brushSize = size;	
	}

	@Override
	public void setQuantity(float flowRate) {
		this.flowRate = flowRate;
	}

	@Override
	public Paint getPaint() {
		return null;
	}

	@Override
	public int getBrushToolType() {
		return 2;
	}

    @Override
    public PaintPath.PathPoint startPath(float x, float y) {
        return createItem(x, y, true);
    }

    @Override
	public float getBrushSize() {
		return brushSize;
	}

	public float getSpacing() {
		return spacing;
	}

	public int getHistorySize() {
		return historySize;
	}

	public float getTolerance() {
		return tolerance;
	}

	public Brush2 getBrush() {
		return brush;
	}

	public float getScatterRadius() {

		return scatterRadius;
	}

	@Override
	public int getAlpha() {
		return alpha;
	}

	@Override
	public int getBrushId() {
		return brushType;
	}

	@Override
	public void reset() {
		items.clear();
	}

    @Override
    public void finishPath(Canvas canvas) {
        // Draws and then clears, so each item is committed to the canvas once and the next stroke
        // starts empty.
        draw(canvas);
        reset();
    }
}
