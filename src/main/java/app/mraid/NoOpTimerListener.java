package app.mraid;

import timer.TimerCallback;

/**
 * Timer callback whose tick and finish handlers are both empty, so events delivered to it have no
 * effect.
 */
public final class NoOpTimerListener implements TimerCallback {
    public final MraidView owner;

    public NoOpTimerListener(MraidView mraidView) {
        this.owner = mraidView;
    }

    @Override
    public void onTick(long millis) {
    }

    @Override
    public void onFinish() {
    }
}
