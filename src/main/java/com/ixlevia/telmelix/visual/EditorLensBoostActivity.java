/*
 * Applies a lens boost effect inside a circular or rotated selection, previewing it live and
 * saving the settings as an operation of type 15. photoView is a SelectionView that holds the
 * selection in view coordinates; updateSelection converts the selection into source-bitmap pixels
 * and sends normalised parameters to a ProcessingThread. The thread's callback, onPixelsReady,
 * writes the preview into the view's bitmap. The settings are stored as a twelve-value double[]
 * cookie: buildCookie writes it, restoreOperation reads it back by index, and hasUnsavedChanges
 * compares the stored cookie with a fresh one. The selection is pushed only once the SelectionView
 * reports its bounds, and saving runs on a separate single-thread executor.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.components.SelectionView;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorLensBoostActivity extends EditorBaseActivity {
	/**
	 * The radii and the centre are in source-bitmap pixels, truncated to whole numbers by
	 * updateSelection and restoreOperation.
	 */
	private float radius = 0.0f;
	private float radius2 = 0.0f;
	private float centerX = 0.0f;
	private float centerY = 0.0f;
	private int angle = 0;
	private float level = AppConstants.BRUSH_SIZES[0];

	/**
	 * Sent to the effect as its last parameter (1 or 0). It is set when the buffer is first
	 * created or when the level actually changes, and cleared once pixels arrive.
	 */
	private boolean needsRedraw;
	private static final float DEFAULT_LEVEL = AppConstants.BRUSH_SIZES[0];

	/**
	 * Created lazily in updateSelection with width × height of the source bitmap, given to the
	 * processor once, and released in onDestroy.
	 */
	private @Nullable int[] pixelBuffer;
	private Bitmap sourceBitmap;

	private boolean touchOutside;
	private boolean outsideSelectionTouch;

	private ProcessingThread<float[]> processor;
	private PointF lastCenter;
	private boolean hasPreview = false;
	/**
	 * -1 means no radius coefficient was saved or restored; onBoundsSet then falls back to 0.2.
	 */
	private float coefRadius = -1.0f;
	private int selectionType = 0;

	private BottomBar bottomBar;
	private EnhancedSlider levelSlider;
	private View applyButton = null;
	private EditableImage appState;

	/**
	 * With updatePrev true the fields are kept as they are, as when opening an existing operation
	 * whose cookie values were just restored; otherwise they are re-read from the view. Type 0
	 * uses algorithm -11 with six values. Any other type uses -12, with the angle at index 5 and
	 * the redraw flag moved to index 6. Positions are fractions of the bitmap: a centre of 300 in
	 * a 1200-wide bitmap gives 0.25, and both radii are divided by the width.
	 */
	private void updateSelection(final boolean updatePrev) {
		hasPreview = true;
		SelectionView selectionView = (SelectionView) photoView;
		if (!updatePrev) {
			// The view's radii are in its own pixels; the effect and the cookie take them in the
			// source's, as the centre is.
			float toSource = selectionView.getCoefRadius() * sourceBitmap.getWidth() / selectionView.getRadius();
			radius = (int) (selectionView.getRadius() * toSource);
			radius2 = (int) (selectionView.getRadius2() * toSource);
			centerX = (int) ((selectionView.getCoefCenterX()) * sourceBitmap.getWidth());
			centerY = (int) ((selectionView.getCoefCenterY()) * sourceBitmap.getHeight());
			angle = getSelectionAngle();
		}

		int algorithmId = 0;
		float[] params = new float[7];
		if (pixelBuffer == null) {
			pixelBuffer = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
			needsRedraw = true;
		}

		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();

		if (selectionView.getSelectionType() == 0) {
			algorithmId = -11;
			params[0] = centerX / w;
			params[1] = centerY / h;
			params[2] = radius / w;
			params[3] = radius2 / w;
			params[4] = level;
			params[5] = needsRedraw ? 1 : 0;
		} else {
			algorithmId = -12;
			params[0] = centerX / w;
			params[1] = centerY / h;
			params[2] = radius / w;
			params[3] = radius2 / w;
			params[4] = level;
			params[5] = angle;
			params[6] = needsRedraw ? 1 : 0;
		}

		// The thread is built once with the first algorithm id and the shared buffer; later calls
		// only switch the id and queue new parameters.
		if (processor == null) {
			processor = new ProcessingThread<>(this::onPixelsReady, algorithmId);
			processor.setParams(pixelBuffer);
		}
		processor.setAlgorithmId(algorithmId);
		processor.offerInput(params);

		// applyButton holds the reset button from setupSlider, so reset is enabled only while the
		// level differs from the smallest brush size.
		applyButton.setEnabled(level != DEFAULT_LEVEL);
	}

	/**
	 * A null view is ignored, which covers a saved tab id that findViewById cannot resolve;
	 * currentTabId changes only when a different tab is picked.
	 */
	private void selectTab(@Nullable View view) {
		if (view == null) {
			return;
		}
		if (maskIcon.getId() != view.getId()) {
			currentTabId = view.getId();
			maskIcon.setSelected(false);
			maskIcon = (ImageView) view;
			maskIcon.setSelected(true);
		}
	}

	/**
	 * Maps the view's angle into the range 1..360 and reverses its direction: -30 becomes 330 and
	 * then 30, 90 becomes 270, and 0 becomes 360.
	 */
	private int getSelectionAngle() {
		final int angle = ((SelectionView) photoView).getAngle();
		return 360 - (angle < 0 ? angle + 360 : angle);
	}

	/**
	 * The order of the values is the storage format: restoreOperation reads indices 0–3 and 6–11
	 * by position, and hasUnsavedChanges compares whole arrays, so any change must be mirrored in
	 * both. Index 6 stores the selection type as 0 or 1.
	 */
	private double[] buildCookie(final int width, final int height) {
		return new double[]{
				centerX,
				centerY,
				radius,
				radius2,
				width,
				height,
				((SelectionView) photoView).getSelectionType() == 0 ? 0 : 1,
				angle,
				level,
				((SelectionView) photoView).getRotationRad(),
				currentTabId,
				((SelectionView) photoView).getCoefRadius2()
		};
	}

	/**
	 * Repeats the conversions from updateSelection and compares the results with the last applied
	 * values. The radius term reduces to coefRadius × width: a coefficient of 0.2 on a 1000-wide
	 * bitmap gives 200. Any difference, including a new slider value, counts as a change.
	 */
	private boolean hasSelectionChanged() {
		SelectionView selectionView = (SelectionView) photoView;
		return radius != (int) ((selectionView.getCoefRadius()) * sourceBitmap.getWidth()) ||
				centerX != (int) ((selectionView.getCoefCenterX()) * sourceBitmap.getWidth()) ||
				centerY != (int) ((selectionView.getCoefCenterY()) * sourceBitmap.getHeight()) ||
				radius2 != (int) (selectionView.getRadius2() * (selectionView.getCoefRadius() * sourceBitmap.getWidth() / selectionView.getRadius())) ||
				angle != getSelectionAngle() ||
				levelSlider.getValue() != level;
	}

	/**
	 * A new operation (position -1) always counts as unsaved; an existing one counts as unsaved
	 * only when its stored cookie differs in any value from one built now.
	 */
	private boolean hasUnsavedChanges() {
		if (operationPosition == -1) {
			return true;
		}
		final Bitmap bitmap = photoView.getImageBitmap();
		Operation op = AppCore.getOperationsManager().getOperation(operationPosition);
		return !Arrays.equals((double[]) op.cookie(), buildCookie(bitmap.getWidth(), bitmap.getHeight()));
	}

	/**
	 * The reset button is added first and kept as applyButton; the slider runs from the first to
	 * the last brush size in steps of 2.
	 */
	public void setupSlider() {
		bottomBar.removeAllViews();
		applyButton = bottomBar.addResetButton();
		levelSlider = (EnhancedSlider) bottomBar.addLayout(R.layout.enhanced_slider);
		levelSlider.setValue(level);
		levelSlider.setValueFrom(AppConstants.BRUSH_SIZES[0]);
		levelSlider.setValueTo(AppConstants.BRUSH_SIZES[AppConstants.BRUSH_SIZES.length - 1]);
		levelSlider.setStepSize(2);
		levelSlider.setTickVisible(false);
		levelSlider.addOnChangeListener((s, f, t) -> onLevelChanged((EnhancedSlider) s, f, t));
		bottomBar.addApplyButton();
	}

	/**
	 * Reprocesses only when something differs from the last applied values; the redraw flag is
	 * raised only when the level itself moved, not when only the selection did.
	 */
	private void onLevelChanged(@NonNull EnhancedSlider slider, float value, boolean fromUser) {
		if (hasSelectionChanged()) {
			needsRedraw = level != value;
			level = value;
			updateSelection(false);
		}
	}

	/**
	 * postInvalidate can be called off the UI thread; null colors still refresh the view and mark
	 * it modified.
	 */
	@Override
	public void onPixelsReady(int[] colors, int width, int height) {
		if (colors != null) {
			Bitmap bitmap = photoView.getSafeBitmap();
			bitmap.setPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		photoView.postInvalidate();
		photoView.setModified(true);
		needsRedraw = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// super runs first so that the SelectionView has already handled the event and its touch
		// flags are current. On down, outside touches are recorded. On up, the effect is reapplied
		// only for a gesture that stayed inside the area, and the flags are cleared on every up.
		boolean result = super.dispatchTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (((SelectionView) photoView).isOutsideTouch() && photoView.canEdit()) {
					outsideSelectionTouch = true;
				}
				if (!((SelectionView) photoView).isInsideAreaTouch()) {
					touchOutside = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (((SelectionView) photoView).isInsideAreaTouch() && !outsideSelectionTouch && !touchOutside) {
					if ((int) event.getX() != centerX || (int) event.getY() != centerY) {
						((SelectionView) photoView).resetToLastTouch();
					}
					if (hasSelectionChanged()) {
						updateSelection(false);
					}
				}
				outsideSelectionTouch = false;
				touchOutside = false;
				((SelectionView) photoView).setInsideAreaTouch(false);
				break;
		}

		return result;
	}

	@Override
	protected void resetPhoto() {
		((SelectionView) photoView).resetLayout();
		photoView.invalidate();
		hasPreview = false;
		super.resetPhoto();
	}

	@Override
	public void onBackPressed() {
		if (hasUnsavedChanges()) {
			confirmExit();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(@NonNull View v) {
		int viewId = v.getId();
		if (viewId == R.id.bottom_bar_apply_button) {
			// Without a preview, the first apply only runs the effect; a later apply with a
			// preview saves.
			if (hasPreview) {
				onDiscardCancelled();
			} else {
				updateSelection(false);
			}
		} else if (viewId == R.id.reset_button) {
			levelSlider.setValue(AppConstants.BRUSH_SIZES[0]);
			// needsRedraw is computed before level is overwritten, so it is true only if the level
			// was not already the default.
			needsRedraw = level != DEFAULT_LEVEL;
			level = DEFAULT_LEVEL;
			updateSelection(false);
		} else {
			// Every tab resets the photo and the selection layout before setting its type; the
			// line tab uses type 1 like the rectangle tab, with the angle set to π/2.
			switch (viewId) {
				case R.id.tab_rectangle:
					resetPhoto();
					selectTab(v);
					((SelectionView) photoView).setSelectionType(1);
					updateSelection(false);
					break;

				case R.id.tab_line:
					resetPhoto();
					selectTab(v);
					((SelectionView) photoView).setSelectionType(1);
					double angle = Math.PI / 2;
					((SelectionView) photoView).setAngle(angle);
					updateSelection(false);
					break;

				case R.id.tab_circle:
					resetPhoto();
					selectTab(v);
					((SelectionView) photoView).setSelectionType(0);
					updateSelection(false);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_editor_lens_boost_layout);
		setOperationTitle(R.string.lens_boost);

		// sourceBitmap supplies only the dimensions for coordinate conversions; the view gets its
		// own bitmap from copyBitmap in the pre-draw listener.
		sourceBitmap = PSApplication.getEditableImage().getBitmap();
		appState = PSApplication.getEditableImage();
		maskIcon = findViewById(R.id.tab_circle);
		maskIcon.setSelected(true);

		bottomBar = findViewById(R.id.bottom_bar);

		photoView = findViewById(R.id.image_view);
		photoView.setModified(photoModified);

		// Saved state takes precedence. Otherwise a preset edit restores the last operation in the
		// list and then clears the manager, and a normal edit restores the operation at
		// operationPosition.
		if (savedInstanceState != null) {
			level = savedInstanceState.getFloat("LAST_LEVEL");
			currentTabId = savedInstanceState.getInt("CURRENT_TAB_ID");
			selectionType = savedInstanceState.getInt("SELECTION_TYPE");
			coefRadius = savedInstanceState.getFloat("LAST_COEF_RADIUS");
			((SelectionView) photoView).setAngle(savedInstanceState.getDouble("LAST_ANGLE"));
			selectTab(findViewById(currentTabId));
			lastCenter = savedInstanceState.getParcelable("LAST_CENTER_POINT");
		} else {
			logOpenEvent(Operation.name(15));

			currentTabId = R.id.tab_circle;

			if (getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false)) {
				if (!AppCore.getOperationsManager().isEmpty()) {
					List<Operation> operations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
					Operation operation = operations.get(operations.size() - 1);
					restoreOperation(operation);
					AppCore.getOperationsManager().clear();
				}
			} else {
				restoreOperationAt(operationPosition);
			}
		}
		((SelectionView) photoView).setSelectionType(selectionType);

		setupSlider();

		// Runs once: the listener removes itself, and returning false skips that frame so that the
		// bitmap is shown in the next one.
		photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				photoView.getViewTreeObserver().removeOnPreDrawListener(this);
				photoView.setBitmap(BitmapUtils2.copyBitmap(PSApplication.getEditableImage().getBitmap()));
				return false;
			}
		});

		((SelectionView) photoView).setBoundsSetListener(new SelectionView.BoundsSetListener() {
			@Override
			public void onBoundsSet() {
				if (coefRadius != -1) {
					((SelectionView) photoView).setCoefRadius(coefRadius);
				} else {
					((SelectionView) photoView).setCoefRadius(0.2f);
				}

				((SelectionView) photoView).setCenter(lastCenter);
				((SelectionView) photoView).setSelectionType(selectionType);
				// The radius and centre can be applied only once the view knows its bounds.
				// updatePrev is true only when an existing operation is opened for the first time,
				// so its cookie values are used instead of being re-read from the view.
				updateSelection(savedInstanceState == null && operationPosition != -1);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the processor keeps it from calling onPixelsReady after the screen is gone.
		pixelBuffer = null;
		if (processor != null) {
			processor.stop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("LAST_ANGLE", ((SelectionView) photoView).getLastAngle());
		outState.putFloat("LAST_LEVEL", level);
		outState.putParcelable("LAST_CENTER_POINT", ((SelectionView) photoView).getCenterPoint());
		outState.putInt("SELECTION_TYPE", ((SelectionView) photoView).getSelectionType());
		outState.putFloat("LAST_COEF_RADIUS", ((SelectionView) photoView).getCoefRadius());
	}

	/**
	 * Reads the cookie by the indices written in buildCookie; the stored width and height (4 and
	 * 5) are not read back. A level outside the slider range is mapped with
	 * CustomScrollBar.toValue. lastCenter is stored as a fraction: a centre of 300 in a 1200-wide
	 * bitmap gives 0.25.
	 */
	private void restoreOperation(@NonNull final Operation op) {
		final double[] params = (double[]) op.cookie();
		centerX = (int) params[0];
		centerY = (int) params[1];
		radius = (int) params[2];
		radius2 = (int) params[3];
		selectionType = (int) params[6];
		angle = (int) params[7];
		level = (float) params[8];
		if (level > AppConstants.BRUSH_SIZES[AppConstants.BRUSH_SIZES.length - 1] || level < AppConstants.BRUSH_SIZES[0]) {
			level = CustomScrollBar.toValue((int) level, 15);
		}
		((SelectionView) photoView).setAngle(params[9]);
		selectTab(findViewById((int) params[10]));
		coefRadius = (float) params[11];
		Bitmap bitmap = PSApplication.getEditableImage().getBitmap();
		lastCenter = new PointF(centerX / bitmap.getWidth(), centerY / bitmap.getHeight());
	}

	private void restoreOperationAt(int position) {
		final Operation operation = AppCore.getOperationsManager().getOperation(position);
		// Only an operation of type 15 is restored; otherwise the default fields stay in place.
		if (operation != null && operation.type() == 15) {
			restoreOperation(operation);
		}
	}

	@Override
	protected void onDiscardCancelled() {
		// Saving runs on a new single-thread executor; shutdown lets the submitted task finish and
		// then ends the thread.
		if (hasUnsavedChanges()) {
			showProgress();
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(this::saveOperation);
			executor.shutdown();
		} else {
			finish();
		}
	}

	/**
	 * Runs on the executor thread and stores the view's bitmap, which already holds the preview
	 * pixels; the shared image gets that bitmap with null colors.
	 */
	private void saveOperation() {
		final Bitmap bitmap = photoView.getImageBitmap();
		Operation operation = new Operation(15, buildCookie(bitmap.getWidth(), bitmap.getHeight()));

		if (operationPosition == -1) {
			AppCore.getOperationsManager().addOperation(operation, bitmap);
		} else {
			AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap);
		}
		setResult(RESULT_OK);
		appState.setBitmap2(bitmap, null);
		logSaveEvent(operation.name());
		dismissProgressDialog();
		finish();
	}
}
