/*
 * Models a tag given as text or as a resource id, with sanitizedTag yielding trimmed text.
 */
package com.ixlevia.pixabay

sealed class Tag(val tag: String = "", val tagResId: Int = 0) {
    /**
     * Resource-id tags pass no text, so their sanitizedTag is empty; LocalizedTag returns its
     * trimmed localized text instead.
     */
    open val sanitizedTag: String = tag.trim()

    internal class ResIdTag(tagResId: Int) : Tag(tagResId = tagResId)
    internal class ResIdTagAlt(tagResId: Int) : Tag(tagResId = tagResId)
    internal class TextTag(tag: String) : Tag(tag)
    internal class LocalizedTag(tag: String, localizedTag: String) : Tag(tag) {
        private val localizedTag = localizedTag.trim()
        override val sanitizedTag: String get() = localizedTag
    }
}
