package com.ixlevia.telmelix.visual.components;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;

import com.ixlevia.telmelix.utils.ResourceUtils;

/**
 * Snaps items so that one item's leading edge lines up with the start edge, which is the right
 * edge in RTL.
 */
public class EdgeSnapHelper extends m_2 {
	private OrientationHelper verticalHelper;
	private OrientationHelper horizontalHelper;
	/**
	 * Read once per instance. A later direction change is not picked up.
	 */
	private final boolean isRtl = ResourceUtils.isRtlLayout();
	
	@NonNull
	private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
		// Cached on first use and kept even if a different layout manager is passed later.
		if (horizontalHelper == null) {
			horizontalHelper = OrientationHelper.a(layoutManager);
		}
		
		return horizontalHelper;
	}
	
	@NonNull
	private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
		if (verticalHelper == null) {
			verticalHelper = OrientationHelper.c(layoutManager);
		}
		
		return verticalHelper;
	}
	
	private int distanceToStart(@NonNull View targetView, @NonNull OrientationHelper helper) {
		if (isRtl) {
			return helper.d(targetView) - helper.i();
		} else {
			return helper.g(targetView) - helper.m();
		}
	}
	
	@NonNull
	@Override
	public int[] c(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
		// An axis the manager doesn't match stays 0, so there is no snap along it.
		int[] ret = new int[2];
		if (layoutManager.x()) {
			ret[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
		}
		if (layoutManager.y()) {
			ret[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
		}
		return ret;
	}
	
	@Nullable
	private View findStartView(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
		if (layoutManager instanceof LinearLayoutManager) {
			int firstChild = ((LinearLayoutManager) layoutManager).j2();
			boolean isLastItem = ((LinearLayoutManager) layoutManager).k2() == layoutManager.g() - 1;
			// Returns null, meaning no snap target, when the index is -1 or the last item is
			// already reached.
			if (firstChild == -1 || isLastItem) {
				return null;
			}
			View child = layoutManager.P(firstChild);
			int distance;
			if (isRtl) {
				distance = helper.h() - helper.g(child);
			} else {
				distance = helper.d(child);
			}
			// snap to the first child if at least half of it is visible, else to the next one
			if (distance >= helper.e(child) / 2 && distance > 0) {
				return child;
			} else {
				return layoutManager.P(firstChild + 1);
			}
		}
		
		return super.h(layoutManager);
	}
	
	@Override
	public View h(@NonNull RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof LinearLayoutManager) {
			if (layoutManager.x()) {
				return findStartView(layoutManager, getHorizontalHelper(layoutManager));
			} else {
				return findStartView(layoutManager, getVerticalHelper(layoutManager));
			}
		} else {
			return super.h(layoutManager);
		}
	}
}
