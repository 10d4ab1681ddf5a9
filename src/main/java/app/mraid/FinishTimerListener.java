/*
 * Timer callback that ignores ticks and, on finish, first notifies the view's listener if one is
 * set and then calls the owner's onReadyTimeout.
 */
package app.mraid;

import timer.TimerCallback;

public final class FinishTimerListener implements TimerCallback {
    public final MraidView owner;

    public FinishTimerListener(MraidView mraidView) {
        this.owner = mraidView;
    }

    @Override
    public void onTick(long millis) {
    }

    @Override
    public void onFinish() {
        MraidViewListener mraidListener = this.owner.getListener();
        if (mraidListener != null) {
            mraidListener.onTimerFinished();
        }
        this.owner.onReadyTimeout();
    }
}
