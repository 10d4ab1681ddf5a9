/*
 * Models a gallery button with string and drawable resource ids, identified by its id alone, and
 * makes it sortable and parcelable. Equality and hash both use only id. The parcel writes and
 * reads the three ints in the same order.
 */
package com.ixlevia.telmelix.utils.gallery

import android.os.Parcel
import android.os.Parcelable
import app.project.SortableItem

class GalleryButton(
    // Уникальный идентификатор кнопки
    val id: Int,
    // Id ресурса строки кнопки
    val stringId: Int,
    // Id ресурса изображения кнопки
    val drawableId: Int
) : SortableItem(null), Parcelable {
    /**
     * Every comparison returns 0, so buttons report no order relative to other items.
     */
    override fun compareTo(other: SortableItem) = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so no subclass instance ever equals a GalleryButton.
        if (other?.javaClass != GalleryButton::class.java) {
            return false
        }
        return id == (other as GalleryButton).id
    }

    override fun describeContents() = 0

    override fun hashCode() = id

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(stringId)
        dest.writeInt(drawableId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryButton> = GalleryButtonCreator()
    }

    class GalleryButtonCreator : Parcelable.Creator<GalleryButton> {
        override fun createFromParcel(source: Parcel) =
            GalleryButton(source.readInt(), source.readInt(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<GalleryButton>(size)
    }
}
