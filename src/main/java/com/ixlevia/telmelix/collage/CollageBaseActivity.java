/*
 * Base activity for collage screens that owns a floating image menu and the draggable canvas the
 * menu is placed against. positionImageMenu works out a horizontal offset from a point and the
 * canvas bounds, then places the menu there with showAt or hideAt. Those two calls differ only in
 * the menu's visibility flag. The other members query the menu's real visibility or hide it.
 */
package com.ixlevia.telmelix.collage;

import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.listeners.CollageActionListener;
import com.ixlevia.telmelix.collage.components.ImageMenuComponent;
import com.ixlevia.telmelix.collage.views.DraggableLayout;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.visual.activities.BaseActivity;

public class CollageBaseActivity
        extends BaseActivity
        implements CollageActionListener {
    
    protected ImageMenuComponent imageMenu;
    
    public DraggableLayout canvasLayout;

    @Override
    public void onCollageUpdated() {
    }

    @Override
    public final void positionImageMenu(float x, float y) {
        // isX is true when the point is in a band near the start edge. In LTR, with size 100 and a
        // 1000 px wide canvas, x = 50 and y = 300 give 50 <= 100 and 700 > 100, so isX is true. In
        // RTL the comparisons are mirrored.
        boolean isX = false;
        int size = getResources().getDimensionPixelSize(R.dimen.collage_texture_item_height);
        if (ResourceUtils.isRtlLayout()) {
            isX = x >= size && canvasLayout.getWidth() - y < size;
        } else
            isX = x <= size && (canvasLayout.getWidth() - y) > size;

        int space;
        if (isX) {
            // Inside that band the menu goes one icon width in from the canvas's far edge.
            // Otherwise it lines up with the canvas's left edge.
            space = (int) (canvasLayout.getX() + canvasLayout.getWidth()) - imageMenu.getIconSize();
        } else {
            space = (int) canvasLayout.getX();
        }

        // Tablet layouts push the offset further by one texture item width.
        if (PSApplication.isTabletLayout()) {
            space += getResources().getDimensionPixelSize(R.dimen.collage_texture_item_width);
        }

        if (isX) {
            imageMenu.hideAt(space);
        } else {
            imageMenu.showAt(space);
        }
    }

    public final void hideImageMenu() {
        imageMenu.setVisibility(View.GONE);
    }

    @Override
    public final boolean isImageMenuVisible() {
        // Returns false when the menu view has not been assigned yet.
        if (imageMenu != null && imageMenu.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
}
