/*
 * Contract for a preview player: attach it to a container with a listener, then control playback
 * and query its position, duration and playing state.
 */
package preview;

import android.content.Context;
import android.widget.FrameLayout;

import app.clip.ClipModel;

public interface PreviewPlayer {
    void attach(Context context, ClipModel mediaSource, FrameLayout container, PlaybackListener listener);

    void onResume();

    void refresh();

    void pause();

    void onStop();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void seekTo(int position);
}
