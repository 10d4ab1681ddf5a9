package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The touch layer of the smart effects editor. It lies over the effects view and the mask editor
 * (siblings of the same size) and hands each touch to the active one: the effects view, or the
 * mask editor while an effect's mask is edited. In mask mode only the mask editor gets touches, so
 * the effect can't be moved while its mask is being edited.
 */
public class SmartEffectsLayout extends FrameLayout {
    private final Matrix inverse = new Matrix();
    private View maskEditor;
    private View activeView;
    private boolean editMaskMode;

    public SmartEffectsLayout(Context context) {
        super(context);
    }

    public SmartEffectsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartEffectsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(View effectsView, View maskEditor) {
        this.maskEditor = maskEditor;
        activeView = effectsView;
    }

    public void setActiveView(View view) {
        activeView = view;
    }

    public void setEditMaskMode(boolean editMaskMode) {
        this.editMaskMode = editMaskMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View target = activeView;
        if (target == null || (editMaskMode && target != maskEditor)) {
            // While the mask editor is being prepared, touches reach neither view.
            return editMaskMode;
        }
        if (target.getVisibility() != VISIBLE || !target.isEnabled()) {
            return false;
        }
        // The event is moved into the target's coordinates, undoing its scale, rotation or flip
        // as its parent would.
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(getLeft() - target.getLeft(), getTop() - target.getTop());
        if (!target.getMatrix().isIdentity()) {
            target.getMatrix().invert(inverse);
            local.transform(inverse);
        }
        boolean handled = target.dispatchTouchEvent(local);
        local.recycle();
        return handled;
    }
}
