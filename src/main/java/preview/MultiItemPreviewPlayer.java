/*
 * Shows a multi-item clip preview by adding a full-size MultiItemPreviewView to the container and
 * driving it with a PlaybackManager. attach must be called first, because every other method uses
 * the engine it creates. Engine callbacks update the cached playing flag, position and duration.
 * The getters return these cached values, and refresh and onCanceled reuse the cached position.
 */
package preview;

import android.content.Context;
import android.widget.FrameLayout;

import app.clip.ClipModel;
import app.playback.PlaybackManager;

import com.ixlevia.clipstudio.ui.views.MultiItemPreviewView;

public class MultiItemPreviewPlayer implements PreviewPlayer, PlaybackManager.PlaybackListener {

    MultiItemPreviewView previewView;
    PlaybackManager engine;
    boolean playing;
    int position;
    int duration;
    private ClipModel mediaSource;
    private PlaybackListener listener;

    @Override
    public void attach(Context context, ClipModel mediaSource, FrameLayout container, PlaybackListener listener) {

        this.mediaSource = mediaSource;
        this.listener = listener;

        previewView = new MultiItemPreviewView(context);
        // Both -1 values are MATCH_PARENT, so the preview fills the whole container.
        previewView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Index 0 places the preview beneath any views already in the container.
        container.addView(previewView, 0);

        engine = new PlaybackManager(context, mediaSource, previewView, null);
        // Registering this object routes the engine's start, stop and progress events into the
        // cached fields.
        engine.setListener(this);
    }

    @Override
    public void onStarted() {
        playing = true;
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    @Override
    public void onStopped() {
        playing = false;
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void onProgress(long position, long duration) {
        // The values are narrowed to int for the getters, so values above Integer.MAX_VALUE would
        // wrap around.
        this.position = (int) position;
        this.duration = (int) duration;
    }

    @Override
    public void refresh() {
        // Playback starts from the last position reported by onProgress or set by seekTo.
        engine.start(position);
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onCanceled() {
        playing = false;
        engine.seekTo(position, false);
    }

    @Override
    public void onResume() {

        engine.seekTo(10, false);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void pause() {
        engine.stop();
    }

    @Override
    public void seekTo(int position) {
        // The position is cached first, so getCurrentPosition and refresh see it before the engine
        // reports progress.
        this.position = position;
        engine.seekTo(position, false);
    }
}
