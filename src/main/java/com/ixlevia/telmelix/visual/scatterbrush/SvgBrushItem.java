/*
 * Renders one SVG brush mark. The constructor applies alpha and glow settings through cookies to
 * the given document and takes its picture, and draw scales, rotates and places that picture
 * centered on the item's position, restoring the canvas afterwards.
 */
package com.ixlevia.telmelix.visual.scatterbrush;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ixlevia.telmelix.data.PaintPath;
import com.ixlevia.telmelix.data.cookies.SvgCookies;

import svg.SvgDocument;

public class SvgBrushItem implements BrushItem {
	private final DrawingParameters drawingParameters;
	private final Picture picture;
	private final RectF bounds;
	private final PointF position;
    private final int svgId;

	SvgBrushItem(SvgDocument svg, int svgId, SvgCookies cookies, DrawingParameters drawingParameters, PointF position, float sizeFactor) {
		this.drawingParameters = drawingParameters;
        this.svgId = svgId;
		this.position = position;
		cookies.setAlpha(drawingParameters.getAlpha());
		cookies.setGlowAlpha(drawingParameters.getGlowAlpha());
		cookies.setGlowSize(drawingParameters.getGlowSize());
		svg.applyCookies(cookies);
		picture = svg.getPicture();
		// bounds is a square of side sizeFactor centered on the origin, which draw scales further
		// by the parameter size.
		float dim = sizeFactor / 2f;
		bounds = new RectF(-dim, -dim, dim, dim);
	}

	@Override
	public void draw(Canvas canvas) {
        canvas.translate(position.x, position.y);
		canvas.scale(drawingParameters.getSize(), drawingParameters.getSize());
		canvas.rotate(drawingParameters.getAngle());
		canvas.drawPicture(picture, bounds);
		canvas.rotate(-drawingParameters.getAngle());
		// Undoing the scale with the reciprocal needs a nonzero size.
		canvas.scale(1 / drawingParameters.getSize(), 1 / drawingParameters.getSize());
        canvas.translate(-position.x, -position.y);
	}

	@Override
	public PointF getPosition() {
		return position;
	}

	@Override
	public PaintPath.SvgItem toPaintItem() {
		return new PaintPath.SvgItem(svgId, drawingParameters, position);
	}
}
