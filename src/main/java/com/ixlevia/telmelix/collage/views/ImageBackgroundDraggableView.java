/*
 * Background image meant to keep covering its parent: limitPosition clamps its position so no
 * parent edge shows, and checkScale refuses zoom that leaves it no larger than the parent or goes
 * past 5x. It takes no listener and shows no selection. Its saved data is tagged as background,
 * and its first touch notifies a hosting CollageActivity.
 */
package com.ixlevia.telmelix.collage.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.utils.DraggableEventListener;

public class ImageBackgroundDraggableView extends ImageDraggableView {
	private int backgroundTextureId;
	private boolean activityNotified;
	
	public ImageBackgroundDraggableView(Context context, AttributeSet attrs, int backgroundTextureId) {
		super(context, attrs, null);
		canScroll = true;
		this.backgroundTextureId = backgroundTextureId;
	}
	
	public ImageBackgroundDraggableView(Context context, int backgroundTextureId, ImageDraggableViewData data) {
		super(context, null, data);
		canScroll = true;
		this.backgroundTextureId = backgroundTextureId;
	}

	@Override
	public final boolean attachListener(DraggableEventListener t_listener) {
		return false;
	}

	@Override
	public final void showSelection() {
	}

	@Override
	protected final void limitPosition() {
		// ограничиваем положение по краям
		posX = posX <= getScaledOffsetX()  ? posX : getScaledOffsetX() ;
		// With the line above this clamps posX into [parentWidth - width - offset, offset]; if the
		// two bounds cross, the lower one wins.
		posX = posX >= parentView.getWidth() - getWidth() - getScaledOffsetX()  ? posX : parentView.getWidth() -getWidth() - getScaledOffsetX();
		
		posY = posY <= getScaledOffsetY() ? posY : getScaledOffsetY();
		posY = posY >= parentView.getHeight() - getHeight() - getScaledOffsetY()  ? posY : parentView.getHeight() - getHeight() - getScaledOffsetY();
		
	}

	@Override
	public final boolean checkScale(float factor) {
		float widthScaled = getWidth() * factor;
		float heightScaled = getHeight() * factor;
		
		// Refuses any factor that would leave the view no larger than the parent in either
		// dimension.
		if (!(widthScaled > parentView.getWidth() && heightScaled > parentView.getHeight())) {
			return false;
		}
		
		if (factor > 5.0f) {
			return false;
		}
		
		// The offset is half the added size, e.g. width 100 at factor 2 gives (200 - 100) / 2 =
		// 50.
		boolean left = getX() <= getHorizontalOffset(factor);
		boolean right = getX() >= parentView.getWidth() - getWidth() - getHorizontalOffset(factor);
		
		boolean top = getY() <= getVerticalOffset(factor);
		boolean bottom = getY() >= parentView.getHeight() - getHeight() - getVerticalOffset(factor);
		
		// When exactly one edge test holds, the position is set to the opposite bound; when both
		// or neither hold it is left as is.
		if (!(left && right)) {
			if (left) {
				posX = parentView.getWidth() - getWidth() - getHorizontalOffset(factor);
			} else if (right) {
				posX = getHorizontalOffset(factor);
			}
		}
		
		if (!(top && bottom)) {
			if (top) {
				posY = parentView.getHeight() - getHeight() - getVerticalOffset(factor);
			} else if (bottom) {
				posY = getVerticalOffset(factor);
			}
		}
		
		setX(posX);
		setY(posY);
		
		return true;
	}
	
	private float getHorizontalOffset(float factor) {
		return (getWidth() * factor - getWidth()) / 2;
	}
	
	private float getVerticalOffset(float factor) {
		return (getHeight() * factor - getHeight()) / 2;
	}

	@Override
	public final ImageDraggableViewData getViewData() {
		ImageDraggableViewData data = super.getViewData();
		
		data.isBackground = true;
		// -1 marks a background taken from an image path; otherwise the stored texture id is
		// saved.
		data.textureId = (data.imagePath != null && data.imagePath.getPath() != null) ? -1 : backgroundTextureId;
		return data;
	}

	/**
	 * Масштабирует и позиционирует вью, чтобы максимально вписать в фон
	 */
	public final void fitToBackground() {
		// Runs only when no restored data exists, so a restored view's state is not touched here.
		if (restoredData == null) {
			float factorWidth = ((float) parentView.getWidth()) / getWidth();
			float factorHeight = ((float) parentView.getHeight()) / getHeight();
			if (!Float.isInfinite(factorWidth) && !Float.isInfinite(factorHeight)) {
				// The larger ratio makes the view cover both dimensions, e.g. parent 1080x1920
				// over view 540x540 gives 2 and about 3.56, so 3.56 is used.
				float factor = (factorWidth > factorHeight) ? factorWidth : factorHeight;
				applyScale(factor);
				
				// Centres the unscaled bounds; the shift halves the gap, e.g. (1080 - 540) >> 1 =
				// 270.
				posX = (parentView.getWidth() - getWidth()) >> 1;
				posY = (parentView.getHeight() - getHeight()) >> 1;
				setX(posX);
				setY(posY);
			}
		}
	}

	public final int getBackgroundTextureId() {
		return backgroundTextureId;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Notifies once per view; the flag stays false while the context is not a CollageActivity.
		if (!activityNotified) {
			if (getContext() instanceof CollageActivity) {
				((CollageActivity) getContext()).onBackgroundTouched();
				activityNotified = true;
			}
		}
		return super.onTouchEvent(event);
	}
}
