/*
 * Pairs one shape with its paint and draws it as a brush layer: an optional blurred shadow stroke,
 * an outline stroke, and the fill, placed before or after the outline. Settings come in through
 * setOutline, setShadow, setClip and setKeepPaintColor and stay on the layer until set again, so
 * each draw uses whatever was set last. Drawing works on a copy of the paint, so the layer's own
 * paint keeps its color.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BrushLayer {
	private ShapeDrawer shape;
	private Paint paint, shadowPaint, outlinePaint;
	/**
	 * drawAfter puts the fill over the outline; outlineOnly skips the fill and draws just the
	 * outline.
	 */
	private boolean drawAfter = true, hasOutline, outlineOnly;
	private boolean keepPaintColor;
	private boolean clipToRect;
	private int clipWidth;
	private int clipHeight;

	public BrushLayer(ShapeDrawer shape, Paint p) {
		this.shape = shape;
		this.paint = p;
	}

	public void drawLayer(Canvas c, Shader s, int color, float scaleX, float scaleY) {
		drawWithShader(c, s, color, scaleX, scaleY, false);
	}

	/**
	 * Scales the stroke width by scaleX only and copies the paint so the copy carries the scaled
	 * width; the original width is restored at the end, so a width of 4 at scaleX 2 draws 8 wide.
	 * In diffMode the outline is drawn, then the shape's area is cleared with CLEAR, leaving only
	 * the outline outside the shape.
	 */
	public void drawWithShader(Canvas c, Shader s, int color, float scaleX, float scaleY, boolean diffMode) {
		float legacyScale = scaleX;
		float strokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(strokeWidth * legacyScale);
		Paint p = new Paint(paint);
		if (diffMode) {
			if (hasOutline && outlinePaint != null) {
				shape.draw(c, outlinePaint, scaleX, scaleY);
			}
			p.setColor(Color.TRANSPARENT);
			p.setAlpha(0xFF);
			shape.draw(c, p, scaleX, scaleY);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			shape.draw(c, p, scaleX, scaleY);
		} else {
			if (s != null) {
				p.setShader(s);
			}
			// With keepPaintColor the paint's own color and alpha stay; otherwise the given color
			// is forced fully opaque, and opacity comes from the layer ShapeBrush saves around the
			// draw.
			if (!keepPaintColor) {
				p.setColor(color);
				p.setAlpha(0xFF);
			}
			// Only path shapes take the clip; other shapes ignore the clip settings.
			if (clipToRect && shape instanceof PathShape2) {
				((PathShape2) shape).setClip(true, clipWidth, clipHeight);
			}
			if (!outlineOnly && !drawAfter) {
				shape.draw(c, p, scaleX, scaleY);
			}
			if (hasOutline && outlinePaint != null) {
				shape.draw(c, outlinePaint, scaleX, scaleY);
			}
			if (!outlineOnly && drawAfter) {
				shape.draw(c, p, scaleX, scaleY);
			}
		}
		paint.setStrokeWidth(strokeWidth);
	}

	public void drawShadow(Canvas c, float scaleX, float scaleY) {
		if (shadowPaint != null) {
			shape.draw(c, shadowPaint, scaleX, scaleY);
		}
	}

	/**
	 * Draws with the caller's paint but takes alpha from the layer's own paint; the stroke width
	 * is not rescaled here.
	 */
	public void drawWithPaint(Canvas c, Paint p, float scaleX, float scaleY) {
		Paint p2 = new Paint(p);
		p2.setAlpha(paint.getAlpha());
		if (clipToRect && shape instanceof PathShape2) {
			((PathShape2) shape).setClip(true, clipWidth, clipHeight);
		}
		if (!outlineOnly && !drawAfter) {
			shape.draw(c, p2, scaleX, scaleY);
		}
		if (hasOutline && outlinePaint != null) {
			shape.draw(c, outlinePaint, scaleX, scaleY);
		}
		if (!outlineOnly && drawAfter) {
			shape.draw(c, p2, scaleX, scaleY);
		}
	}

	public ShapeDrawer getShape() {
		return shape;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaintAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/**
	 * A size of 0 or less turns the outline off but still builds the paint. The outline copies the
	 * layer paint, then gets a round-joined stroke whose width, unlike the fill stroke, is not
	 * multiplied by the scale.
	 */
	public void setOutline(int outlineColor, float size, boolean drawAfter, boolean isErase) {
		hasOutline = size > 0;
		outlinePaint = new Paint(paint);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeWidth(size);
		outlinePaint.setColor(outlineColor);
		this.drawAfter = drawAfter;
		outlineOnly = isErase;
	}

	public void setKeepPaintColor(boolean keepPaintColor) {
		this.keepPaintColor = keepPaintColor;
	}

	/**
	 * A radius or alpha of 0 or less removes the shadow. Otherwise it is a stroke as wide as the
	 * radius, blurred by a quarter of it: radius 20 gives a 20-wide stroke with a 5-pixel blur.
	 */
	public void setShadow(float radius, int alpha, int color) {
		if (radius <= 0 || alpha <= 0) {
			shadowPaint = null;
		} else {
			shadowPaint = new Paint();
			shadowPaint.setColor(color);
			shadowPaint.setStyle(Paint.Style.STROKE);
			shadowPaint.setStrokeJoin(Paint.Join.ROUND);
			shadowPaint.setStrokeWidth(radius);
			shadowPaint.setAlpha(Math.round(alpha));
			shadowPaint.setMaskFilter(new BlurMaskFilter(radius / 4f, BlurMaskFilter.Blur.NORMAL));
		}
	}

	/**
	 * Only stored; a path shape receives the clip at the next draw.
	 */
	public void setClip(boolean clip, int width, int height) {
		this.clipToRect = clip;
		this.clipWidth = width;
		this.clipHeight = height;
	}
}
