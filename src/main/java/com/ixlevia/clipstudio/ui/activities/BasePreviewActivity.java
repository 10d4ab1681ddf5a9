package com.ixlevia.clipstudio.ui.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.clip.ClipModel;
import app.resources.IdResources;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.telmelix.visual.activities.BaseActivity;
import logging.Logger2;
import preview.MultiItemPreviewPlayer;
import preview.PlaybackListener;
import preview.PreviewPlayer;
import preview.SingleFramePlayer;

/**
 * The BasePreviewActivity class provides the core functionality for a video preview screen.
 * It integrates a media player and a progress control, managing
 * playback states and interactions between the UI and the player.
 * Concrete subclasses are responsible for layout and view IDs.
 */
public abstract class BasePreviewActivity extends BaseActivity implements View.OnClickListener, PlaybackListener {

    // Layout container where the underlying media view is attached
    FrameLayout controlsContainer;

    // Timeline progress control (scrubbing, progress reporting)
    ProgressControl progressControl;

    // Play button view
    View playButton;

    // Pause button view
    View pauseButton;

    /** Preview model restored from saved state and intent extras. */
    protected ClipModel previewSession;

    /** Active preview player (single frame or multi-item). */
    protected PreviewPlayer mediaPlayer;

    /** Remembers whether playback should resume after scrubbing. */
    protected boolean resumeAfterScrub = false;

    /** Handler/Looper for delivering periodic UI updates. */
    private Handler handler = new Handler();

    /** Cached progress (0..1) to restore UI when playback stops. */
    private float savedProgress = 0;

    /**
     * Runnable that updates the progress control and re-queues itself
     * while the media is playing.
     */
    protected final Runnable progressUpdater = new Runnable() {
        // Runs every 50 ms until shouldRepostProgress returns false or pending callbacks are
        // removed. It does not check isPlaying itself.
        @Override
        public void run() {
            // Sync seek bar with the player; this must not trigger listener callbacks
            syncProgress();
            if (shouldRepostProgress()) {
                handler.postDelayed(progressUpdater, 50);
            } else {
                // Pauses before updateButtons so the buttons reflect the stopped state.
                mediaPlayer.pause();
            }
            updateButtons();
        }
    };

    // Subclasses must provide the content view layout id.
    protected abstract int getLayoutResId();

    // Subclasses must provide the id of the custom progress view used as ProgressControl.
    protected abstract int getProgressViewId();

    /**
     * Interface for progress bar events.
     */
    public interface ProgressControl {
        /**
         * Sets the current playback progress.
         *
         * @param progress the playback progress (0.0 to 1.0)
         */
        void setProgress(float progress);

        /**
         * Returns the current playback progress.
         *
         * @return the playback progress (0.0 to 1.0)
         */
        float getProgress();

        /**
         * Sets the listener for progress bar events.
         *
         * @param progressControlListener the listener to set
         */
        void setProgressControlListener(ProgressControlListener progressControlListener);
    }

    /**
     * Interface for the listener associated with the progress bar control.
     */
    public interface ProgressControlListener {
        /**
         * Notifies that the user has started dragging the progress bar.
         *
         * @param progress the current playback progress (0.0 to 1.0)
         */
        void onScrubStart(float progress);

        /**
         * Notifies that the user is dragging the progress bar.
         *
         * @param progress the new playback progress (0.0 to 1.0)
         * @param fromUser flag reported by the progress control
         */
        void onScrubProgress(float progress, boolean fromUser);

        /**
         * Notifies that the user has stopped dragging the handle.
         */
        void onScrubEnd();
    }

    /**
     * Listener used by ProgressControl to report scrubbing events.
     */
    protected final ProgressControlListener progressListener = new ProgressControlListener() {
        @Override
        public void onScrubStart(float p) {
            BasePreviewActivity.this.onScrubStart();
        }

        @Override
        public void onScrubProgress(float p, boolean fromUser) {
            // Always seek on scrub progress, whatever the flag says.
            BasePreviewActivity.this.onSeekRequested();
        }

        @Override
        public void onScrubEnd() {
            BasePreviewActivity.this.onScrubEnd();
        }
    };

    /**
     * Computes target position based on the current progress bar value.
     */
    protected int getTargetPosition() {
        // The cast truncates. For example, a 20000 ms duration at progress 0.25 gives 5000.
        return (int) (mediaPlayer.getDuration() * getProgressValue());
    }

    /**
     * Returns the current progress value as a float between 0.0 and 1.0.
     */
    protected float getProgressValue() {
        return progressControl.getProgress();
    }

    /**
     * Override if the screen does not use an ActionBar.
     */
    protected boolean usesActionBar() {
        return true;
    }

    /**
     * Sets up the toolbar and optional navigation behavior.
     * Default implementation adds a back button if enabled.
     */
    protected void setupToolbar(Toolbar toolbar, boolean showBackNavigation, View.OnClickListener backListener) {
        if (usesActionBar()) {
            setSupportActionBar(toolbar);
        }
        ActionBar bar = getSupportActionBar();
        // Without an action bar, neither the back navigation nor backListener is set up.
        if (bar == null) {
            return;
        }
        if (showBackNavigation) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            if (backListener != null) {
                toolbar.setNavigationOnClickListener(backListener);
            }
        }
    }

    /**
     * Convenience overload that also sets action bar title.
     */
    protected void setupToolbarWithTitle(Toolbar toolbar, boolean showBackNavigation, View.OnClickListener backListener, int titleResId) {
        setupToolbar(toolbar, showBackNavigation, backListener);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(titleResId);
        }
    }

    /**
     * Whether progress updates should be re-posted while playing.
     * When it returns false, playback is paused instead.
     */
    protected boolean shouldRepostProgress() {
        return true;
    }

    /**
     * Optional pre-UI setup hook. Called from onCreate before setContentView.
     */
    protected void onPreInit(Intent intent, Bundle savedInstanceState) {}

    /**
     * Initializes the UI and the preview model, selecting an appropriate player implementation.
     */
    protected void initPlayer(Intent intent, Bundle savedInstanceState) {
        previewSession = new ClipModel(this);
        previewSession.restoreState(savedInstanceState);
        // Saved state is restored first, then the intent extras.
        if (intent.getExtras() != null) previewSession.restoreState(intent.getExtras());
        // The extras must hold a ClipVideoItem if they hold a ClipItem; any other kind fails this
        // cast.
        ClipVideoItem singleItem = (ClipVideoItem) ClipItem.fromBundle(intent.getExtras());
        if (previewSession.isEmpty() && singleItem != null) {
            previewSession.addItem(singleItem);
        }

        int size = previewSession.getVideoItemCount();
        PreviewPlayer player;
        // The single-frame player is chosen only when the session holds exactly one item and that
        // item is a video.
        if (size == 1 && previewSession.getItemCount() == 1) {
            player = new SingleFramePlayer();
        } else {
            player = new MultiItemPreviewPlayer();
        }
        mediaPlayer = player;

        int[] colors = {0x78000000, 0, 0};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setCornerRadius(0f);

        mediaPlayer.attach(this, previewSession, controlsContainer, this);
        progressControl.setProgressControlListener(progressListener);

        // click listeners
        setClickListeners(this, pauseButton, playButton);
    }

    /**
     * Seeks the player to the position selected on the progress control.
     */
    protected void onSeekRequested() {
        int time = getTargetPosition();
        Logger2.log("time %s", time);
        mediaPlayer.seekTo(time);
    }

    /**
     * Records whether playback was running so onScrubEnd can decide between resuming and staying
     * paused.
     */
    protected void onScrubStart() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumeAfterScrub = true;
        } else {
            resumeAfterScrub = false;
        }
    }

    /**
     * Resumes playback, if it was playing before scrubbing.
     */
    protected void onScrubEnd() {
        if (resumeAfterScrub) {
            mediaPlayer.refresh();
            // Posts the updater at once, without the 50 ms delay that onPlayClicked uses.
            handler.removeCallbacksAndMessages(null);
            handler.post(progressUpdater);
        } else {
            mediaPlayer.pause();
        }
    }

    /**
     * Pauses playback when pause button is pressed.
     */
    protected void onPauseClicked() {
        // Removes any pending progressUpdater first. Otherwise it could run after the pause and
        // re-post itself.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.pause();
        updateButtons();
    }

    /**
     * Handles play button: saves current position, rewinds to zero if near the end,
     * and restarts the progress updates.
     */
    protected void onPlayClicked() {
        savedProgress = getProgressValue();
        // Near the end, play restarts from the beginning. For example, at progress 0.97 of a 10000
        // ms clip (9700 ms), it seeks to 0.
        if (savedProgress > 0.96f) {
            savedProgress = 0;
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.refresh();
        // Clears pending updates so only one update loop runs. Two loops would each re-post every
        // 50 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(progressUpdater, 50);
    }

    protected void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the play and pause ids are handled; clicks from other views are ignored.
        if (v.getId() == IdResources.button_play) {
            onPlayClicked();
        } else if (v.getId() == IdResources.button_pause) {
            onPauseClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so no views exist yet.
        onPreInit(getIntent(), savedInstanceState);

        setContentView(getLayoutResId());

        controlsContainer = (FrameLayout) findViewById(IdResources.controls_container);
        playButton = findViewById(IdResources.button_play);
        pauseButton = findViewById(IdResources.button_pause);
        // The view with this id must implement ProgressControl, or this cast throws.
        progressControl = (ProgressControl) findViewById(getProgressViewId());

        // Must come after the views are looked up, because initPlayer uses the container, buttons
        // and progress control.
        initPlayer(getIntent(), savedInstanceState);
    }

    @Override
    protected void onResume() {
        mediaPlayer.onResume();
        // Resuming always leaves playback paused, so updateButtons shows the play button.
        mediaPlayer.pause();
        updateButtons();
        super.onResume();
    }

    protected void updateButtons() {
        if (mediaPlayer.isPlaying()) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.onStop();
        super.onStop();
    }

    /**
     * Synchronizes the progress bar with the current playback position of the media player.
     *
     * This method retrieves the current playback position and total duration from the media player,
     * then calculates the progress as a fraction value. It sets the calculated progress on the
     * progress control.
     *
     * Note: During synchronization, the progress control listener is temporarily set to null to avoid
     * any feedback loops that may occur if the progress bar triggers a callback.
     */
    protected void syncProgress() {
        int p = mediaPlayer.getCurrentPosition();
        int full = mediaPlayer.getDuration();
        // Avoid triggering seeks when setting progress programmatically
        progressControl.setProgressControlListener(null);
        // Float division, e.g. 2500 of 10000 gives 0.25. A zero duration yields NaN or infinity.
        progressControl.setProgress((float) p / full);
        // Reattaches the listener so user scrubbing seeks again.
        progressControl.setProgressControlListener(progressListener);
    }

    @Override
    public void onPlaybackStarted() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackStopped() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // Restores the progress saved when play was pressed, or 0 if playback rewound.
        progressControl.setProgress(savedProgress);
        mediaPlayer.pause();
    }
}
