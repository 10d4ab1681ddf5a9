package com.ixlevia.telmelix.utils.config

/**
 * A loader of one remote config document of type [T]: local copy first, download on request.
 */
interface ConfigCallbacks<T> {
    /** Told when a requested download has finished (whatever its outcome). */
    fun interface Callback {
        fun onComplete()
    }

    /** No config has been read yet, or it is empty. */
    fun isOutdated(): Boolean

    /** The config, loading it (at once or in the background) when it is still empty. */
    fun getConfig(loadAsync: Boolean): T

    fun load(loadAsync: Boolean)

    /** Removes the downloaded copy, so that the next load reads the bundled one. */
    fun clearDownloadedConfig()

    /** Allows or stops downloads of the config; the application allows them at start. */
    fun setEnabled(enabled: Boolean)

    /** Downloads the latest config; [callback] runs on the main thread when done. */
    fun request(callback: Callback?)
}
