/*
 * Lets the user rotate the edited image by any angle with a scroll bar, previewing the angle on a
 * rotating view and producing the rotated pixels only when apply is tapped. prevAngle holds the
 * angle the screen opened with, taken from saved state or from the operation being edited, while
 * lastAngle follows the scroll bar; apply and back compare the two to decide whether there is
 * anything to do. On apply, onDiscardCancelled copies the view's pixels into a pooled array and
 * starts an EffectAlgorithm. The algorithm reports back through onPixelsReady, which stores an
 * operation of type 26 carrying the angle, or through onError. onCreate must restore the angles
 * before setupBottomBar, because the scroll bar starts at lastAngle.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.IntArrayPool2;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ViewLayoutCallbacks;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.RotatedBitmapView;

import listeners.CustomScrollBarListener;
import listeners.CustomScrollBarValueListener;
import listeners.FragmentCallbackC;

public class EditorFreeRotateActivity extends EditorBaseActivity implements FragmentCallbackC,
		PixelTaskListener, View.OnClickListener, CustomScrollBarListener, CustomScrollBarValueListener {
	private BottomBar bottomBar;
	private RotatedBitmapView rotatedBitmapView;

	/**
	 * prevAngle is the angle the screen opened with and lastAngle is the current scroll bar value;
	 * both stay 0 unless saved state or an operation of type 26 supplies them.
	 */
	private int prevAngle;
	private int lastAngle;

	/**
	 * Runs only after the view is laid out; the angle is set after the bitmap so that a restored
	 * angle is applied to the new image.
	 */
	private void applyBitmap(@NonNull final Bitmap bitmap) {
		rotatedBitmapView.setBitmap(bitmap);
		rotatedBitmapView.setAngle(lastAngle);
	}

	/**
	 * Only an operation of type 26 is read, and its cookie holds the angle that onPixelsReady
	 * stored; for any other position, including -1, both angles stay 0.
	 */
	private void restoreAngle(int position) {
		Operation operation = AppCore.getOperationsManager().getOperation(position);
		if (operation != null && operation.type() == 26) {
			prevAngle = lastAngle = (int) operation.cookie();
		}
	}

	/**
	 * The task reports from its own thread. The progress is hidden and the screen stays open with
	 * its angle, so apply can be tapped again.
	 */
	@Override
	public void onError(Throwable e) {
		runOnUiThread(() -> {
			dismissProgressDialog();
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		});
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onStartTracking(CustomScrollBar scrollBar) {}

	@Override
	public void onStopTracking(CustomScrollBar scrollBar) {}

	/**
	 * Takes the angle from the view rather than lastAngle, writes the processed pixels back into
	 * the view's own bitmap, and hands that same bitmap to the shared image and the operations
	 * manager. operationPosition -1 means a new operation is appended; otherwise the operation at
	 * that position is replaced.
	 */
	@Override
	public void onPixelsReady(final int[] colors, final int width, final int height) {
		final EditableImage appState = PSApplication.getEditableImage();
		int angle = (int) rotatedBitmapView.getAngle();
		Bitmap bmp = ((BitmapDrawable) rotatedBitmapView.getDrawable()).getBitmap();
		bmp.setPixels(colors, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		Operation operation = new Operation(26, angle);
		appState.setBitmap2(bmp, colors);
		if (operationPosition == -1) {
			AppCore.getOperationsManager().addOperation(operation, bmp);
		} else {
			AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bmp);
		}
		onOperationSaved();
		logSaveEvent(operation.name());
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation only when the angle differs from the one the screen opened with.
		if (lastAngle != prevAngle) {
			confirmExit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bottom_bar_apply_button) {
			// An unchanged angle closes the screen without running the effect or storing an
			// operation.
			if (prevAngle != lastAngle) {
				onDiscardCancelled();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_editor_free_rotate_layout);
		ResourceUtils.applyLocale(this);
		setOperationTitle(R.string.free_rotate);

		// GridPainter is reached through a static instance; onDestroy clears it and restores the
		// display option, so both steps must stay paired.
		GridPainter.instance = findViewById(R.id.grid_painter);
		GridPainter.setDisplayOption(2);

		bottomBar = findViewById(R.id.bottom_bar);
		// Saved state takes precedence over the stored operation, so a recreated screen keeps the
		// user's unsaved angle, and the open event is logged only on the first creation.
		if (savedInstanceState != null) {
			lastAngle = savedInstanceState.getInt("LAST_ANGLE");
			prevAngle = savedInstanceState.getInt("PREV_ANGLE");
		} else {
			logOpenEvent(Operation.name(26));
			restoreAngle(operationPosition);
		}
		rotatedBitmapView = findViewById(R.id.image_view);
		final Bitmap bitmap = BitmapUtils2.copyBitmap(PSApplication.getEditableImage().getBitmap());
		ViewLayoutCallbacks.runWhenLaidOut(rotatedBitmapView, () -> applyBitmap(bitmap));

		setupBottomBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GridPainter.loadDisplayOption();
		GridPainter.instance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAST_ANGLE", lastAngle);
		outState.putInt("PREV_ANGLE", prevAngle);
	}

	/**
	 * Runs on the UI thread up to start(); the result arrives asynchronously through onPixelsReady
	 * or onError. The array is sized width × height, for example 1000 × 800 gives 800000 ints, and
	 * the algorithm receives the view's current angle as its only parameter.
	 */
	@Override
	protected void onDiscardCancelled() {
		showProgress();
		final Bitmap bmp = ((BitmapDrawable) rotatedBitmapView.getDrawable()).getBitmap();
		final int size = bmp.getWidth() * bmp.getHeight();
		final int[] pixels = IntArrayPool2.obtain(size);
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		new EffectAlgorithm(pixels, this, bmp.getWidth(), bmp.getHeight(), -100, new float[] {rotatedBitmapView.getAngle()}).start();
	}

	@Override
	public void onProgressChanged(CustomScrollBar scrollBar) {
		// Only the preview and lastAngle change here; no pixels are processed until apply is
		// tapped.
		final int angle = scrollBar.getProgress();
		lastAngle = angle;
		rotatedBitmapView.setAngle(angle);
	}

	/**
	 * The scroll bar is created with lastAngle as its start value, so the angles must already be
	 * restored when this runs.
	 */
	public void setupBottomBar() {
		bottomBar.removeAllViews();
		bottomBar.addScrollBar(26, 0, lastAngle);
		bottomBar.addApplyButton();
	}
}
