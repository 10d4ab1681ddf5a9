/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: the base of its full-screen ad screens. The SDK starts a screen with newIntent: the
 * ad's response (its markup) and the listener of the ad object that shows it. The screen lays the
 * subclass's ad view under a close button, closes by itself after the response's display duration
 * once the ad is shown (a click stops that timer), and tells the listener of clicks, of the ad's end
 * and of its close.
 */
package com.soltebex.sdk.perf.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdActivity extends Activity {
    public static final String EXTRA_AD_RESPONSE = "com.soltebex.sdk.perf.AD_RESPONSE";
    public static final String EXTRA_LISTENER_ID = "com.soltebex.sdk.perf.LISTENER_ID";

    /** What the ad object that started the screen hears from it. */
    public interface AdActivityListener {
        void onAdClicked();

        void onAdCompleted();

        void onAdClosed();
    }

    private static final Map<Long, AdActivityListener> sListeners = new HashMap<>();
    private static long sNextListenerId;

    protected MNGRequestAdResponse mAdResponse;
    protected CloseableContainer mCloseableContainer;
    private long mListenerId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimer = this::finish;

    public static Intent newIntent(Context context, Class<? extends BaseAdActivity> screen, MNGRequestAdResponse response, AdActivityListener listener) {
        long id;
        synchronized (sListeners) {
            id = ++sNextListenerId;
            sListeners.put(id, listener);
        }
        return new Intent(context, screen).putExtra(EXTRA_AD_RESPONSE, response).putExtra(EXTRA_LISTENER_ID, id);
    }

    /** The view that shows the ad; called once the close button's container exists. */
    public abstract View getAdView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListenerId = getIntent().getLongExtra(EXTRA_LISTENER_ID, 0);
        mAdResponse = (MNGRequestAdResponse) getIntent().getSerializableExtra(EXTRA_AD_RESPONSE);
        if (mAdResponse == null) {
            finish();
            return;
        }
        mCloseableContainer = new CloseableContainer(this);
        mCloseableContainer.getCloseButton().setOnClickListener(v -> finish());
        mCloseableContainer.addView(getAdView(), 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mCloseableContainer);
    }

    /** A video ad is shown: the display timer starts. */
    protected void starVastVideoContainer() {
        if (mAdResponse.getDisplayDuration() > 0) {
            mHandler.postDelayed(mTimer, mAdResponse.getDisplayDuration() * 1000L);
        }
    }

    /** A VPAID ad is shown: it ends itself, so the close button waits for its end. */
    protected void starVpaidContainer() {
        hideInterstitialCloseButton();
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.getCloseButton().setVisibility(View.VISIBLE);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.getCloseButton().setVisibility(View.GONE);
    }

    protected void closeTimer() {
        mHandler.removeCallbacks(mTimer);
    }

    protected void notfiyAdClicked() {
        AdActivityListener listener = listener(false);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notfiyAdCompleted() {
        showInterstitialCloseButton();
        AdActivityListener listener = listener(false);
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    @Override
    protected void onDestroy() {
        closeTimer();
        if (isFinishing()) {
            AdActivityListener listener = listener(true);
            if (listener != null) {
                listener.onAdClosed();
            }
        }
        super.onDestroy();
    }

    private AdActivityListener listener(boolean remove) {
        synchronized (sListeners) {
            return remove ? sListeners.remove(mListenerId) : sListeners.get(mListenerId);
        }
    }

    /** The screen's root: the ad view under a close button in the top corner. */
    public static class CloseableContainer extends FrameLayout {
        private final Button mCloseButton;

        public CloseableContainer(Context context) {
            super(context);
            mCloseButton = new Button(context);
            mCloseButton.setText("Close");
            addView(mCloseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        public View getCloseButton() {
            return mCloseButton;
        }
    }
}
