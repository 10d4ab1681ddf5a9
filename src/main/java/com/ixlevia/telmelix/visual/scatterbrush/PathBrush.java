/*
 * Replays a saved paint path item by item, turning each stored point back into an SVG or bitmap
 * brush item. A cursor index persists across calls to nextItem, so each call yields the next
 * non-null stored point, scaled by scaleX and scaleY and shifted by offsetY. Once the list is
 * exhausted nextItem returns null, which the scatter brush treats as the end of the replay. A
 * given svgCache is reused, otherwise a fresh one is built.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.Color;
import android.graphics.PointF;

import com.ixlevia.telmelix.data.PaintPath;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.util.List;

import svg.SvgDocument;

public class PathBrush implements Brush2 {

	private final PaintPath paintPath;
	
	private int index;
	private final SvgCache svgCache;
	private final int scaleX;
	private final int scaleY;
	private final float offsetY;
	private int type;
	private int color;
	private final int defaultColor;

	public PathBrush(int type, SvgCache svgCache, PaintPath paintPath, int scaleX, int scaleY, float offsetY) {
		this.type = type;
		this.svgCache = svgCache == null ? new SvgCache() : svgCache;
		this.paintPath = paintPath;
		index = 0;
		defaultColor = Color.BLACK;
		color = paintPath.getColorBrsh();
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.offsetY = offsetY;
	}

	@Override
	public void setScale(float scale) {
	}

	private PointF transformPoint(PointF pointF) {
		// Maps a stored point into the target space; for point (2, 3), scales of 10 and offsetY 5
		// it gives (20, 35).
		return new PointF(pointF.x * scaleX, pointF.y * scaleY + offsetY);
	}

	@Override
	public boolean allowsOverlap() {
		return false;
	}

	@Override
	public void setColor(int color) {
			this.color = color;
	}

    @Override
    public BrushItem nextItem(PointF position, float sizeFactor, int alpha) {
        // The loop bound comes from the X list while entries are read from the SVG item list, so
        // that list must hold at least this many entries.
        List<?> list = paintPath.getArrayListFloatX();
        int c = list.size();

        BrushItem newBrushItem = null;
        for (int i = index; i < c; i++) {
            PaintPath.PathPoint pathObj = (PaintPath.PathPoint) paintPath.getArrayListSvgItems().get(i);
            // Null entries are skipped; index is set past the returned entry so the next call
            // resumes after it.
            if (pathObj != null) {
                index = i + 1;
                // type 1 replays SVG items, any other type replays bitmap items
                if (type == 1) {
                    int id = ((PaintPath.SvgItem) pathObj).getSvgId();
                    SvgDocument svg = svgCache.getSvg(id);
                    SvgCookies cookies = new SvgCookies(id, color);
                    DrawingParameters drawingParameters = pathObj.getDrawingParameters();
                    PointF position2 = transformPoint(pathObj.getPointF());
                    newBrushItem = new SvgBrushItem(svg, id, cookies, drawingParameters, position2, sizeFactor);
                } else {
                    PointF position2 = transformPoint(pathObj.getPointF());
                    PackKey packKey = BitmapBrushManager.packKeyForBrush(paintPath.getBrushId());
                    PaintPath.BitmapItem item = (PaintPath.BitmapItem) pathObj;
                    newBrushItem = new BitmapBrushItem(item.getResourceId(), item.getResourcePath(), pathObj.getDrawingParameters(), position2, sizeFactor, packKey);
                }
                return newBrushItem;
            }
        }

        // Reached only when no non-null entry remains, so later calls start at the end and return
        // null.
        index = c;

        return newBrushItem;
    }

    @Override
    public int getColor() {
        return color;
    }

}
