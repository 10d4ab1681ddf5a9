package db

import android.net.Uri

/**
 * A row of the photo grid (visual/adapter/PhotosAdapter): a photo, an extra photo, one of the
 * grid's buttons, an ad or the banner. Rows are compared by value, so a new list of the same
 * photos keeps its rows.
 */
sealed class ListItem

/**
 * A photo of the media store by its content [id]. [mimeType] and [extra] are the modification
 * time and the orientation that key the photo's cached thumbnail.
 */
data class PhotoItem(val id: Uri, val mimeType: Long, val extra: Int) : ListItem()

/** A photo from outside the media store; [extra] goes with it when it is opened. */
data class ExtraPhotoItem(val id: Uri, val mimeType: Long, val extra: String?) : ListItem()

/** A grid button of [viewType] 1 to 3: its view gets [viewId] and shows [iconRes]. */
data class SettingsItem(val viewType: Int, val viewId: Int, val iconRes: Int) : ListItem()

/** A native ad row holding the loaded [ad]. */
data class AdItem(val ad: Any) : ListItem()

/** The long banner row at the top of the grid. */
class BannerItem : ListItem()
