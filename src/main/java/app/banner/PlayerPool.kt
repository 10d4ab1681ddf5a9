/*
 * Holds ExoPlayer instances by key; releaseAll frees each player and empties the map.
 */
package app.banner

import androidx.media3.exoplayer.ExoPlayer

object PlayerPool {

    private val players = mutableMapOf<String, ExoPlayer>()

    @JvmStatic
    fun releaseAll() {
        players.values.forEach { it.release() }
        players.clear()
    }
}
