package preview;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.clip.ClipModel;

import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.Interval;

/**
 * Plays a session that holds one video clip: the clip's interval (its trim) with an ExoPlayer,
 * shown in a PlayerView beneath the container's views. Positions and the duration count from the
 * start of the interval.
 */
public class SingleFramePlayer implements PreviewPlayer, Player.Listener {

    private ExoPlayer player;
    private PlayerView playerView;
    private PlaybackListener listener;
    private long duration;

    @Override
    public void attach(Context context, ClipModel mediaSource, FrameLayout container, PlaybackListener listener) {
        this.listener = listener;
        ClipVideoItem item = (ClipVideoItem) mediaSource.getItem(0);
        Interval interval = item.getInterval();
        duration = interval.getDuration();

        MediaItem media = new MediaItem.Builder()
                .setUri(item.getUri())
                .setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(interval.getTimeStart())
                        .setEndPositionMs(interval.getTimeEnd())
                        .build())
                .build();
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        player.setMediaItem(media);
        player.prepare();

        playerView = new PlayerView(context);
        playerView.setUseController(false);
        playerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Index 0 puts the video beneath the controls already in the container.
        container.addView(playerView, 0);
        playerView.setPlayer(player);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (listener == null) {
            return;
        }
        if (isPlaying) {
            listener.onPlaybackStarted();
        } else {
            listener.onPlaybackStopped();
        }
    }

    /** After onStop the player holds no decoder; it is prepared again here. */
    @Override
    public void onResume() {
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
    }

    @Override
    public void refresh() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void onStop() {
        player.stop();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (int) duration;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }
}
