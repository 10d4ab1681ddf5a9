/*
 * Drives clip preview playback by keeping three outputs on one clock: the preview view, an
 * optional render thread that draws to a texture view, and a MediaPlayer for the timeline's audio.
 * start records a wall-clock start time shifted back by the chosen position, so elapsed time
 * equals the playback position. Each progress callback from the preview view then resyncs audio
 * against that time. stop releases the player, posts a stop to the render thread and resets the
 * preview, and start always calls stop first. Render-thread requests are sent only once that
 * thread's handler exists.
 */
package app.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.ixlevia.clipstudio.data.AudioCookie;
import com.ixlevia.clipstudio.ui.views.MultiItemPreviewView;
import com.ixlevia.clipstudio.ui.views.clip.RenderTextureView;
import com.ixlevia.telmelix.data.PhotoPath;

import java.io.IOException;

import app.clip.ClipModel;
import app.player.AudioSync;

public class PlaybackManager {
    /**
     * Wall-clock millis minus the start position; -1 until start is first called.
     */
    private long startTime = -1;
    private ClipModel timeline;
    private AudioCookie audioCookie;
    private Context context;
    private RenderThread renderThread;
    private MultiItemPreviewView previewView;
    private RenderTextureView textureView;
    /**
     * Created in startAudio and released and nulled in stopAudio; null means no audio is playing.
     */
    private MediaPlayer mediaPlayer;

    public interface PlaybackListener {
        void onStarted();
        void onStopped();
        void onProgress(long current, long duration);
        void onCanceled();
    }

    private PlaybackListener listener;

    public PlaybackManager(Context context, ClipModel timeline,
                           MultiItemPreviewView view,
                           RenderTextureView textureView) {
        this.context = context;
        this.timeline = timeline;
        this.previewView = view;
        this.textureView = textureView;
        // Registered here so preview progress and completion reach syncAudio and stopAudio for the
        // whole life of this object.
        this.previewView.setListener(this.viewListener);

        // With no texture view there is no render thread, and every render request below is
        // skipped.
        if (textureView != null) {
            renderThread = new RenderThread(context, this.timeline, this.textureView);
            renderThread.start();
        }

        prepareRender();

        view.prepareClips(0, timeline);
    }

    /**
     * Equals the current playback position because start shifts startTime back by the start
     * position; for example, start(3000) followed by a 2000 ms wait gives 5000.
     */
    private long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }


    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startAudio() {
        if (audioCookie != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            PhotoPath path = audioCookie.getAudioPath();
            // Аудио готовим, только если текущее время попадает в его интервал
            if (path != null && elapsed >= audioCookie.getInterval().getTimeStart() &&
                    elapsed < audioCookie.getInterval().getTimeEnd()) {
                try {
                    mediaPlayer = new MediaPlayer();
                    if (path.getUri() != null && !path.getUri().isEmpty()) {
                        mediaPlayer.setDataSource(context, Uri.parse(path.getUri()));
                    } else {
                        mediaPlayer.setDataSource(path.getPath());
                    }
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    // Seeks to the offset into the interval: with an interval start of 2000 and
                    // elapsed 5000, the player seeks to 3000. Offsets of 100 ms or less play from
                    // the beginning.
                    int diff = (int) (elapsed - audioCookie.getInterval().getTimeStart());
                    if (diff > 100) {
                        mediaPlayer.seekTo(diff);
                    }
                } catch (IOException e) {
                    Log.e("PlaybackManager", "start: " + path, e);
                    // On a failed open the player is released and left null, so nothing starts
                    // below.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } else {
            stopAudio();
        }

        // Every caller arrives with no player set, so this starts only a player prepared just
        // above.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Runs on every preview progress tick. After AudioSync.sync, a player past the interval end is
     * stopped; with no player, once elapsed passes the interval start, startAudio tries to open
     * one.
     */
    private void syncAudio() {
        int elapsed = (int) elapsedMillis();
        AudioSync.sync(elapsed, audioCookie, mediaPlayer);
        // После конца интервала останавливаем аудио, после его начала запускаем
        if (audioCookie != null && audioCookie.getInterval() != null) {
            if (mediaPlayer != null && elapsed > audioCookie.getInterval().getTimeEnd()) {
                if (mediaPlayer != null) stopAudio();
            } else {
                if (elapsed > audioCookie.getInterval().getTimeStart() && mediaPlayer == null)
                    startAudio();
            }
        }
    }

    private final MultiItemPreviewView.PreviewListener viewListener = new MultiItemPreviewView.PreviewListener() {
        @Override
        public void onStart() {
            if (listener != null) listener.onStarted();
        }

        @Override
        public void onComplete() {
            // Audio is released before listeners hear of the stop.
            stopAudio();
            if (listener != null) listener.onStopped();
        }

        @Override
        public void onProgress(long current, long duration) {
            if (listener != null) {
                listener.onProgress(current, duration);
            }
            syncAudio();
        }

        @Override
        public void onCanceled() {
            if (listener != null) listener.onCanceled();
        }
    };

    /**
     * Seeks the timeline's provider, then asks the render thread to paint one frame at that
     * position, so the texture view shows it without playing.
     */
    public void seekTo(int position, boolean accurate) {
        timeline.getProvider().seekTo(position, accurate);
        if (textureView != null && renderThread.getHandler() != null) {
            renderThread.getHandler().requestDrawAt(position);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void start(int startPosition) {
        stop();

        // Offsetting the clock by startPosition makes elapsedMillis report timeline positions
        // rather than time since this call.
        startTime = System.currentTimeMillis() - startPosition;
        // The cookie always follows the timeline, so a null cookie means no audio.
        audioCookie = timeline.getAudioCookie();

        // Preview, render thread and audio are each started from the same position, in that order.
        previewView.start(startPosition, timeline);

        if (textureView != null && renderThread.getHandler() != null)
            renderThread.getHandler().requestStart(startPosition);
        startAudio();
    }

    public void stop() {
        stopAudio();
        if (textureView != null && renderThread.getHandler() != null) {
            renderThread.getHandler().requestStop();
        }
        previewView.reset();
    }

    /**
     * Sizes the preview to the timeline and prepares its clips from position 0. A render thread is
     * made only if a texture view exists and none has been made yet, so repeated calls reuse it.
     */
    public void prepareRender() {
        previewView.setSize(timeline.getWidth(), timeline.getHeight());
        previewView.prepareClips(0, timeline);
        if (textureView != null && renderThread == null) {
            renderThread = new RenderThread(context, timeline, textureView);
            renderThread.start();
        }
    }
}
