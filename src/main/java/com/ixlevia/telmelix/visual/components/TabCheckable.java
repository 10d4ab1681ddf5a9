package com.ixlevia.telmelix.visual.components;

import android.widget.Checkable;

/**
 * A checkable tab that reports its check changes, so that a tab group keeps one tab selected.
 */
public interface TabCheckable extends Checkable {
    void setListener(TabCheckedListener listener);
}
