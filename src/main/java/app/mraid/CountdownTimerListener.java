/*
 * Timer callback that drives an MraidView's close button: each tick updates the button's progress,
 * and on finish the view's listener is told and the button is hidden.
 */
package app.mraid;

import android.view.View;

import widgets.CloseButtonView;

import timer.TimerCallback;

public final class CountdownTimerListener implements TimerCallback {
    public final MraidView owner;

    public CountdownTimerListener(MraidView mraidView) {
        this.owner = mraidView;
    }

    @Override
    public void onFinish() {
        MraidViewListener mraidListener = this.owner.getListener();
        if (mraidListener != null) {
            mraidListener.onTimerFinished();
        }
        View closeButton = this.owner.closeButton;
        if (closeButton != null) {
            // 8 is View.GONE, so the button disappears and gives up its layout space.
            closeButton.setVisibility(8);
        }
    }

    @Override
    public void onTick(long millis) {
        MraidView mraidView = this.owner;
        CloseButtonView closeButtonView = mraidView.closeButton;
        if (closeButtonView != null) {
            long duration = mraidView.duration;
            // With duration 5000 and millis 3000 the button receives 2000 of 5000.
            closeButtonView.updateProgress(duration - millis, duration);
        }
    }
}
