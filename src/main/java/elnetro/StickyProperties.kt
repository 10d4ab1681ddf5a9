/*
 * Holds the mutable sticky ad settings that the handler reads and updates.
 */
package elnetro

/**
 * Width and height have no defaults and must be passed.
 */
data class StickyProperties(
    var threshold : Int = 50,
    var width : Int,
    var height : Int,
    var position: String = "auto",
    var stickyMode: String ="auto")
