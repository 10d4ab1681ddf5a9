package app.adapters

import app.highlight.HighlightManager2
import app.resources.IdResources
import app.resources.ResourceIds
import app.resources.ResourceIds2

/**
 * showNewIcon is computed once at construction, so a highlight that changes afterwards shows
 * only once showNewIcon is set.
 */
class ContentTypeItem(
    id: Int,
    private val contentType: Int
) : IconItem(
    id,
    imageResId = ResourceIds.content_type_image,
    textResId = ResourceIds2.content_type_item,
    showNewIcon = hasContent(contentType)
) {
    override val layoutRes: Int get() = ResourceIds.content_type_layout

    companion object ContentItemHelper {
        /**
         * Checks if a highlight exists for the given content type and is visible.
         *
         * @param contentType content type identifier
         * @return `true` if highlight exists and is visible
         */
        private fun hasContent(contentType: Int): Boolean {
            val highlight = HighlightManager2.getHighlight(
                HighlightManager2.getHighlightKey(contentType)
            )

            // A missing highlight gives false, so no badge is shown.
            return highlight?.isVisible() ?: false
        }


        /**
         * Applies logic associated with selecting [ContentTypeItem].
         *
         * Behavior:
         * - for content type 7, also dismisses the highlight by view ID
         * - removes highlight for this content type
         * - marks UI item as no longer "new" (removes badge)
         *
         * @param item content item to process
         * @return `true` if a highlight key was found and handled,
         * `false` otherwise
         */
        fun applyItem(item: ContentTypeItem): Boolean {
            // Get the highlight key or return if not found
            val contentType = HighlightManager2.getHighlightKey(item.contentType) ?: return false


            // Reached only when a highlight key exists, so for type 7 with no key the view
            // highlight is left in place. This dismissal runs before the key-based one.
            if (item.contentType == 7) {
                HighlightManager2.getInstance().dismissById(IdResources.highlighted_menu_item)
            }


            // Dismiss the regular highlight
            HighlightManager2.dismissHighlight(contentType)


            // Update UI
            item.showNewIcon = false

            return true
        }
    }
}
