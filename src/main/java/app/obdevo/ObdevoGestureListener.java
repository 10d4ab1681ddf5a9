/*
 * Accepts the calls of a gesture listener but acts on none of them: each setter and touch handler
 * is empty, isActive always returns false and onScroll always returns true.
 */
package app.obdevo;

import android.view.MotionEvent;

import com.ixlevia.belnebex.visual.components.ObdevoEditorView;

public class ObdevoGestureListener {
    public void setEnabledState(boolean enabled) {}

    public boolean isActive() {
        return false;
    }

    public void attachEditorView(ObdevoEditorView editorView) {}

    public void onTouchDown(MotionEvent event) {}

    public void onTouchUp(MotionEvent event) {}

    public void onTouchMove(MotionEvent event) {}

    public boolean onScroll(float x, float y) {
        return true;
    }
}
