/*
 * Shows a photo under a shape mask that the user can pan and pinch-zoom, and renders the result at
 * photo resolution. setBitmap stores the photo and fits it to the view. updateMask builds
 * maskBitmap from a template's layers: renderMaskLayer draws each SVG layer, rotated and flipped,
 * into layerBitmap and shadowBitmap, drawTextureLayer paints a texture, gradient or color fill,
 * and maskPaint cuts that fill by the shape. onDraw paints the photo at offsetX/offsetY and zoom,
 * then lays the mask on top at minZoom; blur mode instead stacks a blurred copy, the layer, the
 * shadow and the sharp photo. Touches reach the color picker first, then dragging and the pinch
 * listener; createCookie and setValuesFromCookies store offsets as fractions of the photo size so
 * they survive a change of zoom.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CollageTemplate;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.data.Texture;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.ShapeRepository;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.TextureRepository;

import colors.ColorMixer;

import svg.SvgDocument;
import svg.SvgLoader;

/**
 * A custom view of a shaped image.
 * 
 */
public class ShapesView extends View {
	/**
	 * Draws maskBitmap in onDraw; its alpha is set on every frame, 255 in blur mode and
	 * textureAlpha otherwise.
	 */
	private final Paint overlayPaint = new Paint();
	/**
	 * Draws maskBitmap in getCombinedLayersBmp, and in drawTextureLayer it carries the repeating
	 * BitmapShader, which stays set after that call.
	 */
	private final Paint texturePaint = new Paint();
	private final Paint squarePaint = new Paint();
	/**
	 * With DST_ATOP the result takes the drawn bitmap's alpha but keeps existing pixels where they
	 * are opaque, so the sharp photo shows only where earlier steps left transparency.
	 */
	private final Paint blurLayerPaint = new Paint();
	/**
	 * SRC_ATOP paints the shadow only over pixels that are already drawn.
	 */
	private final Paint shadowPaint = new Paint();

	/**
	 * Current SVG layer rasterized at mask size with rotation and flips applied; dragging is
	 * ignored while it is null.
	 */
	private Bitmap layerBitmap;
	/**
	 * Same shape and matrix as layerBitmap, drawn with the shadow settings.
	 */
	private Bitmap shadowBitmap;
	/**
	 * Composite of all template layers, each filled and cut by its shape; onDraw draws nothing
	 * while it is null.
	 */
	private Bitmap maskBitmap;
	/**
	 * Cached photo texture, reloaded only when textureId differs from lastTextureId.
	 */
	private Bitmap textureBitmap;
	private Bitmap sourceBitmap;
	/**
	 * Blurred copy of the photo, supplied through setBlurPixels and freed when blur mode is turned
	 * off.
	 */
	private Bitmap blurBitmap;
    /**
     * Size that getStandardZoom fits to the view: setBitmap sets it to the photo size, and
     * square-mode renderMaskLayer replaces it with the mask side.
     */
    private int bitmapWidth;
    private int bitmapHeight;

	/**
	 * Bounds that clampOffset keeps the mask inside.
	 */
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * Written by centerPivot from the view size.
	 */
	private Point center = new Point();
	/**
	 * Where the current one-finger drag started, in view pixels.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Translation of the photo in view pixels; the saved pair holds the value committed at the end
	 * of a drag or pinch and is the base for the next move.
	 */
	private float offsetX, offsetY;
	private float savedOffsetX, savedOffsetY;
	/**
	 * Photo-to-view scale, -1 until resetZoom or a cookie sets it; resetZoom, onScale and
	 * setValuesFromCookies each keep it equal to the fit zoom times scale at the time they run.
	 */
	private float zoom = -1;

    // масштабирование, не изменяется при изменение сдвига и позиции маски 
	private float scale;
	/**
	 * Width of the tiled texture divided by the photo width, stored in the cookie.
	 */
	private float textureScale;

	/**
	 * Its transfer mode is chosen in updateMask: DST_OUT for single-layer templates, DST_IN for
	 * templates with several layers.
	 */
	private final Paint maskPaint;
	/**
	 * Alpha of the mask overlay outside blur mode; updateMask forces it to 255 for templates with
	 * more than one layer.
	 */
	private int textureAlpha = 119;
	/**
	 * Texture last painted into maskBitmap; a mismatch with textureId makes updateMask rebuild the
	 * mask and drawTextureLayer reload a photo texture; -1 means none.
	 */
	private int lastTextureId = -1;
	private int textureId = -1;
	private int color = -1;
	/**
	 * Holds the user's color while a layer color is mixed in; after updateMask it equals color, so
	 * a new color triggers a rebuild.
	 */
	private int previousColor = -1;
	/**
	 * Key into ShapeRepository; applyMaskId compares against it to detect a change of shape.
	 */
	private int maskId = 0;

    private boolean modified;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Degrees, stepped by 90 and wrapped by clampRotation.
     */
    private int maskRotateAngle = 0;
    /**
     * When true the output is the square mask; otherwise it is the full photo size.
     */
    private boolean squareMode = true;
   
    private SavedState savedState;
    /**
     * Only read when a cookie is created.
     */
    private int blurRadius;
    private boolean blurMode;
    /**
     * updateMask sets both to the shorter photo side, so the mask is square: a 3000x2000 photo
     * gives 2000x2000.
     */
    private int maskWidth;
    private int maskHeight;

    /**
     * Fraction of the photo that centerMask puts at the mask centre; -1 means unset, and
     * centerMask then centres plainly.
     */
    private float relativeX = -1;
	private float relativeY = -1;
	private boolean pendingRefresh;

	/**
	 * Fit zoom; the lower limit for pinching and the scale at which the mask is drawn on screen.
	 */
	private float minZoom = -1;

    /**
     * True from the first onScale until ACTION_UP, so the drag code stays out of a pinch.
     */
    private boolean scaling;

    /**
     * Guide drawn on top of everything when enabled.
     */
    private final GuideOverlay brushHelper = new GuideOverlay();
	private final ScaleGestureDetector scaleDetector;
	private final ColorChangeHost pickerHelper;

	public ShapesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	public ShapesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);

		squarePaint.setFilterBitmap(true);
		squarePaint.setDither(true);

		blurLayerPaint.setFilterBitmap(true);
		blurLayerPaint.setDither(true);
		blurLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

		shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		shadowPaint.setFilterBitmap(true);

		overlayPaint.setFilterBitmap(true);
		overlayPaint.setAntiAlias(true);

		pickerHelper = new ColorChangeHost();

		// Every touch goes to onTouch instead of onTouchEvent.
		setOnTouchListener(this::onTouch);
	}

	/**
	 * The picker may consume the event first; otherwise drag and pinch both see it, and returning
	 * true keeps the gesture stream coming.
	 */
	private boolean onTouch(View v, MotionEvent event) {
		if (pickerHelper.handleTouch(v, event)) {
			return true;
		}
		if (layerBitmap != null && !scaling) {
			handleDrag(event);
		}
		scaleDetector.onTouchEvent(event);
		// Clearing the flag on release lets the next gesture drag again.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			scaling = false;
		}
		return true;
	}

	/**
	 * The new offset is the saved offset plus the finger's travel since ACTION_DOWN: saved 10,
	 * down at 100, move to 130 gives 40, then clamped. Events with more than one pointer leave the
	 * offset alone.
	 */
	private void handleDrag(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchX = event.getX();
					touchY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					modified = true;
					final float currentX = event.getX();
					final float currentY = event.getY();
					offsetX = savedOffsetX + currentX - touchX;
					offsetY = savedOffsetY + currentY - touchY;
					clampOffset();
					break;

				case MotionEvent.ACTION_UP:
					// Commit the offset so the next drag starts from here.
					savedOffsetX = offsetX;
					savedOffsetY = offsetY;
					break;
			}
		}
		invalidate();
	}

	public boolean hasBitmap() {
		return sourceBitmap != null && !sourceBitmap.isRecycled();
	}

	public boolean isBlurMode() {
		return blurMode;
	}

    public boolean isPickerActive() {
        return pickerHelper.getActive();
    }

    public boolean isFlipHorizontal() {
		return flipHorizontal;
	}

	public boolean isFlipVertical() {
		return flipVertical;
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isSquareMode() {
	    return squareMode;
    }

	/**
	 * Forces a rebuild; a single-layer template keeps its existing layerBitmap, because the SVG is
	 * only redrawn when it is missing or other flags ask for it.
	 */
	public void refreshMask() {
		updateMask(false, false, false, false, true);
	}

	/**
	 * Recomputes only the fit zoom; zoom and offsets stay as they are.
	 */
	public void updateZoom() {
		minZoom = getStandardZoom();
	}

	/**
	 * Puts back the three snapshot fields and drops the snapshot; nothing is redrawn here, but a
	 * restored color or texture that differs from previousColor or lastTextureId makes the next
	 * updateMask rebuild.
	 */
	public void restoreState() {
		if (savedState == null)
			return;

		blurMode = savedState.blurMode;
		color = savedState.color;
		textureId = savedState.textureId;

		savedState = null;
	}

	/**
	 * Going below 0 wraps: 0 becomes -90 and clampRotation turns it into 270.
	 */
	public void rotateLeft() {
		maskRotateAngle -= 90;
		clampRotation();
	}

	/**
	 * Wrapping happens only above 360: 270 becomes 360, which is kept, and the next step gives
	 * 450, which becomes 90.
	 */
	public void rotateRight() {
		maskRotateAngle += 90;
		clampRotation();
	}

	public void saveState() {
		savedState = new SavedState();
		savedState.blurMode = blurMode;
		savedState.color = color;
		savedState.textureId = textureId;
	}

	public void setRelativePosition(float relativeX, float relativeY) {
		this.relativeX = relativeX;
		this.relativeY = relativeY;
	}

	/**
	 * Passes isFilling as true, so in square mode the zoom is reset when the layer is redrawn.
	 */
	public void selectMask(int maskId, boolean value1, boolean value2) {
		applyMaskId(maskId, value1, value2, true);
	}

	public void applyMaskId(int maskId, boolean isRestored, boolean isCustomFrame, boolean isFilling) {
		// The SVG is redrawn for a new id only; the same id with nothing else changed may skip the
		// rebuild entirely.
		final boolean applyEffect = this.maskId != maskId;
		this.maskId = maskId;
		updateMask(isRestored, isCustomFrame, applyEffect, isFilling, false);
	}

	public void resetPicker() {
		pickerHelper.close(false);
		invalidate();
	}

	/**
	 * Pixels of the blurred copy, or null when there is none.
	 */
	public int[] getBlurPixels() {
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			return BitmapUtils2.getPixels(blurBitmap);
		}
		return null;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Renders at bitmap resolution: scale combined with offset/zoom maps view offsets to mask
	 * pixels, offset / minZoom. With minZoom 0.5, scale 2 and zoom 1, offsetX -100 is drawn at
	 * -100 and scaled to -200 mask pixels. sourceBitmap must be set, and in blur mode layerBitmap
	 * and shadowBitmap too.
	 */
	public Bitmap getCombinedLayersBmp() {
		Bitmap outBitmap;
		if (squareMode) {
			outBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
		} else {
			outBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(outBitmap);

		// Same layering order as the blur branch of onDraw.
		if (blurMode && blurBitmap != null && !blurBitmap.isRecycled()) {
			canvas.save();
			canvas.scale(scale, scale);
			canvas.drawBitmap(blurBitmap, offsetX / zoom, offsetY / zoom, null);
			canvas.restore();

			canvas.drawBitmap(layerBitmap, 0, 0, maskPaint);

			canvas.save();
			canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
			canvas.restore();
					
			canvas.save();
			canvas.scale(scale, scale);
			canvas.drawBitmap(sourceBitmap, offsetX / zoom, offsetY / zoom, blurLayerPaint);
			canvas.restore();
		} else {
			if (squareMode) {
			    canvas.save();
				canvas.scale(scale, scale);
				canvas.drawBitmap(sourceBitmap, offsetX / zoom, offsetY / zoom, squarePaint);
				canvas.restore();
			} else {
				// Outside square mode the photo is drawn at its own size with no shift.
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
			}

			// blurMode can only be true here when the blurred copy is missing, and then the mask
			// is drawn fully opaque.
			texturePaint.setAlpha(blurMode ? 255 : textureAlpha);
			canvas.drawBitmap(maskBitmap, 0, 0, texturePaint);
		}

		return outBitmap;
	}

	public int getMaskRotateAngle() {
		return maskRotateAngle;
	}

	public int getPickerColor() {
	    return pickerHelper.getPickedColor();
    }

	/**
	 * pixels must hold at least width*height values, one row per width entries, or setPixels
	 * throws.
	 */
	public void setBlurPixels(int[] pixels, int width, int height) {
        if (blurBitmap != null) {
            HackBitmapFactory.free(blurBitmap);
        }
        blurBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        blurBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

	@Override
	protected void onDetachedFromWindow() {
		brushHelper.clear();
		super.onDetachedFromWindow();
		pickerHelper.releaseBitmaps();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until both the photo and the mask exist.
		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		if (maskBitmap == null || maskBitmap.isRecycled()) {
			return;
		}
        // Clip to the on-screen mask area: a 2000-pixel mask at minZoom 0.54 gives a 1080x1080
        // square.
        int width = (int) (squareMode ? maskWidth * minZoom : bitmapWidth * minZoom);
		int height = (int) (squareMode ? maskHeight * minZoom : bitmapHeight * minZoom);
		canvas.clipRect(0, 0, width, height);
		
		// Blurred photo under pan and zoom, the layer cut through maskPaint, the shadow on top of
		// it, then the sharp photo filling what is still transparent.
		if (blurMode && blurBitmap != null && !blurBitmap.isRecycled()) {
			overlayPaint.setAlpha(255);

			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(zoom, zoom);
			canvas.drawBitmap(blurBitmap, 0, 0, null);
			canvas.restore();

			canvas.save();
			canvas.scale(minZoom, minZoom);
			canvas.drawBitmap(layerBitmap, 0, 0, maskPaint);
			canvas.restore();

			canvas.save();
			canvas.scale(minZoom, minZoom);
			canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
			canvas.restore();

			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(zoom, zoom);
			canvas.drawBitmap(sourceBitmap, 0, 0, blurLayerPaint);
			canvas.restore();
		} else {
			// Outside blur mode the panned photo is drawn first and the mask fill covers it at
			// textureAlpha, except where the shape leaves it uncovered.
			overlayPaint.setAlpha(textureAlpha);

			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(zoom, zoom);
			canvas.drawBitmap(sourceBitmap, 0, 0, squarePaint);
			canvas.restore();

			canvas.save();
			canvas.scale(minZoom, minZoom);
			canvas.drawBitmap(maskBitmap, 0, 0, overlayPaint);
			canvas.restore();
		}
		pickerHelper.draw(canvas);

		if (brushHelper.isEnabled()) {
			// The guide is sized to the mask at the current fit zoom.
			brushHelper.setScale(minZoom);
            brushHelper.setSize(maskWidth, maskHeight);
            brushHelper.draw(canvas);
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes all the space the parent offers, whatever the measure mode.
		final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(parentWidth, parentHeight);
	}

    /**
     * On-screen size of the mask in view pixels.
     */
    public int[] getMaskSize() {
	    return new int[] {(int) (maskWidth * minZoom), (int) (maskHeight * minZoom)};
    }

	/**
	 * Null is ignored. The zoom fits the new photo, the pivot is recentred, and the clamp bounds
	 * become the photo size; before layout the fit zoom is 1.
	 */
	public void setBitmap(Bitmap data) {
		if (data == null) {
			return;
		}
		sourceBitmap = data;

		if (bitmapHeight != data.getHeight()) {
		    bitmapHeight = data.getHeight();
		}

		if (bitmapWidth != data.getWidth()) {
		    bitmapWidth = data.getWidth();
		}

		resetZoom();
		centerPivot();
		canvasWidth = bitmapWidth;
		canvasHeight = bitmapHeight;
		brushHelper.updateBitmap(bitmapWidth);
	}

	public void setBlurMode(boolean blurMode) {
		// Leaving blur mode frees the blurred copy, so turning it on again needs fresh pixels from
		// setBlurPixels.
		this.blurMode = blurMode;
		if (!blurMode && blurBitmap != null) {
			HackBitmapFactory.free(blurBitmap);
			blurBitmap = null;
		}
	}

	public void setBlurRadius(int blurRadius) {
		this.blurRadius = blurRadius;
	}

	/**
	 * Choosing a color always turns blur mode off.
	 */
	public void setColor(int color) {
		setBlurMode(false);
		this.color = color;
	}
	
	public void setColorPickerListener(ColorChangeHost.ColorChangeListener listener) {
		pickerHelper.setListener(listener);
	}

	public void setFlipHorizontal(boolean flipHorizontal) {
		this.flipHorizontal = flipHorizontal;
	}

	public void setFlipVertical(boolean flipVertical) {
		this.flipVertical = flipVertical;
	}

	public void setLastTextureId(int lastTextureId) {
		this.lastTextureId = lastTextureId;
	}

	public void setMaskId(int maskId) {
		this.maskId = maskId;
	}

	public void setMaskRotateAngle(int maskRotateAngle) {
		this.maskRotateAngle = maskRotateAngle;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setSquareMode(boolean squareMode) {
		this.squareMode = squareMode;
	}

	public void setTextureAlpha(int textureAlpha) {
		this.textureAlpha = textureAlpha;
	}

	public void setTextureID(int textureId) {
		this.textureId = textureId;
	}

	/**
	 * Unknown texture ids fall back to -1. setBlurMode must follow setColor, because setColor
	 * turns blur off. Offsets are stored per photo pixel at zoom 1: a stored 0.1 on a
	 * 2000-pixel-wide photo at zoom 0.54 gives 108 view pixels. sourceBitmap must already be set.
	 */
	public void setValuesFromCookies(ShapeCookie cookie) {        
		textureId = cookie.getTextureId();
		if (!TextureRepository.isKnownId(textureId)) {
			textureId = -1;
		}
		setTextureAlpha(cookie.getTextureAlpha());
        setTextureID(textureId);
        setMaskRotateAngle((int) cookie.getMaskRotateAngle());
		setFlipHorizontal(cookie.isFlipHorizontal());
		setFlipVertical(cookie.isFlipVertical());
		setSquareMode(cookie.isSquareMode());
        setColor(cookie.getColor());
		// A blur level of -1 means blur is off, matching createCookie.
		setBlurMode(cookie.getBlurLevel() != -1f);
		scale = cookie.getScale();
		zoom = getStandardZoom() * scale;

		offsetX = savedOffsetX = cookie.getOffsetX()  * sourceBitmap.getWidth() * zoom;
		offsetY = savedOffsetY = cookie.getOffsetY()  * sourceBitmap.getHeight() * zoom;
		clampOffset();
	}

	/**
	 * After this hasBitmap is false and onDraw draws nothing until new bitmaps arrive.
	 */
	public void releaseBitmaps() {
		if (blurBitmap != null) {
			HackBitmapFactory.free(blurBitmap);
            blurBitmap = null;
		}
		if (layerBitmap != null) {
			HackBitmapFactory.free(layerBitmap);
			layerBitmap = null;
		}
		if (maskBitmap != null) {
			HackBitmapFactory.free(maskBitmap);
			maskBitmap = null;
		}
		if (textureBitmap != null) {
			textureBitmap.recycle();
			textureBitmap = null;
		}

		if (shadowBitmap != null) {
			HackBitmapFactory.free(shadowBitmap);
            shadowBitmap = null;
		}
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}

	public void clearSavedState() {
		savedState = null;
	}

	/**
	 * Offsets are divided by zoom and photo size, the inverse of setValuesFromCookies; the blur
	 * radius is converted for the cookie only in blur mode, and -1 is stored otherwise.
	 */
	public Object createCookie() {
		return new ShapeCookie(maskId, color, textureId, textureAlpha, offsetX / zoom / sourceBitmap.getWidth(), offsetY / zoom / sourceBitmap.getHeight(), maskRotateAngle,
				flipHorizontal, flipVertical, squareMode, scale, textureScale, blurMode ? CustomScrollBar.toValue(blurRadius, 103) : -1f);
	}

	public void toggleFlipHorizontal() {
		flipHorizontal = !flipHorizontal;
	}

	public void toggleFlipVertical() {
		flipVertical = !flipVertical;
	}

	public void setPickerVisible(boolean status) {
		if (status) pickerHelper.show(); else pickerHelper.close(false);
	}

	/**
	 * In square mode the fit size becomes the mask side, so the fit zoom targets the mask rather
	 * than the photo; shouldResetZoom resets zoom and shouldCenter repositions the photo before
	 * the SVG is rasterized.
	 */
	private void renderMaskLayer(int maskResourceId, boolean shouldCenter, boolean shouldResetZoom) {
		SvgDocument svg = SvgLoader.load(getContext().getResources(), maskResourceId);
		if (layerBitmap != null) {
			HackBitmapFactory.free(layerBitmap);
			layerBitmap = null;
		}
		if (squareMode) {
			if (bitmapHeight != maskWidth) {
				bitmapHeight = maskWidth;
			}
			if (bitmapWidth != maskHeight) {
				bitmapWidth = maskHeight;
			}
			if (shouldResetZoom) {
				resetZoom();
				centerPivot();
			}
			// In square mode the clamp bounds shrink to the mask side.
			canvasWidth = bitmapWidth;
			canvasHeight = bitmapHeight;
			clampOffset();
		}
		if (shouldCenter) {
			centerMask();
		}

		layerBitmap = HackBitmapFactory.alloc(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layerBitmap);
		if (pendingRefresh) {
			pendingRefresh = false;
			clampOffset();
		}
		layerBitmap.eraseColor(Color.TRANSPARENT);

		Matrix matrix = new Matrix();
		// Rotation is about the mask centre; >> 1 halves the size.
		matrix.postRotate(maskRotateAngle, maskWidth >> 1, maskHeight >> 1);
		// at 90 and 270 degrees the flip axes are swapped
		int scaleX;
		int scaleY;
		if (maskRotateAngle != 90 && maskRotateAngle != 270) {
			scaleX = flipHorizontal ? -1 : 1;
			scaleY = flipVertical ? -1 : 1;
		} else {
			scaleX = flipVertical ? -1 : 1;
			scaleY = flipHorizontal ? -1 : 1;
		}
		// preScale applies the flip before the rotation, in the mask's own axes, which is why the
		// axes swap at 90 and 270 degrees.
		matrix.preScale(scaleX, scaleY, maskWidth >> 1, maskHeight >> 1);
		layerCanvas.setMatrix(matrix);
		layerCanvas.drawPicture(svg.getPicture(), new RectF(0, 0, maskWidth, maskHeight));

		if (shadowBitmap != null) {
			HackBitmapFactory.free(shadowBitmap);
		}
		shadowBitmap = HackBitmapFactory.alloc(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
		svg.setShadowColor(Color.BLACK, 1);
		svg.setShadowRadius(20);
		svg.setShadowOffset(0.2f);
		svg.setShadowOpacity((int) Math.min(30f, 255f));
		Canvas shadowCanvas = new Canvas(shadowBitmap);
		// The shadow uses the same matrix, so it lines up with the layer.
		shadowCanvas.setMatrix(matrix);
		shadowCanvas.drawPicture(svg.getPicture(), new RectF(0, 0, maskWidth, maskHeight));
	}

    /**
     * Rebuilds only when there is no mask yet, the texture or color changed, the shape changed, or
     * a custom frame or full refresh is asked for; otherwise nothing happens. A missing template
     * returns before anything is freed, keeping the old mask.
     */
    private void updateMask(boolean isRestored, boolean isCustomFrame, boolean applyEffect, boolean isFilling, boolean applyAll) {
		if (maskBitmap == null || textureId != lastTextureId || color != previousColor || applyEffect || isCustomFrame || applyAll) {
			CollageTemplate collageTemplate = ShapeRepository.getInstance().getTemplate(maskId);

		    if (collageTemplate == null) {
		        return;
			}

			final int numberOfLayers = collageTemplate.getLayerCount();
			if (maskBitmap != null) {
				HackBitmapFactory.free(maskBitmap);
			}

			if (sourceBitmap == null) {
				// Without a photo it loads the application's current photo.
				sourceBitmap = BitmapLoader.loadBitmap(PSApplication.getInstance().getPhoto().getPhotoPath());
			}

			maskHeight = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
			maskWidth = maskHeight;

			if (squareMode) {
				maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
			} else {
				maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}

			HackBitmapFactory.hackBitmap(maskBitmap);

			Canvas maskCompositionCanvas = new Canvas(maskBitmap);
			maskCompositionCanvas.drawColor(Color.TRANSPARENT);

			final Bitmap singleLayerBitmap;
			final Canvas singleLayerCanvas;
			// A single layer is drawn straight into maskBitmap and DST_OUT removes the fill inside
			// the shape; with several layers each is filled on a scratch bitmap, DST_IN keeps the
			// fill only inside its shape, and the pieces are stacked.
			if (numberOfLayers == 1) {
				singleLayerBitmap = maskBitmap;
				singleLayerCanvas = maskCompositionCanvas;
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			} else {
				if (squareMode) {
					singleLayerBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
				} else {
					singleLayerBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				}
				HackBitmapFactory.hackBitmap(singleLayerBitmap);
				singleLayerCanvas = new Canvas(singleLayerBitmap);
				textureAlpha = 255;
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			}

			for (int n = 0; n < numberOfLayers; n++) {
				final int maskResourceId = collageTemplate.getLayerId(n);
				final int blendingColor = collageTemplate.getLayerColor(n);
			
				// The SVG is redrawn for every layer of a multi-layer template, since layerBitmap
				// holds only one layer at a time.
				if (applyEffect || isCustomFrame || layerBitmap == null || numberOfLayers != 1) {
					renderMaskLayer(maskResourceId, isRestored, isFilling);
				}
				previousColor = color;
				// Each layer mixes its blending color into the user's color for drawing only; the
				// user's color is put back afterwards, and previousColor holds it.
				color = ColorMixer.mix(previousColor, blendingColor);

				// Blur mode skips the fill, so only the shape reaches the mask, and lastTextureId
				// is updated only when a fill was drawn.
				if (!blurMode) {
					drawTextureLayer(singleLayerCanvas);
					lastTextureId = textureId;
				}
				color = previousColor;
                if (squareMode) {
                    singleLayerCanvas.drawBitmap(layerBitmap, 0, 0, maskPaint);
                } else {
                    // Outside square mode the mask-sized layer is placed at the current offset
                    // inside a photo-sized bitmap.
                    singleLayerCanvas.drawBitmap(layerBitmap, offsetX, offsetY, maskPaint);
                }

				if (numberOfLayers > 1) {
					maskCompositionCanvas.drawBitmap(singleLayerBitmap, 0, 0, null);
				}
			}

			// The scratch bitmap exists only for multi-layer templates; with one layer it is
			// maskBitmap itself and must be kept.
			if (singleLayerBitmap != maskBitmap) {
				HackBitmapFactory.free(singleLayerBitmap);
			}
		}
	}

	private void resetZoom() {
		minZoom = getStandardZoom();
		zoom = minZoom;
		scale = 1;
	}

	private void centerPivot() {
		// Gives 0 before the view is laid out.
		center.x = getWidth() / 2;
		center.y = getHeight() / 2;
	}

	/**
	 * Fits the bitmap along the side that needs the smaller scale; it stays 1 while the view has
	 * zero size. For example, a 1080x1920 view and a 2000x2000 bitmap give 1080 / 2000 = 0.54.
	 */
	private float getStandardZoom() {
		float result = 1;
		if (getWidth() != 0 && getHeight() != 0) {
			if ((float) getWidth() / bitmapWidth < (float) getHeight() / bitmapHeight) {
				result = (float) getWidth() / bitmapWidth;
			} else {
				result = (float) getHeight() / bitmapHeight;
			}
		}
		return result;
	}

	/**
	 * Without a relative position, square mode centres the photo on the mask: mask 2000 and photo
	 * 3000 give -500. Otherwise the mask is centred in the canvas. With one, that fraction of the
	 * photo goes to the mask centre: relativeX 0.5 gives 1000 - 1500 = -500.
	 */
	private void centerMask() {
        if (relativeX == -1f || relativeY == -1f) {
			if (squareMode) {
				offsetX = savedOffsetX = (maskWidth - sourceBitmap.getWidth()) >> 1;
				offsetY = savedOffsetY = (maskHeight - sourceBitmap.getHeight()) >> 1;
			} else {
				offsetX = savedOffsetX = (canvasWidth - maskWidth) >> 1;
				offsetY = savedOffsetY = (canvasHeight - maskHeight) >> 1;
			}
		} else {
			offsetX = savedOffsetX = maskWidth / 2f - sourceBitmap.getWidth() * relativeX;
			offsetY = savedOffsetY = maskHeight / 2f - sourceBitmap.getHeight() * relativeY;
			clampOffset();
		}
	}

	/**
	 * Keeps the angle stepping through 90, 180, 270 and 360, wrapping to 90 above 360 and to 270
	 * below 0.
	 */
	private void clampRotation() {
		if (maskRotateAngle > 360) {
			maskRotateAngle = 90;
		}
		if (maskRotateAngle < 0) {
			maskRotateAngle = 270;
		}
	}

	/**
	 * Square mode keeps the photo's right and bottom edges from entering the displayed mask: mask
	 * 2000 at minZoom 0.54 is 1080, photo 3000 at zoom 0.54 is 1620, so offsetX stays at least
	 * -540. After renderMaskLayer the canvas equals the mask side, so the upper bound becomes 0.
	 * Otherwise the mask stays inside the canvas.
	 */
	private void clampOffset() {
		if (squareMode) {
			if (sourceBitmap != null) {
				if (offsetX < maskWidth * minZoom - sourceBitmap.getWidth() * zoom){
					offsetX = maskWidth * minZoom - sourceBitmap.getWidth() * zoom;
                }
				if (offsetX + maskWidth > canvasWidth) {
					offsetX = canvasWidth - maskWidth;
				}
				if (offsetY < maskHeight * minZoom - sourceBitmap.getHeight() * zoom){
					offsetY = maskHeight * minZoom - sourceBitmap.getHeight() * zoom;
                }
				if (offsetY + maskHeight > canvasHeight) {
					offsetY = canvasHeight - maskHeight;
				}
			}
		} else {
			if (offsetX < 0) {
				offsetX = 0;
			}
			if (offsetX + maskWidth > canvasWidth) {
				offsetX = canvasWidth - maskWidth;
			}
			if (offsetY < 0) {
				offsetY = 0;
			}
			if (offsetY + maskHeight > canvasHeight) {
				offsetY = canvasHeight - maskHeight;
			}
		}
	}

	/**
	 * Chooses the fill by textureId: pack textures below the id limit, loaded by path and scaled
	 * to cover or tiled; photo textures cached in textureBitmap; gradients; and a solid color when
	 * no branch matches. Temporary bitmaps are recycled at the end, while textureBitmap is kept.
	 */
	private void drawTextureLayer(Canvas canvas) {
		Bitmap textureLayerBitmap = null;
		if (textureId != -1 && textureId < 100001000) {
            PhotoPath texturePath = TextureRepository.getInstance().getPhotoPathOf(textureId);
            if (texturePath != null) {
                textureLayerBitmap = BitmapLoader.decodeScaled(texturePath, TextureRepository.getInstance().getPackKey(textureId), bitmapWidth);
                if (textureLayerBitmap != null) {
                    boolean needScaleX = textureLayerBitmap.getWidth() < bitmapWidth;
                    boolean needScaleY = textureLayerBitmap.getHeight() < bitmapHeight;
                    canvas.save();
                    if (needScaleX || needScaleY) {
                        // Cover scale: a 2000x1500 target with a 1000x1000 texture gives max(2,
                        // 1.5) = 2.
                        float scale = Math.max((float) bitmapWidth / textureLayerBitmap.getWidth(), (float) bitmapHeight / textureLayerBitmap.getHeight());
                        canvas.scale(scale, scale);
                    }
                    canvas.drawBitmap(textureLayerBitmap, 0, 0, null);
                    canvas.restore();
                }
            } else {
                if (TextureRepository.getInstance().getTexture(textureId) != null) {
                    textureLayerBitmap = TextureRepository.getInstance().getBitmap(textureId);
                }
                if (textureLayerBitmap != null) {
                    texturePaint.setShader(new BitmapShader(textureLayerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    canvas.drawRect(new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), texturePaint);
                    // A 512-pixel tile on a 2000-pixel photo gives 0.256.
                    textureScale = textureLayerBitmap.getWidth() / (float) sourceBitmap.getWidth();
                }
            }
        } else if (TextureRepository.getInstance().getTexture(textureId) != null && TextureRepository.getInstance().getTexture(textureId).isPhotoTexture()) {
            // A photo texture is loaded, EXIF-rotated and scaled only when the id changes;
            // otherwise the cached bitmap is drawn again.
            if (lastTextureId != textureId) {
                if (textureBitmap != null) {
                    textureBitmap.recycle();
                }
                Texture texture = TextureRepository.getInstance().getTexture(textureId);
                textureBitmap = texture == null ? null : TextureRepository.getInstance().getBitmap(textureId, Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()), Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()));

                if (textureBitmap != null) {
                    int orientation = ExifUtils.getRotationDegrees(texture.getPath());
                    if (orientation != 0) {
                        textureBitmap = BitmapUtils2.rotate(textureBitmap, orientation);
                    }
                    Bitmap secondBitmap = BitmapUtils2.scaleToSize(textureBitmap, maskWidth);
                    // The scaler may return the same object, so the old bitmap is recycled only
                    // when a different one comes back.
                    if (textureBitmap != secondBitmap) {
                        textureBitmap.recycle();
                        textureBitmap = secondBitmap;
                    }
                }
            }
            if (textureBitmap != null) {
                canvas.drawBitmap(textureBitmap, 0, 0, null);
            }
        } else if (GradientManager.isGradientId(textureId)) {
            if (GradientManager.getInstance().getGradientTexture(textureId) != null) {
                textureLayerBitmap = GradientManager.getInstance().getGradientBitmap(textureId, maskWidth, maskHeight, null);
            }

            if (textureLayerBitmap != null) {
                canvas.drawBitmap(textureLayerBitmap, 0, 0, null);
            }
        } else {
            canvas.drawColor(color);
        }

		if (textureLayerBitmap != null) {
			textureLayerBitmap.recycle();
		}
	}


	/**
	 * Holds the image's state.
	 */
	private static class SavedState {
		boolean blurMode;
		int color;
		int textureId;
	}
	
	/**
	 * A pinch step is accepted only when the new zoom stays strictly between minZoom and 4, and
	 * scale changes by the same factor. The offset shifts by half the size change, so zooming
	 * keeps the photo's centre in place: 2000 pixels at zoom 0.5 is 1000, and a factor of 1.1
	 * gives 1100, moving the offset by -50.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if ((zoom * detector.getScaleFactor() > minZoom) && (zoom * detector.getScaleFactor() < 4.0f)) {
				float oldScaledWidth = sourceBitmap.getWidth() * zoom;
				float oldScaledHeight = sourceBitmap.getHeight() * zoom;
				
				zoom *= detector.getScaleFactor();
				scale *= detector.getScaleFactor();
				
				float newScaledWidth = sourceBitmap.getWidth() * zoom;
				float newScaledHeight = sourceBitmap.getHeight() * zoom;

				float diffX = (oldScaledWidth - newScaledWidth) / 2;
				float diffY = (oldScaledHeight - newScaledHeight) / 2;
				
				savedOffsetX = offsetX = offsetX + diffX;
				savedOffsetY = offsetY = offsetY + diffY;
				clampOffset();
			}
			
			// Set even when the step is rejected, which blocks dragging until the fingers lift.
			scaling = true;
			invalidate();
			return true;
		}
	}
}
