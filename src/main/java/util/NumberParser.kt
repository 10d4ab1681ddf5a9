package util

/**
 * Reads the whole numbers the ad's script hands over as text. A decimal is cut to its whole part;
 * null, empty or unreadable text gives 0.
 */
object NumberParser {
    @JvmStatic
    fun parse(value: String?): Int {
        val text = value?.trim() ?: return 0
        return text.toIntOrNull() ?: text.toDoubleOrNull()?.toInt() ?: 0
    }

    @JvmStatic
    fun parseInt(value: String?): Int = parse(value)
}
