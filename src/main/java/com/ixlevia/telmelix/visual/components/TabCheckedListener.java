package com.ixlevia.telmelix.visual.components;

import android.view.View;

public interface TabCheckedListener {
    void onCheckedChanged(View view, boolean checked);
}
