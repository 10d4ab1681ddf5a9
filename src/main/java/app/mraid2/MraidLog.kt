package app.mraid2

/**
 * Messages passed here, including full command URLs, are discarded.
 */
object MraidLog {
    // Intentionally does nothing; no log output is produced.
    fun log(msg: String) { }
}
