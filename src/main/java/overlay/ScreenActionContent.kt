package overlay

/**
 * Contains the content of a screen action
 *
 * @param screenX x position
 * @param screenY y position
 * @param content the action's content
 */
class ScreenActionContent(
    @get:JvmName("getScreenX")
    val screenX: Int,
    @get:JvmName("getScreenY")
    val screenY: Int,
    @get:JvmName("getContent")
    val content: String
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenActionContent) return false
        return screenX == other.screenX && screenY == other.screenY && content == other.content
    }

    /**
     * This combines the same three fields that equals compares, so equal instances share a hash.
     * Example: x=1, y=2, content "a" gives (31*1+2)*31+97 = 1120.
     */
    override fun hashCode(): Int {
        var result = screenX
        result = 31 * result + screenY
        result = 31 * result + content.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScreenActionContentCrossPlatform(x=$screenX, y=$screenY, content=$content)"
    }
}
