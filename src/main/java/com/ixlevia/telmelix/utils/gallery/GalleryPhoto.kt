/*
 * Describes a gallery photo by id, optional URI, modification time and orientation, and lets it
 * travel through a Parcel or Java serialization.
 */
package com.ixlevia.telmelix.utils.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.project.DatedGalleryItem
import java.io.Serializable

data class GalleryPhoto(
    val id: Long,
    override val uri: Uri?,
    override val dateModified: Long,
    val orientation: Int
) : DatedGalleryItem(uri, dateModified), Parcelable, Serializable {

    override fun describeContents() = 0

    /**
     * The write order must match the reads in createFromParcel: long, URI, long, int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(uri, flags)
        dest.writeLong(dateModified)
        dest.writeInt(orientation)
    }

    /**
     * Uri is not Serializable, so Java serialization writes this form, with the URI as its string,
     * and reads it back as a GalleryPhoto.
     */
    private fun writeReplace(): Any = SerializedForm(id, uri?.toString(), dateModified, orientation)

    private class SerializedForm(val id: Long, val uri: String?, val dateModified: Long, val orientation: Int) : Serializable {
        private fun readResolve(): Any = GalleryPhoto(id, uri?.let(Uri::parse), dateModified, orientation)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryPhoto> = GalleryPhotoCreator()
    }

    class GalleryPhotoCreator : Parcelable.Creator<GalleryPhoto> {
        /**
         * Reads the URI with this class's loader; a null URI written earlier reads back as null.
         */
        override fun createFromParcel(source: Parcel) =
            GalleryPhoto(source.readLong(), source.readParcelable<Uri>(GalleryPhoto::class.java.classLoader), source.readLong(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<GalleryPhoto>(size)
    }
}
