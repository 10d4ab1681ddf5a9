/*
 * Keeps at most one Checkable child checked, like a radio group for tab views. onFinishInflate
 * gives internalListener to children that implement TabCheckable. A checked event calls selectTab,
 * which unchecks the other children, checks the chosen one and records its id. The outer
 * tabListener is then told of the event.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class StartScreenTabGroup extends LinearLayout {
    /**
     * Starts at 0, not View.NO_ID, so onFinishInflate checks a child whose id is 0, and
     * selectTab(0) then returns false.
     */
    private int selectedId;

    TabCheckedListener tabListener;

    private TabCheckedListener internalListener = new TabCheckedListener() {
        @Override
        public void onCheckedChanged(View view, boolean checked) {
            // Unchecked events only clear the selection when the selected tab is turned off. The
            // outer listener is told even when selectTab returns false.
            if (checked) {
                selectTab(view.getId());
                if (tabListener != null) {
                    tabListener.onCheckedChanged(view, checked);
                }
            } else if (view.getId() == selectedId) {
                selectedId = View.NO_ID;
            }
        }
    };

    public StartScreenTabGroup(Context context) {
        super(context);
    }

    public StartScreenTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StartScreenTabGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StartScreenTabGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void setTabSelectionListener(TabCheckedListener listener) {
        tabListener = listener;
    }

    /**
     * Returns false when the id is already selected or no Checkable view has it. The other direct
     * children are unchecked before the lookup, so a miss still clears them. findViewById also
     * searches deeper descendants.
     */
    public final boolean selectTab(int id) {
        if (id != selectedId) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null && child.getId() != id) {
                    if (child instanceof Checkable) {
                        ((Checkable) child).setChecked(false);
                    }
                }
            }
            View toggle = findViewById(id);
            if (toggle != null && toggle instanceof Checkable) {
                // Set before setChecked(true), so if the tab reports the change through its
                // listener, the nested selectTab sees the same id and returns at once.
                selectedId = id;
                ((Checkable) toggle).setChecked(true);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Listeners are attached only here, so children added after inflation are not tracked.
            if (child != null) {
                if (child.getId() == selectedId) {
                    if (child instanceof Checkable) {
                        Checkable toggle = (Checkable) child;
                        toggle.setChecked(true);
                    }
                }
                if (child instanceof TabCheckable) {
                    ((TabCheckable) child).setListener(internalListener);
                }
            }
        }
    }
}
