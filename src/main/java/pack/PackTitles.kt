/*
 * Maps numeric pack ids to display titles read from string resources, and separately to a title
 * resource id used for headings.
 */
package pack

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.R

object PackTitles {

    /**
     * Looks up strings through AppCore.getAppContext() resources on every call.
     */
    @JvmStatic
    fun getPackTitle(packId: Int): String = with(AppCore.getAppContext().resources) {
        // Any id not listed, such as 999, gives an empty string rather than an error.
        when (packId) {
            155 -> getString(R.string.pack_155_name)
            335 -> getString(R.string.filters_twilight)
            338 -> getString(R.string.filters_modern)
            337 -> getString(R.string.filters_style)
            334 -> getString(R.string.filters_crema)
            333 -> getString(R.string.filters_lighter)
            340 -> getString(R.string.filters_cinema)
            336 -> getString(R.string.filters_gray)
            341 -> getString(R.string.filters_ultra)
            339 -> getString(R.string.filters_sunny)
            342 -> getString(R.string.filters_rose)
            // Only 403 passes its text through PackNameFormatter.format before
            // returning.
            403 -> PackNameFormatter.format(getString(R.string.filters_sea))
            566 -> getString(R.string.filters_brown)
            314 -> getString(R.string.filters3)
            else -> ""
        }
    }

    @JvmStatic
    fun getPackTitleResId(packId: Int): Int = when(packId) {
        155 -> R.string.pack_155_title
        else -> R.string.default_pack_title
    }
}
