/*
 * Holder for video banners that starts with the player and progress views hidden, lets
 * playerListener toggle them from playback callbacks, sends row clicks to the item, and releases
 * the player on unbind.
 */
package ui.banner

import android.view.View
import android.widget.ProgressBar
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.ixlevia.telmelix.R
import gallatec.GallaTecItem

class VideoPlayerHolder (view: View) : OperationItemHolder(view) {
    private val playerView = view.findViewById<PlayerView>(R.id.player_view)
    private val progressView = view.findViewById<ProgressBar>(R.id.progress)

    init {
        // Neither view shows until a listener callback changes it.
        playerView.visibility = View.GONE
        progressView.visibility = View.GONE
    }

    override fun bind(item: GallaTecItem) {
        super.bind(item)

        itemView.setOnClickListener {
            item.notifyListener()
        }
    }

    override fun unbind() {
        super.unbind()
        playerView.player?.a0(playerListener)
        // Clearing the player stops a recycled holder from keeping the old one attached.
        playerView.player = null
    }

    /**
     * On errors the progress bar is hidden; S with true shows the player and hides progress, and
     * with false does the reverse.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlayerErrorChanged(error: PlaybackException?) {
            progressView.visibility = View.GONE
        }

        override fun onPlayerError(error: PlaybackException) {
            progressView.visibility = View.GONE
        }

        override fun S(isPlaying: Boolean) {
            progressView.visibility = if (isPlaying) View.GONE else View.VISIBLE
            playerView.visibility = if (isPlaying) View.VISIBLE else View.GONE
        }
    }
}
