/*
 * Runs a manual-correction brush over a photo layer. Each stroke gets a ManualCorrectionPath
 * carrying the operation and level in force when createPath ran. applyBrushStripe later blends
 * with those stored values through one shared ManualCorrectionTask. layerBitmap, a working copy of
 * the source, is made lazily, dropped on detach and rebuilt on next use. getCookie packages the
 * undo history and edit scale.
 */
package com.ixlevia.colorsplash.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.ixlevia.telmelix.algorithm.ManualCorrectionTask;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;

import java.util.Vector;

public class Imager2 extends BaseLayersPhotoView implements GestureDetector.OnDoubleTapListener {

	private int operation = 1951;
	private int level;
	private final ManualCorrectionTask processor = new ManualCorrectionTask();
	private Bitmap layerBitmap;

	public Imager2(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		updateBrushLevel();
		initView();
	}
	public Imager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateBrushLevel();
		// Both constructors set the starting level for the default operation.
		initView();
	}

	private void initView() {
		this.previewMode = true;
	}

	// Picks the default level for the current operation
	private void updateBrushLevel() {
	    switch (operation) {
            case -20:
            case 27:
            case 1951:
                level = 10;
                break;
            case -14:
                level = 20;
                break;
            default:
                // For any other operation the level follows the app scale factor: 0.4 gives 30,
                // while 0.5 or more gives 20.
                level = PSApplication.getInstance().getScaleFactor() < 0.5f ? 30 : 20;
        }
	}

	@Override
	protected void prepareLayers() {
		super.prepareLayers();
		if (layerBitmap == null) {
			layerBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	public Object getCookie() {
		// A new Vector holds the same path objects, so later history edits don't change the saved
		// list, though the paths themselves are shared.
		Vector<ColorSplashPath> cookie = new Vector<>(getUndoHistory().size());
		for (ColorSplashPath path : getUndoHistory()) {
			if (path instanceof ManualCorrectionPath) {
				cookie.add((ManualCorrectionPath) path);
			} else {
				cookie.add(path);
			}
		}
		return new ManualCorrectionCookie(cookie, getEditPhotoScaleFromOriginal());
	}

	@Override
	protected Bitmap getCurrentLayerBitmap() {
		if (layerBitmap == null) {
			layerBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return layerBitmap;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		layerBitmap = null;
	}

	/**
	 * Needs a non-empty history whose last entry is a ManualCorrectionPath: lastElement throws on
	 * an empty Vector, and the cast fails otherwise.
	 */
	public void applyMergeToLastPath() {
		((ManualCorrectionPath)undoHistory.lastElement()).setApplyMerge();
		BitmapUtils.copyPixels(sourceBitmap, layerBitmap, getMaskPixels());
	}

	@Override
	public Bitmap getResultBitmap() {
		return sourceBitmap;
	}

	public int getCurrLevel() {
		return level;
	}

	public int getCurrOperation() {
		return operation;
	}

	public void setCurrLevel(int level) {
		this.level = level;
	}

	public void setCurrOperation(int operation) {
		this.operation = operation;
	    // This resets level to the operation's default, so call setCurrLevel after this, not
	    // before, for a custom level to stick.
	    updateBrushLevel();
	}

	@Override
	protected void applyBrushStripe(Bitmap maskBitmap, Bitmap originalBitmap, int x, int y, int maskGlobalX, int maskGlobalY,
                      int previewGlobalX, int previewGlobalY, ColorSplashPath pathStripe) {
		// Blends into the given mask when there is one, otherwise into the working layer.
		Bitmap layer = maskBitmap != null ? maskBitmap : layerBitmap;
		ManualCorrectionPath cpath = (ManualCorrectionPath) pathStripe;

		processor.blendBrush(layer, originalBitmap, cpath.getOperationId(), cpath.getLevel(), x, y, maskGlobalX,
				maskGlobalY, previewGlobalX, previewGlobalY);
	}

	@Override
	protected void onStrokeStarted() {
		BitmapUtils.copyPixels(sourceBitmap, filterBitmap, getMaskPixels());
	}

	@Override
	protected void onMaskApplied(Bitmap mask) {
		if (layerBitmap == null) {
			// With no working layer yet, a blank bitmap the size of the mask is made so the copy
			// has a target.
			layerBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		}

		BitmapUtils.copyPixels(mask, layerBitmap, getMaskPixels());
	}

	@Override
	protected void createPath() {
		currentPath = new ManualCorrectionPath(operation, level, brush.getBlurLevel(), brush.getOpacity(),
                brush.getShape() == MCBrush.Shape.SQUARE ? 1 : 0);
	}
}
