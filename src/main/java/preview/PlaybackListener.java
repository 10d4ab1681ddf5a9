/*
 * Callbacks for when preview playback starts and when it stops.
 */
package preview;

public interface PlaybackListener {
    void onPlaybackStarted();

    void onPlaybackStopped();
}
