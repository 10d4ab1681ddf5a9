/*
 * Holds a brush as an ordered list of shape layers plus shared style settings: fill color or
 * shader, outline, shadow, opacity and clipping. Setters only store values; drawWithOptions,
 * renderPicture and createPaintPicture push outline, shadow and clip settings into every layer,
 * then draw the layers in list order. drawWithOptions renders live into a target rectangle,
 * scaling from the brush's width and height, while the Picture methods record at the brush's own
 * size. setSize must come before setShadowRadius, which scales by the current size.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeBrush {
	private List<BrushLayer> layers = new ArrayList<>();
	private int width, height;
	private int color;
	private Shader shader;
	private float shadowRadius;
	public RectF bounds;
	private int shadowColor;
	private int shadowAlpha;
	private Bitmap bitmap;
	/**
	 * Fixed at 1 here and used by the Picture methods, so recordings draw at native size;
	 * drawWithOptions uses its own local scales.
	 */
	private float scaleX = 1, scaleY = 1;
	private boolean outlineOver = true, outlineOnly;
	private int outlineColor, outlineWidth;
	private int opacity = 0xff;
	private int bitmapWidth;
	private int bitmapHeight;
	public float pivotX, pivotY, offsetX, offsetY;
	private boolean usesBitmap;
	private boolean clipToBounds;

	public void setBitmap(Bitmap brushBitmap) {
		setBitmapWithMatrix(brushBitmap, null);
	}

	/**
	 * A null or recycled bitmap drops the shader but leaves bitmap and usesBitmap as they were.
	 * The shader tiles the bitmap with REPEAT on both axes.
	 */
	public void setBitmapWithMatrix(Bitmap brushBitmap, Matrix matrix) {
		if (brushBitmap != null && !brushBitmap.isRecycled()) {
			bitmap = brushBitmap;
			usesBitmap = true;
			shader = new BitmapShader(brushBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bitmapWidth = brushBitmap.getWidth();
			bitmapHeight = brushBitmap.getHeight();
			if (matrix != null) {
				shader.setLocalMatrix(matrix);
			}
		} else {
			shader = null;
		}
	}

	/**
	 * Scales the bitmap to cover the target using the larger ratio: a 100 by 50 bitmap and a 200
	 * by 200 target give scale 4. pivotX and pivotY act as extra scale factors about the bitmap's
	 * center, applied before the cover scale and the move to x, y.
	 */
	public void setShaderTransform(float targetWidth, float targetHeight, float pivotX, float pivotY, float x, float y) {
		if (shader != null) {
			Matrix matrix = new Matrix();
			float scale = Math.max(targetWidth / bitmapWidth, targetHeight / bitmapHeight);
			matrix.preScale(pivotX, pivotY, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
			matrix.postScale(scale, scale);
			matrix.postTranslate(x, y);
			shader.setLocalMatrix(matrix);
		}
	}

	public void setShaderMatrix(Matrix matrix) {
		if (shader != null && matrix != null) {
			shader.setLocalMatrix(matrix);
		}
	}

	/**
	 * Replaces any earlier local matrix, including one set by setShaderTransform.
	 */
	public void setShaderScale(float scaleX, float scaleY) {
		if (shader != null) {
			Matrix matrix = new Matrix();
			matrix.setScale(scaleX, scaleY);
			shader.setLocalMatrix(matrix);
		}
	}

	public void addLayer(ShapeDrawer sd, Paint p) {
		layers.add(new BrushLayer(sd, p));
	}

	public void draw(Canvas c, RectF clipRect, float baseScreenWidth, float baseScreenHeight) {
		drawWithOptions(c, clipRect, baseScreenWidth, baseScreenHeight, false, 0);
	}

	public void drawWithOptions(Canvas c, RectF clipRect, float baseScreenWidth, float baseScreenHeight,
			boolean diffMode, int backgroundColor) {
		// A bitmap shader whose bitmap was cleared or recycled cannot be drawn, so nothing is
		// drawn.
		if (shader != null && usesBitmap && (bitmap == null || bitmap.isRecycled())) {
			return;
		}
		// Maps the brush size onto clipRect: a 200 by 100 rect on a 100 by 100 brush gives scaleX
		// 2 and scaleY 1.
		float scaleX = (float) clipRect.width() / width;
		float scaleY = (float) clipRect.height() / height;
		// globalScale grows outline and shadow with the target relative to a base screen, then by
		// device size; without a base size it starts at 1.
		float globalScale = baseScreenWidth > 0f && baseScreenHeight > 0f ? Math
				.max(clipRect.width() / baseScreenWidth, clipRect.height() / baseScreenHeight) : 1f;
		globalScale *= getScreenScale();
		float shadowBlur = shadowRadius * globalScale;
		boolean shadowEnabled = shadowBlur > 0 && shadowAlpha > 0;
		int effectOutlineWidth = outlineWidth;
		// In diffMode without a shadow, the outline is at least 6 units before scaling.
		if (diffMode && !shadowEnabled) {
			effectOutlineWidth = Math.max(outlineWidth, 6);
		}
		// The saved layer is padded by the wider of shadow and outline so strokes past clipRect
		// are not cut off, and opacity applies once to the whole composite.
		float effectRadius = Math.max(shadowRadius * globalScale, effectOutlineWidth * globalScale);
		// 31 = matrix, clip, alpha layer, full color layer and clip-to-layer save flags
		int sc = c.saveLayerAlpha(clipRect.left - effectRadius, clipRect.top - effectRadius,
				clipRect.right + effectRadius, clipRect.bottom + effectRadius, opacity, 31);
		// Shapes then draw in brush coordinates from the rect's top-left corner.
		c.translate(clipRect.left, clipRect.top);
		for (BrushLayer bl : layers) {
			// In diffMode an outline color of 0 falls back to backgroundColor.
			bl.setOutline(diffMode && outlineColor == 0 ? backgroundColor : outlineColor,
					effectOutlineWidth * globalScale, outlineOver, outlineOnly);
			bl.setShadow(shadowRadius * globalScale, shadowAlpha, shadowColor);
			bl.drawShadow(c, scaleX, scaleY);
			bl.drawWithShader(c, shader, color, scaleX, scaleY, diffMode);
		}
		// Undoes the translation and composites the padded layer at the brush opacity.
		c.restoreToCount(sc);
	}

	/**
	 * The shorter screen side over 1080: a 720 by 1280 screen gives about 0.67.
	 */
	private static float getScreenScale() {
		Point screenSize = ResourceUtils.getScreenSize(AppCore.getAppContext());
		return Math.min(screenSize.x, screenSize.y) / 1080f;
	}

	/**
	 * Only drops the reference; the shader still holds the bitmap, and live draws return early
	 * while usesBitmap is set.
	 */
	public void clearBitmap() {
		bitmap = null;
	}

	public int getOpacity() {
		return opacity;
	}

	public List<BrushLayer> getLayers() {
		return layers;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Switches every layer's paint to STROKE with the given color for good, then records each
	 * layer at native size with whatever outline settings the layers last received; no shadows are
	 * drawn.
	 */
	public Picture createStrokePicture(int color) {
		Picture picture = new Picture();
		Canvas c = picture.beginRecording(width, height);
		for (BrushLayer bl : layers) {
			if (bl.getPaint().getStyle() != Paint.Style.STROKE) {
				bl.getPaint().setStyle(Paint.Style.STROKE);
			}
			bl.getPaint().setColor(color);
			bl.drawLayer(c, shader, color, scaleX, scaleY);
		}
		picture.endRecording();
		return picture;
	}

	public int getWidth() {
		return width;
	}

	public Picture createPicture() {
		return renderPicture(opacity, outlineWidth, outlineColor);
	}

	/**
	 * Below full opacity, the recording sits in a layer padded by the wider of shadow radius and
	 * outline width. Outline, shadow and clip are pushed unscaled here, unlike drawWithOptions.
	 */
	public Picture renderPicture(int opacity, int outlineWidth, int outlineColor) {
		Picture picture = new Picture();
		Canvas c = picture.beginRecording(width, height);
		if (opacity < 255) {
			float dx = Math.max(shadowRadius, outlineWidth);
			c.saveLayerAlpha(-dx, -dx, c.getWidth() + dx, c.getHeight() + dx, opacity);
		}
		for (BrushLayer bl : layers) {
			bl.setOutline(outlineColor, outlineWidth, outlineOver, outlineOnly);
			bl.setShadow(shadowRadius, shadowAlpha, shadowColor);
			bl.drawShadow(c, scaleX, scaleY);
			bl.setClip(clipToBounds, width, height);
			bl.drawLayer(c, shader, color, scaleX, scaleY);
		}
		if (opacity < 255) {
			c.restore();
		}
		picture.endRecording();
		return picture;
	}

	/**
	 * Sets each layer paint's alpha to the opacity and records without shadows; outline settings
	 * stay as last pushed. Unless keepPaintColor is set, the drawn copy's alpha goes back to 255,
	 * so the saved layer carries the opacity.
	 */
	public Picture createOpacityPicture() {
		Picture picture = new Picture();
		Canvas c = picture.beginRecording(width, height);
		if (opacity < 255) {
			c.saveLayerAlpha(0, 0, c.getWidth(), c.getHeight(), opacity);
		}
		for (BrushLayer bl : layers) {
			bl.setPaintAlpha(opacity);
			bl.drawLayer(c, shader, color, scaleX, scaleY);
		}
		if (opacity < 255) {
			c.restore();
		}
		picture.endRecording();
		return picture;
	}

	/**
	 * Draws every layer with the caller's paint after turning off the outline (size 0), the shadow
	 * (radius 0) and clipping.
	 */
	public Picture createPaintPicture(Paint p) {
		Picture picture = new Picture();
		Canvas c = picture.beginRecording(width, height);
		for (BrushLayer bl : layers) {
			bl.setOutline(outlineColor, 0, outlineOver, outlineOnly);
			bl.setShadow(0, shadowAlpha, shadowColor);
			bl.setClip(false, width, height);
			bl.drawWithPaint(c, p, scaleX, scaleY);
		}
		picture.endRecording();
		return picture;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setOutline(int outlineColor, int outlineWidth) {
		setOutline(outlineColor, outlineWidth, false);
	}

	/**
	 * Keeps outlineOver true, so the fill is drawn after, and over, the outline.
	 */
	public void setOutline(int outlineColor, int outlineWidth, boolean isErase) {
		setOutlineConfig(outlineColor, outlineWidth, true, isErase);
	}

	public void setOutlineConfig(int outlineColor, int outlineWidth, boolean outlineOver, boolean outlineOnly) {
		this.outlineColor = outlineColor;
		this.outlineWidth = outlineWidth;
		this.outlineOver = outlineOver;
		this.outlineOnly = outlineOnly;
	}

	/**
	 * Stores 80 percent of the given alpha, rounded: 255 becomes 204.
	 */
	public void setShadowAlpha(int shadowAlpha) {
		this.shadowAlpha = Math.round(0.8f * shadowAlpha);
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	/**
	 * Takes the argument as a fraction of a quarter of the shorter side at call time: 0.5 on a 200
	 * by 100 brush gives 12.5.
	 */
	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius * Math.min(width, height) / 4f;
	}

	public void setClipToBounds(boolean clip) {
		this.clipToBounds = clip;
	}

	public void setColor2(int color) {
		this.color = color;
	}

	/**
	 * Clears usesBitmap so a cleared bitmap no longer stops live drawing.
	 */
	public void setShader(Shader shader) {
		this.shader = shader;
		usesBitmap = false;
	}

	/**
	 * Live drawing divides by these and recordings use them as the canvas size, so set them before
	 * drawing.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
