package app.project2

import android.net.Uri

/**
 * Converts between URI strings and `Uri` objects.
 *
 * Handles null-safe conversion in both directions.
 */
class UriConverter {
    /**
     * Parses a URI string into a Uri object, returning null if the input is null.
     *
     * @param value The URI string to parse.
     * @return The parsed Uri, or null if value is null.
     */
    fun parse(value: String?): Uri? {
        // A null string stays null instead of reaching Uri.parse; any non-null string is always
        // parsed.
        return value?.let(Uri::parse)
    }

    /**
     * Serializes a Uri to its string representation, returning null if the input is null.
     *
     * @param uri The Uri to serialize.
     * @return The string form of the Uri, or null if uri is null.
     */
    fun format(uri: Uri?): String? {
        // Null maps back to null, so a missing Uri round-trips through parse and format.
        return uri?.toString()
    }
}
