/*
 * Snaps a RecyclerView so that an item's leading edge lines up with the list's padded leading
 * edge, instead of centring it as the base linear snap does. For a LinearLayoutManager,
 * findSnapView picks the first visible item or the one after it. The snapping machinery then asks
 * calculateDistanceToFinalSnap how far to scroll to bring that item's edge to the start. In
 * right-to-left layouts the end edges are used instead.
 */
package com.ixlevia.telmelix.visual.components;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.ixlevia.telmelix.utils.ResourceUtils;

public class EdgeSnapHelper extends LinearSnapHelper {
	private OrientationHelper verticalHelper;
	private OrientationHelper horizontalHelper;
	private final boolean isRtl = ResourceUtils.isRtlLayout();
	
	@NonNull
	private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
		if (horizontalHelper == null) {
			horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		
		return horizontalHelper;
	}
	
	@NonNull
	private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
		if (verticalHelper == null) {
			verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
		}
		
		return verticalHelper;
	}
	
	/**
	 * Signed scroll that brings the view's leading edge to the padded leading edge; e.g.
	 * left-to-right with decorated start 40 and start padding 16 gives 24.
	 */
	private int distanceToStart(@NonNull View targetView, @NonNull OrientationHelper helper) {
		if (isRtl) {
			return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
		} else {
			return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
		}
	}
	
	@NonNull
	@Override
	public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
		// Index 0 holds the horizontal distance and 1 the vertical; an axis that cannot scroll
		// stays 0.
		int[] ret = new int[2];
		if (layoutManager.canScrollHorizontally()) {
			ret[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
		}
		if (layoutManager.canScrollVertically()) {
			ret[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
		}
		return ret;
	}
	
	@Nullable
	private View findStartView(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
		if (layoutManager instanceof LinearLayoutManager) {
			int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			// Null means no snap: -1 means nothing is visible, and once the last item is fully
			// shown the list is left where it is.
			boolean isLastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
			if (firstChild == -1 || isLastItem) {
				return null;
			}
			View child = layoutManager.findViewByPosition(firstChild);
			int distance;
			// A 200 px child whose decorated end is at 120 reaches 120 into the list, at least
			// half its size, so it is chosen; at 80 the next position is used.
			if (isRtl) {
				distance = helper.getEnd() - helper.getDecoratedStart(child);
			} else {
				distance = helper.getDecoratedEnd(child);
			}
			// snap to the first child if at least half of it is visible, else to the next one
			if (distance >= helper.getDecoratedMeasurement(child) / 2 && distance > 0) {
				return child;
			} else {
				return layoutManager.findViewByPosition(firstChild + 1);
			}
		}
		
		return super.findSnapView(layoutManager);
	}
	
	@Override
	public View findSnapView(@NonNull RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof LinearLayoutManager) {
			if (layoutManager.canScrollHorizontally()) {
				return findStartView(layoutManager, getHorizontalHelper(layoutManager));
			} else {
				return findStartView(layoutManager, getVerticalHelper(layoutManager));
			}
		} else {
			return super.findSnapView(layoutManager);
		}
	}
}
