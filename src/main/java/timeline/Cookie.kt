/*
 * Joins an animated layer with a time interval and an unchangeable unique ID.
 */
package timeline

import com.ixlevia.clipstudio.data.Interval
import java.util.UUID

interface Cookie : AnimatedCookie {
    var interval: Interval?
    val uniqueId: UUID
}
