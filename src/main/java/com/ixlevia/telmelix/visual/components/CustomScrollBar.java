/*
 * A horizontal track view that keeps the thumb as a pixel x in center and derives progress by
 * mapping the track between leftPadding and rightPadding onto scale units, shifted by minValue or
 * maxValue. Setters such as setValue, setStep, setAtEnd, setRGBres and setCustomValue mostly
 * record pending state and call invalidate. onDraw then settles that state in a fixed order:
 * default value, deferred value, custom value, end or step position, and resize rebuild. After
 * that it draws the track, the label dots and text, the thumb circle and the progress text. Touch
 * moves center directly, and release snaps to label steps and reports the change. While dragging,
 * a TooltipDrawable in the content view's overlay shows the formatted value, faded in and out by
 * ValueAnimators.
 */
package com.ixlevia.telmelix.visual.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;

import com.google.android.material.internal.DescendantOffsetUtils;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.internal.ViewOverlayImpl;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.slider.LabelFormatter;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.AppConstants;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.HighlightStyles;
import app.resources.ResStyleable;

import listeners.CustomScrollBarListener;
import listeners.CustomScrollBarValueListener;
import listeners.FragmentCallbackC;

import com.google.android.material.tooltip.TooltipDrawable;

import com.google.android.material.animation.AnimationUtils;

public class CustomScrollBar extends View {
	/**
	 * Reused by onDraw to measure the progress text, so no Rect is allocated per frame.
	 */
	private final Rect textBounds = new Rect();
	/**
	 * True from the moment showThumb starts the reveal until hideThumb starts the fade-out; it
	 * stops a second show animation from starting during one drag.
	 */
	private boolean animating = false;
	/**
	 * Mode code set by setOperation; it picks the range, the default value, the value table in
	 * toValue and the extra onDraw branches.
	 */
	private int operation;

	/**
	 * When true, the constructor flips the whole view with setScaleX(-1), so all pixel math here
	 * stays left-to-right.
	 */
	private final boolean rtl;
	private FragmentCallbackC progressChangeListener;
	private CustomScrollBarListener touchListener;
	private CustomScrollBarValueListener valueListener;
	private Paint disabledTrackPaint, enabledTrackPaint, thumbPaint;
	private boolean needsPositionUpdate;
	/**
	 * Thumb x in view pixels; -1 means not yet placed, and then getProgress returns 0 and
	 * setProgress does nothing.
	 */
	private int center = -1;
	/**
	 * Last progress recorded or reported; onDraw and touch release compare against it so the
	 * listener fires once per change, and a resize rebuilds center from it.
	 */
	private float lastProgress;
	private float value;
	/**
	 * Absolute pixel x of the last snap, written by snapToStep and read by getPoint.
	 */
	private int snapPosition;
	/**
	 * While true, the next onDraw applies the default value for the current operation; setStep and
	 * resetToFull clear it so their position wins.
	 */
	private boolean firstDraw = true;
	private boolean drawProgress = false;
	/**
	 * Set by setRGBres; the next onDraw under operation 2 restores the saved progress of the
	 * selected rgbMode slot once and then clears it.
	 */
	private boolean rgbPending = false;
	private int savedProgress1 = 0;
	private int savedProgress2 = 0;
	private int savedProgress3 = 0;
	/**
	 * Step the thumb is placed at when needsPositionUpdate is set; on other draws it is refreshed
	 * from getPoint.
	 */
	private float stepValue;
	private int rgbMode = 0;
	private int lastWidth;
	private final int textOffset;
	private boolean customValuePending = false;
	/**
	 * False when setValue ran before layout, so the first draw with a real width applies the
	 * value.
	 */
	private boolean valueApplied = true;
	private boolean hintVisible = true;
	private boolean dragging, scrollToEnd;
	/**
	 * With the default scale of 100, progress runs from -50 to 50 when minValue is null.
	 */
	private int maxValue = 50;
	/**
	 * Both are recomputed in onDraw from the width and labelsValues, and snapToStep relies on
	 * them.
	 */
	private int stepCount, labelSpacing;
	private int scale = 100;
	private int leftPadding, rightPadding;
	private float progressValue, pointThumbRadius, pointBackRadius;
	private String labels[];
	/**
	 * Null means the track starts at -maxValue; otherwise the start is minValue.
	 */
	private Integer minValue = null;
	private int thumbSize;
	private final int trackThickness;
	private ValueAnimator showAnimator = null;
	private ValueAnimator hideAnimator = null;
	private final Paint textPaint, pointPaint;

	/**
	 * Лейбл, который отображает текущее значение
	 */
	private TooltipDrawable thumb = null;
	/**
	 * Интерфейс для создания {@link #thumb}
	 */
	private interface DrawableProvider {
		TooltipDrawable create();
	}

	/**
	 * When false, the next onDraw skips the progress notification and sets this back to true, so
	 * it suppresses exactly one draw's notification.
	 */
	public boolean notifyOnChange = true;
	private final DrawableProvider drawableProvider;
	/**
	 * Construction time in milliseconds, returned by getCustomScrollBarId.
	 */
	private final long customScrollBarId;
	private final int enabledColor;
	private final int disabledColor;
	private final int thumbColor;

	public enum TouchMode {
		/**
		 * Обрабатывать все события touch
		 */
		MAIN,
		/**
		 * Обрабатывать события touch только через thumb
		 */
		SLIDER
	}
	/**
	 * When true and the layout is not RTL, the two track paints swap, so the filled part is drawn
	 * on the other side of the thumb.
	 */
	public boolean mirrored = false;
	/**
	 * Non-null switches the track to discrete steps: one dot per entry, no fill, and snapping on
	 * release. It must hold at least two entries, because onDraw divides by length - 1.
	 */
	private float[] labelsValues;
	private LabelFormatter valueFormatter;
	private int thumbInactiveColor = 0;
	/**
	 * Refreshed on every draw as a square of half-side thumbSize around the thumb; in SLIDER mode
	 * a touch only starts a drag inside it.
	 */
	private final Rect thumbBounds = new Rect();
	private TouchMode touchMode = TouchMode.MAIN;

	public CustomScrollBar(Context context) {
		this(context, null);
	}

	public CustomScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The assignment and the test share one expression; in RTL the view is mirrored instead of
		// reversing the math.
		if ((rtl = ResourceUtils.isRtlLayout())) {
			setScaleX(-1);
		}

		textOffset = getResources().getDimensionPixelSize(DimenRes.scroll_bar_label_offset);
		trackThickness = getResources().getDimensionPixelSize(DimenRes.scroll_bar_track_height);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Constructor time in milliseconds; it is not derived from attributes.
		customScrollBarId = System.currentTimeMillis();
		final TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(getContext(),
				attrs, ResStyleable.scroll_bar, ColorRes.scroll_bar_style,
				HighlightStyles.scroll_bar_default_style);
		// Each colour comes from the styled attributes, with a theme attribute as the fallback.
		enabledColor = typedArray.getColor(ResStyleable.scroll_bar_active_color, ResourceUtils.resolveThemeAttr(context, ColorRes.track_active_color));
		disabledColor = typedArray.getColor(ResStyleable.scroll_bar_disabled_color, ResourceUtils.resolveThemeAttr(context, ColorRes.track_inactive_color));
		thumbColor = typedArray.getColor(ResStyleable.scroll_bar_thumb_color, ResourceUtils.resolveThemeAttr(context, ColorRes.track_inactive_color));
		typedArray.recycle();

		thumbSize = getResources().getDimensionPixelSize(DimenRes.scroll_bar_thumb_size);

		pointThumbRadius = thumbSize / 2.0f;
		// The label dots are 70% of the thumb radius: a 20 px thumbSize gives radii of 10 and 7.
		pointBackRadius = pointThumbRadius * 0.7f;

		// The track starts one thumbSize in, so a thumb at the start still lies inside the view.
		// rightPadding stays 0 until setDrawProgress sets it.
		leftPadding = thumbSize;

		textPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);

		textPaint.setTextSize(getResources().getDimensionPixelSize(DimenRes.scroll_bar_text_size));
		// Label text and dots take the theme's primary text colour, with a fixed fallback colour.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.textColorPrimary });
		textPaint.setColor(a.getColor(0,0xff00ff00));
		a.recycle();

		pointPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);

		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(thumbColor);
		thumbPaint.setStyle(Paint.Style.FILL);

		disabledTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		disabledTrackPaint.setColor(disabledColor);

		enabledTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		enabledTrackPaint.setColor(enabledColor);

		setHintVisible(true);
		// The provider captures attrs so the tooltip is styled like the bar, and it must be
		// assigned before initThumb calls it.
		drawableProvider = () -> createThumb(attrs);
		initThumb();
	}

	/**
	 * Height always takes the size of the spec, whatever its mode.
	 */
	private int measureHeight(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	/**
	 * EXACTLY uses the given size, while AT_MOST is capped at 10 px and UNSPECIFIED gives 10 px,
	 * so wrap_content yields a width of at most 10 px.
	 */
	private int measureWidth(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(10, specSize);
		} else {
			result = 10;
		}

		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Anchors the tooltip to the content view so its bounds can be offset into that view's
		// coordinates.
		attachThumb(thumb);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Resets the flag so the next drag after reattaching starts a fresh show animation.
		animating = false;
		detachThumb(thumb);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Holds half the width and is used only by the fallback placement of center further down.
		final int centerY = getWidth() >> 1;
		if (firstDraw) {
			applyDefaultValue();
			firstDraw = false;
		}

		// A value set before layout gets its pixel position now that the width is known.
		if (!valueApplied) {
			valueApplied = true;
			updatePosition();
		}

		// progressValue is applied as a value; operations 50 and 25 then also apply it as
		// progress, which replaces that center and cancels a pending scroll to the end.
		// lastProgress is synced so this draw does not notify.
		if (customValuePending) {
			customValuePending = false;
			setValue(progressValue);

			if (operation == 50 || operation == 25) {
				setProgress(progressValue);
				scrollToEnd = false;
			}

			lastProgress = getProgressFloat();
		}

		 // The precedence is a scroll to the end, then a pending step position, and otherwise
		 // stepValue is read back from the current snap.
		 if (scrollToEnd) {
			scrollToEnd = false;
			center = getWidth() - rightPadding;
		} else if (needsPositionUpdate) {
			boolean found = false;
			if (labelsValues != null) {
				// Integer spacing: an inner width of 400 with 5 values gives spacing 100 and
				// stepCount 4.
				labelSpacing = (getWidth() - leftPadding - rightPadding) / (labelsValues.length -1);
				stepCount = (getWidth() - leftPadding - rightPadding) / labelSpacing;

				// Takes the first exact match; setting mm to the length ends the loop.
				for (int mm = 0; mm < labelsValues.length; ++mm) {
					if (stepValue == labelsValues[mm]) {
						center = leftPadding + labelSpacing * mm;
						found = true;
						mm = labelsValues.length;
					}
				}
			}

			// Without a matching label value the position is derived from the label count
			if (!found) {
				// labels must be non-null here. With width 500, both paddings 50, 5 labels and
				// stepValue 1: 450 / 4 = 112 by integer division, 112 * 4 = 448, 50 + 448 = 498,
				// which is then clamped to 450.
				center = (int) (this.leftPadding + (getWidth() - rightPadding) / (labels.length - 1) * (labels.length - stepValue));
				if (center > getWidth() - rightPadding)
					center = getWidth() - rightPadding;
			}

			needsPositionUpdate = false;
		} else {
			stepValue = getPoint();
		}

		// Default thumb x is the middle of the inner track: width 500 with both paddings 50 gives
		// 200 + 50 = 250.
		int padding = getWidth() - (leftPadding+rightPadding);
		padding = padding >> 1;
		padding = padding + leftPadding;

		// After a resize the thumb is rebuilt from lastProgress. With track 500, scale 100,
		// lastProgress 0, maxValue 50 and leftPadding 50, that is 50 + 5 * 50 = 300. With minValue
		// set, the start of the track is minValue instead of -maxValue.
		if (center != -1 && lastWidth != 0 && lastWidth != getWidth()) {
			padding = (int)(leftPadding + ((float)(getWidth() - (leftPadding+rightPadding)) / scale) * (lastProgress + (minValue != null ? -minValue : maxValue)));
			center = padding;
		} else if (center != -1) {
			padding = center;
		}

		// Under operation 2 each rgbMode slot keeps its own progress: a pending switch restores
		// that slot's value once, then the slot is refreshed from the current progress on every
		// draw.
		if (operation == 2) {
			if (rgbMode == 1) {
				if (rgbPending) {
					setValue(savedProgress1);
					rgbPending = false;
					invalidate();
				}
				savedProgress1 = getProgress();
			} else if (rgbMode == 2) {
				if (rgbPending) {
					setValue(savedProgress2);
					rgbPending = false;
					invalidate();
				}
				savedProgress2 = getProgress();
			} else if (rgbMode == 3) {
				if (rgbPending) {
					setValue(savedProgress3);
					rgbPending = false;
					invalidate();
				}
				savedProgress3 = getProgress();
			}
		}

		// The whole inner track is drawn first; the filled part or the dots are drawn over it.
		canvas.drawRect(leftPadding, getHeight() / 2f - trackThickness / 2f,
				getWidth() - rightPadding, getHeight() / 2f + trackThickness / 2f,
				mirrored && !rtl ? enabledTrackPaint : disabledTrackPaint);

		// Without labelsValues the fill runs from the track start to the thumb x; with them only
		// the text and dots are drawn.
		if (labelsValues == null) {
			canvas.drawRect(leftPadding, getHeight() / 2f - trackThickness / 2f, padding,
					getHeight() / 2f + trackThickness / 2f, mirrored && !rtl ? disabledTrackPaint : enabledTrackPaint);
		} else {
			labelSpacing = (getWidth() - leftPadding - rightPadding) / (labelsValues.length -1);
			stepCount = (getWidth() - leftPadding - rightPadding) / labelSpacing;

			// The label text baseline sits below the vertical centre by the label offset, two
			// thirds of thumbSize and one text height.
			int textBase = (int) (getHeight() / 2 + textOffset + thumbSize / 1.5 + textPaint.getTextSize());
			int lineOffset = leftPadding;
			for (int pp = 0; pp < labelsValues.length; ++pp) {
				// labels is indexed by labelsValues positions, so a non-null labels must be at
				// least as long. An empty string skips the text, but its dot is still drawn.
				if (labels != null) {
					if (!"".equals(labels[pp]))
						canvas.drawText(labels[pp], (float) (lineOffset - ((int)textPaint.measureText(labels[pp]) >> 1)), textBase, textPaint);
				}

				// Dots use thumbInactiveColor only when the bar is disabled and that colour is
				// non-zero; otherwise they use the text colour.
				if (!isEnabled() && thumbInactiveColor != 0) {
					pointPaint.setColor(thumbInactiveColor);
				} else {
					pointPaint.setColor(textPaint.getColor());
				}

				canvas.drawCircle(lineOffset, getHeight() / 2f, pointBackRadius, pointPaint);
				lineOffset += labelSpacing;
			}
		}

		// The thumb below is drawn at padding computed earlier, so this fallback only affects
		// later draws and progress reads.
		if (center < 0)
			center = centerY - leftPadding / 2 +
					getResources().getDimensionPixelSize(DimenRes.scroll_bar_thumb_offset);
		canvas.drawCircle(padding, getHeight() / 2f, pointThumbRadius, thumbPaint);

		int cy = getHeight() >> 1;
		thumbBounds.set(padding - thumbSize, cy - thumbSize, padding + thumbSize, cy + thumbSize);

		// Shows the mapped value of the current progress near the right edge, inside the space
		// reserved by setDrawProgress.
		if (drawProgress) {
			String text = String.valueOf((int)toValue(getProgress(), operation));
			// Operation 26 gets one suffix character appended.
			if (operation == 26) {
				text += '?';
			}
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(text, getWidth() - getResources().getDimensionPixelSize(DimenRes.scroll_bar_progress_text_margin) - textBounds.width() / 2f,  getHeight() / 2f + getResources().getDimensionPixelSize(DimenRes.scroll_bar_progress_text_offset), textPaint);
		}
		// Listeners hear about each progress change once, compared against lastProgress.
		if (notifyOnChange) {
			if (progressChangeListener != null && lastProgress != getProgressFloat()) {
				lastProgress = getProgressFloat();
				progressChangeListener.onProgressChanged(this);
			}
		} else {
			notifyOnChange = true;
		}
		// Kept for the resize check on the next draw.
		lastWidth = getWidth();

		// During a drag every draw repositions the tooltip and updates its text.
		if (dragging && isEnabled()) {
			showThumb();
		}
	}

	@Override
	protected void onFocusChanged(boolean gained, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gained, direction, previouslyFocusedRect);

		// Losing focus fades the tooltip out even if a drag is still open.
		if (!gained) {
			hideThumb();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the gesture goes on to other views.
		if (!isEnabled()) {
			return false;
		}
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Focus is needed so that losing it later hides the tooltip and so hideKeyboard's
		// isFocused check passes.
		requestFocus();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag starts only strictly inside the view; in SLIDER mode it must also hit
				// thumbBounds. The thumb jumps to the touch x, clamped to the track ends.
				if (x > 0 && x < getWidth() && y > 0 && y < getHeight()
						&& (touchMode != TouchMode.SLIDER || thumbBounds.contains(x, y))) {
					dragging = true;
					if (x < leftPadding) {
						center = leftPadding;
					} else if (x > getWidth() - rightPadding) {
						center = getWidth() - rightPadding;
					} else {
						center = x;
					}
					if (touchListener != null) {
						touchListener.onStartTracking(this);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves follow the finger only once a drag has started, and are clamped to the
				// track.
				if (dragging) {
					center = x;
					if (x < leftPadding) {
						center = leftPadding;
					} else if (x > getWidth() - rightPadding) {
						center = getWidth() - rightPadding;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release and cancel run even without a drag: snap, clamp, report any change, then
				// end tracking.
				if (labelsValues != null) {
					snapToStep();
				}
				if (center < leftPadding) {
					center = leftPadding;
				} else if (center > getWidth() - rightPadding) {
					center = getWidth() - rightPadding;
				}
				// The listener fires only if the release changed the progress, so a tap on the
				// current spot stays silent.
				final float prevProgress = lastProgress;
				lastProgress = getProgressFloat();
				if (progressChangeListener != null && lastProgress != prevProgress) {
					progressChangeListener.onProgressChanged(this);
				}
				if (touchListener != null && dragging) {
					touchListener.onStopTracking(this);
				}
				if (dragging) {
					dragging = false;
				}
				hideKeyboard();
				// Clears a pending setStep so it cannot move the thumb away from where the touch
				// left it.
				needsPositionUpdate = false;
				hideThumb();
				break;
		}
		// Every event is consumed and triggers a redraw, including ones that did not start a drag.
		invalidate();
		return true;
	}

	/**
	 * With labelsValues the index is the absolute snap x divided by the spacing: leftPadding 50,
	 * spacing 100 and a snap at 250 give index 2. Index 0 or one past the end returns the first
	 * entry.
	 */
	public float getPoint() {
		if (labelsValues != null) {
			int spacing = labelSpacing;
			if (spacing == 0) {
				return labelsValues[0];
			} else {
				int position = snapPosition / spacing;
				if (position == labelsValues.length || position == 0) {
					position = 0;
				}
				return labelsValues[position];
			}
		}

		// Without labels the snap's share of the width falls into bands returning 6, 4, 3, 2 or 1,
		// and an exact 0 returns 1. The exact boundaries 0.1, 0.3, 0.5 and 0.73, a share of 1 or
		// more, and negatives all return 0.
		float point = (float) snapPosition / getWidth();

		if (point > 0.0f && point < 0.1) {
			return 6;
		} else {
			if (point > 0.1 && point < 0.3) {
				return 4;
			} else {
				if (point > 0.3 && point < 0.5) {
					return 3;
				} else {
					if (point > 0.5 && point < 0.73) {
						return 2;
					} else {
						if ((point > 0.73 && point < 1.0f) || (point == 0.0f))
							return 1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Picks the nearest multiple of labelSpacing from 0 to stepCount, with ties keeping the lower
	 * step. With spacing 100 and a relative x of 160, step 1 (off by 60) loses to step 2 (off by
	 * 40). The result is written back as absolute pixels.
	 */
	private void snapToStep() {
		int position = 0;
		center -= leftPadding;
		for (int i = 1; i <= stepCount; ++i) {
			if (Math.abs(center - labelSpacing * i) < Math.abs(center - labelSpacing * position)) {
				position = i;
			}
		}

		center = position * labelSpacing + leftPadding;
		snapPosition = center;
	}

	public int getCenter() {
		return center;
	}

	/**
	 * Positions the thumb at step 1 on the next draw and skips the default value.
	 */
	public void resetToFull() {
		firstDraw = false;
		stepValue = 1;
		needsPositionUpdate = true;
		invalidate();
	}

	/**
	 * Changes only stepValue and redraws; center is not moved here.
	 */
	public void resetToZero() {
		stepValue = 0;
		invalidate();
	}

	/**
	 * The next draw puts the thumb at the track end.
	 */
	public void setAtEnd() {
		scrollToEnd = true;
		stepValue = 1;
		invalidate();
	}

	/**
	 * Does not redraw; the new range applies to the next position or progress calculation.
	 */
	public void setRange(int max, int scale) {
		maxValue = max;
		this.scale = scale;
	}

	/**
	 * Inner width 400 and scale 100 give 4 px per unit, so a thumb 200 px into the track is 50
	 * units. Minus maxValue 50 that is 0, or 30 when minValue is -20. It is rounded and capped
	 * only at maxValue.
	 */
	public int getProgress() {
		if (getWidth() == 0 || center < 0) {
			return 0;
		}
		float s1 = (float) (getWidth() - (rightPadding + leftPadding)) / scale;
		float s2 = center - leftPadding;
		float s3 = s2 / s1;

		if (minValue  != null) {
			s3 = s3 - (-minValue);
		} else {
			s3 = s3 - maxValue;
		}
		int progress = Math.round(s3);
		if (progress > maxValue)
			progress = maxValue;
		return progress;
	}

	/**
	 * Returns progress in float.
	 *
	 * @return progress
	 */
	public float getProgressFloat() {
		// The same mapping as getProgress without rounding, so it can be compared exactly with
		// lastProgress.
		if (getWidth() == 0 || center < 0) {
			return 0;
		}
		float s1 = (float) (getWidth() - (rightPadding + leftPadding)) / (float) scale;
		float s2 = (float) (center - leftPadding);
		float s3 = s2 / s1;
		if (minValue  != null) {
			s3 = s3 - (-minValue);
		} else {
			s3 = s3 - maxValue;
		}
		if (s3 > maxValue)
			s3 = maxValue;
		return s3;
	}

	/**
	 * Setting false resets scaleX to 1 and overrides the flip the constructor applied for RTL.
	 */
	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		if (mirrored) {
			setScaleX(-1.0F);
		} else {
			setScaleX(1.0F);
		}
	}

	/**
	 * Integer math: value * 100 / DIALOG_PADDING - 50, clamped to -50..50. A value equal to the
	 * constant gives 50, and 0 gives -50.
	 */
	public static int toPercent(int value) {
		value = (value * 100) / AppConstants.DIALOG_PADDING;
		value -= 50;
		if (value < -50) {
			value = -50;
		} else if (value > 50) {
			value = 50;
		}

		return value;
	}

	public boolean hasValueFormatter() {
		return valueFormatter != null;
	}

	/**
	 * For table operations, progress -50..50 picks an index. A 5-entry table has step 25, so
	 * progress 0 gives 50 / 25 = index 2. Progress outside that range would index past the table.
	 */
	public static float toValue(int progress, int operation) {
		final float[] values;
		if (operation == 103) {
			values = AppConstants.FONT_SIZES;
		} else if (operation == 101) {
			values = AppConstants.LINE_WIDTHS;
		} else if (operation == 13 || operation == 14 || operation == 50
				|| operation == 117 || operation == 118) {
			values = AppConstants.FLOAT_INDEX_TABLE;
		} else if (operation == 15) {
			values = AppConstants.BRUSH_SIZES;
		} else {
			values = null;
		}
		if (values != null) {
			final float step = 100.0F / (values.length - 1);
			return values[Math.round((progress + 50) / step)];
		}

		// These operations double the progress; all others return it unchanged.
		if (operation == 20 || operation == 3 || operation == 4 || operation == 6
				|| operation == 40 || operation == 41 || operation == 5) {
			return progress * 2;
		}
		return progress;
	}

	/**
	 * Maps progress -50..50 to the fraction 0..1.
	 */
	public static float progressToFraction(int progress) {
		return (progress + 50) / 100.0F;
	}

	/**
	 * Exact float comparison; without a match the middle index is used, so 5 values give 2 / 4 =
	 * 0.5.
	 */
	public static float valueToFraction(int value, float[] values) {
		int position = values.length / 2;
		for (int i = 0; i < values.length; ++i) {
			if (values[i] == value) {
				position = i;
				break;
			}
		}
		return (float) position / (values.length - 1);
	}

	/**
	 * Truncates toward zero, so 0.255 gives 25 - 50 = -25.
	 */
	public static int fractionToProgress(float fraction) {
		return (int) (fraction * 100.0F) - 50;
	}

	public void setCustomScrollBarListener(CustomScrollBarListener listener) {
		touchListener = listener;
	}

	public void setCustomScrollBarValueListener(CustomScrollBarValueListener listener) {
		valueListener = listener;
	}

	/**
	 * Reserves a fixed right margin for the progress text; otherwise the track is symmetric. Call
	 * it before relying on progress, because every mapping uses rightPadding.
	 */
	public void setDrawProgress(boolean drawProgress) {
		this.drawProgress = drawProgress;
		if (drawProgress) {
			rightPadding = getResources().getDimensionPixelSize(DimenRes.scroll_bar_progress_padding);
		} else {
			rightPadding = leftPadding;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The thumb and the fill share the disabled colour, so a disabled bar shows no contrast
		// between them.
		if (enabled) {
			enabledTrackPaint.setColor(enabledColor);
			thumbPaint.setColor(thumbColor);
		} else {
			thumbPaint.setColor(disabledColor);
			enabledTrackPaint.setColor(disabledColor);
		}
		super.setEnabled(enabled);
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
		// Recolours the thumb with the enabled colour whatever the current enabled state.
		thumbPaint.setColor(enabledColor);
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setOnProgressChangeListener(FragmentCallbackC listener) {
		progressChangeListener = listener;
	}

	/**
	 * Operation 9 gives a range of ±15 and 26 gives ±45; 25 and 50 only queue a thumb position.
	 * Other codes keep the current range. The code is stored after these calls.
	 */
	public void setOperation(int operation) {
		if (operation == 9) {
			maxValue = 15;
			scale = 30;
		} else if (operation == 26) {
			maxValue = 45;
			scale = 90;
		} else if (operation == 25) {
			resetToZero();
		} else if (operation == 50) {
			setAtEnd();
		}

		this.operation = operation;
		invalidate();
	}

	/**
	 * Delegates to the float overload.
	 */
	public void setProgress(int progress) {
		setProgress((float) progress);
	}

	/**
	 * Ignored before layout or while center is unset. The progress counts from the track's start:
	 * with track 400, scale 100, leftPadding 50 and progress 50, center is 250.
	 */
	public void setProgress(float progress) {
		if (getWidth() == 0 || center < 0) {
			return;
		}

		float s1 = (float) (getWidth() - (leftPadding + rightPadding)) / scale;
		center = (int) (s1 * progress + leftPadding);
		if (center > getWidth() - rightPadding) {
			center = getWidth() - rightPadding;
		}
		// Unlike getProgress, the input is not shifted by maxValue or minValue: with the defaults,
		// setProgress(50) reads back as 0. Syncing lastProgress keeps the next draw from
		// notifying.
		lastProgress = getProgressFloat();
	}

	/**
	 * Only modes 1 to 3 are accepted; any other value leaves the slot and flag as they were but
	 * still redraws.
	 */
	public void setRGBres(int rgbMode) {
		if (rgbMode == 1) {
			this.rgbMode = 1;
			rgbPending = true;
		} else if (rgbMode == 2) {
			this.rgbMode = 2;
			rgbPending = true;
		} else if (rgbMode == 3) {
			this.rgbMode = 3;
			rgbPending = true;
		}
		invalidate();
	}

	/**
	 * Suppresses the default value so the step position applied on the next draw is kept.
	 */
	public void setStep(int step) {
		stepValue = step;
		firstDraw = false;
		needsPositionUpdate = true;
		invalidate();
	}

	/**
	 * Before layout the value is only stored, and onDraw places it once the width is non-zero.
	 */
	public void setValue(float value) {
		this.value = value;
		if (getWidth() > 0) {
			valueApplied = true;
			updatePosition();
		} else {
			valueApplied = false;
		}
	}

	/**
	 * Every operation except 13 and 14 ends up with value 0; those two start at maxValue.
	 */
	public void applyDefaultValue() {
		if (operation == 103 || operation == 101) {
			setValue(0);
		} else if (operation == 13 || operation == 14) {
			setValue(maxValue);
		} else if (operation != 25) {
			setValue(0);
		} else if (operation != 50) {
			setValue(0);
		}

		invalidate();
	}

	/**
	 * The value is offset by maxValue: width 500, both paddings 50 and scale 100 give 4 px per
	 * unit, so value 0 lands at 250 and 50 at 450. Operation 25 always sits at the far end.
	 */
	private void updatePosition() {
		if (operation == 25 || value > maxValue) {
			value = maxValue;
		}
		float diff = (float) (getWidth() - (rightPadding + leftPadding)) / scale;
		center = (int) (leftPadding + value * diff + maxValue * diff);

		if (valueListener != null) {
			valueListener.onValueChanged(this);
		}
	}

	/**
	 * Places the tooltip centred on the thumb with its bottom at the view's top edge, converts
	 * that into content-view coordinates, and adds it to the overlay on each call.
	 */
	private void positionThumb(TooltipDrawable thumb, float valueFraction) {
		thumb.setText(formatValue(valueFraction));
		final int offset = center - thumb.getIntrinsicWidth() / 2;
		thumb.setBounds(offset, -thumb.getIntrinsicHeight(), thumb.getIntrinsicWidth() + offset, 0);
		Rect oldBounds = new Rect(thumb.getBounds());
		DescendantOffsetUtils.offsetDescendantRect(ViewUtils.getContentView(this), this, oldBounds);
		thumb.setBounds(oldBounds);
		ViewUtils.getContentViewOverlay(this).add(thumb);
	}

	/**
	 * Whole numbers print without decimals and others with two, so 3.0 gives "3" and 2.5 gives
	 * "2.50", using the default locale's separator.
	 */
	private String formatValue(float value) {
		if (hasValueFormatter()) {
			return valueFormatter.getFormattedValue(value);
		}

		return String.format((int)value == value ? "%.0f" : "%.2f", value);
	}

	private void attachThumb(TooltipDrawable thumb) {
		thumb.setRelativeToView(ViewUtils.getContentView(this));
	}

	/**
	 * Without an overlay the tooltip is neither removed nor detached.
	 */
	private void detachThumb(TooltipDrawable thumb) {
		final ViewOverlayImpl overlay = ViewUtils.getContentViewOverlay(this);
		if (overlay != null) {
			overlay.remove(thumb);
			thumb.detachView(ViewUtils.getContentView(this));
		}
	}

	/**
	 * Creates the tooltip only once; if the view is already laid out it is detached right away,
	 * and reattaching happens in onAttachedToWindow.
	 */
	private void initThumb() {
		if (thumb == null) {
			thumb = drawableProvider.create();
			if (ViewCompat.isLaidOut(this)) {
				detachThumb(thumb);
			}
		}
	}

	/**
	 * Only a focused bar hides the soft keyboard, which onTouchEvent ensures by requesting focus
	 * first.
	 */
	public void hideKeyboard() {
		if (isFocused()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * setHintVisible(false) suppresses the tooltip entirely. The fade-in starts once per drag, but
	 * the text and position are refreshed on every call.
	 */
	private void showThumb() {
		if (!hintVisible)
			return;

		if (!animating) {
			animating = true;
			showAnimator = createAnimator(true);
			hideAnimator = null;
			showAnimator.start();
		}
		positionThumb(thumb, toValue(getProgress(), operation));
	}

	/**
	 * Does nothing unless a show was started; the overlay entry is removed only when the fade-out
	 * ends.
	 */
	private void hideThumb() {
		if (!animating)
			return;
		animating = false;
		hideAnimator = createAnimator(false);
		showAnimator = null;
		hideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ViewUtils.getContentViewOverlay(CustomScrollBar.this).remove(thumb);
			}
		});
		hideAnimator.start();
	}

	/**
	 * Hiding while the reveal is at 0.4 animates from 0.4 to 0 instead of jumping to 1 first. The
	 * show lasts 83 ms and the hide 117 ms.
	 */
	private ValueAnimator createAnimator(final boolean show) {
		final float from = show ? 0.0F : 1.0F;
		final float defaultTo = show ? 1.0F : 0.0F;
		// Starts from where the opposite running animation currently is
		float to = cancelAnimatorValue(show ? hideAnimator : showAnimator, from);

		ValueAnimator animator = ValueAnimator.ofFloat(to, defaultTo);
		animator.setDuration(show ? 83 : 117);
		animator.setInterpolator(show ? AnimationUtils.DECELERATE_INTERPOLATOR : AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR);
		animator.addUpdateListener(this::onAnimatorUpdate);
		return animator;
	}

	/**
	 * Returns the running animator's current fraction and cancels it; otherwise it returns
	 * defaultValue.
	 */
	private float cancelAnimatorValue(ValueAnimator animator, float defaultValue) {
		if (animator != null && animator.isRunning()) {
			defaultValue = (float) ((Float) animator.getAnimatedValue()) ;
			animator.cancel();
		}
		return defaultValue;
	}

	/**
	 * Each frame sets the tooltip's reveal fraction and schedules a redraw so the overlay shows
	 * it.
	 */
	private void onAnimatorUpdate(ValueAnimator animation) {
		float value = (float) ((Float) animation.getAnimatedValue());
		thumb.setRevealFraction(value);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Uses the same styleable as the constructor, and reads the tooltip style from it with a
	 * default label style as the fallback.
	 */
	private TooltipDrawable createThumb(AttributeSet attrs) {
		TypedArray a = ThemeEnforcement.obtainStyledAttributes(
				getContext(),
				attrs, ResStyleable.scroll_bar, ColorRes.scroll_bar_style,
				HighlightStyles.scroll_bar_default_style);

		final TooltipDrawable thumb = createThumbDrawable(getContext(), a);
		a.recycle();
		return thumb;
	}

	private static TooltipDrawable createThumbDrawable(Context context, TypedArray a) {
		return TooltipDrawable.createFromAttributes(
				context,null,0, a.getResourceId(ResStyleable.scroll_bar_label_style, HighlightStyles.scroll_bar_label_default_style));
	}

	/**
	 * An int overload unrelated to View.setX(float): it sets the thumb pixel directly, without
	 * clamping or redraw.
	 */
	public void setX(int x) {
		center = x;
	}

	public float getPointBackRadius() {
		return pointBackRadius;
	}

	public float getPointThumbRadius() {
		return pointThumbRadius;
	}

	public long getCustomScrollBarId() {
		return customScrollBarId;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	/**
	 * True makes the next draw apply the default value again.
	 */
	public void setFirstDraw(boolean firstDraw) {
		this.firstDraw = firstDraw;
	}

	public void setHintVisible(boolean hintVisible) {
		this.hintVisible = hintVisible;
	}

	public float getProgressValue() {
		return progressValue;
	}

	/**
	 * Applied on the next draw only after setCustomValue(true).
	 */
	public void setProgressValue(float progressValue) {
		this.progressValue = progressValue;
	}

	public void setValueFormatter(LabelFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	public int getThumbInactiveColor() {
		return thumbInactiveColor;
	}

	/**
	 * 0 keeps disabled dots in the text colour.
	 */
	public void setThumbInactiveColor(int thumbInactiveColor) {
		this.thumbInactiveColor = thumbInactiveColor;
	}

	public void setTouchMode(TouchMode touchMode) {
		this.touchMode = touchMode;
	}

	/**
	 * The scale is twice the maximum so the range is symmetric: 30 gives -30..30 over 60 units.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		this.scale = maxValue * 2;
	}

	/**
	 * Needs at least two entries and does not redraw; labelSpacing is recomputed on the next draw.
	 */
	public void setLabelsValues(float[] labelsValues) {
		this.labelsValues = labelsValues;
	}

	/**
	 * The next draw applies progressValue and then clears the flag.
	 */
	public void setCustomValue(boolean needCustomValue) {
		this.customValuePending = needCustomValue;
	}
}
