package app.player;

import android.media.MediaPlayer;

import com.ixlevia.clipstudio.data.AudioCookie;
import com.ixlevia.clipstudio.data.Interval;

/**
 * Keeps the clip preview's music player on the clip's timeline: the track starts at its interval's
 * start, so at clip time {@code elapsed} it should stand at {@code elapsed - start} (modulo the
 * track's length, since the player loops), at the cookie's volume.
 */
public final class AudioSync {

    /**
     * A drift below this many milliseconds is left alone, so a playing track isn't seeked on every
     * progress tick.
     */
    private static final int MAX_DRIFT_MS = 200;

    private AudioSync() {
    }

    public static void sync(int elapsed, AudioCookie cookie, MediaPlayer player) {
        if (cookie == null || player == null || !player.isPlaying())
            return;
        Interval interval = cookie.getInterval();
        if (interval == null || elapsed < interval.getTimeStart() || elapsed > interval.getTimeEnd())
            return;
        float volume = cookie.getVolume() / 100f;
        player.setVolume(volume, volume);
        int length = player.getDuration();
        if (length <= 0)
            return;
        int expected = (int) ((elapsed - interval.getTimeStart()) % length);
        if (Math.abs(player.getCurrentPosition() - expected) > MAX_DRIFT_MS)
            player.seekTo(expected);
    }
}
