package app.pricing

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Resolves a theme attribute to a color, supporting both direct color values
 * and references to color resources.
 *
 * @receiver The context containing the theme
 * @param attrResId The theme attribute resource ID
 * @return The resolved color value
 */
fun Context.resolveThemeColor(attrResId: Int): Int {
    val tv = TypedValue()
    // With resolveRefs set to true, a reference to a color resource leaves its id in resourceId
    // instead of a literal value.
    theme.resolveAttribute(attrResId, tv, true)

    // A non-zero resourceId means a color resource; otherwise data holds the literal color.
    return if (tv.resourceId != 0) {
        ContextCompat.getColor(this, tv.resourceId)
    } else {
        tv.data
    }
}
