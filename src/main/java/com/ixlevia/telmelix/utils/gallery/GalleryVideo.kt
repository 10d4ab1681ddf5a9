/*
 * Describes a gallery video by id, optional URI and modification time, and lets it travel through
 * a Parcel or Java serialization.
 */
package com.ixlevia.telmelix.utils.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.project.DatedGalleryItem
import java.io.Serializable

data class GalleryVideo(
    val id: Long,
    override val uri: Uri?,
    override val dateModified: Long
) : DatedGalleryItem(uri, dateModified), Parcelable, Serializable {
    override fun describeContents() = 0

    /**
     * Writes a long, the URI, then a long; createFromParcel reads in exactly this order, so the
     * two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(uri, flags)
        dest.writeLong(dateModified)
    }

    /**
     * Uri is not Serializable, so Java serialization writes this form, with the URI as its string,
     * and reads it back as a GalleryVideo.
     */
    private fun writeReplace(): Any = SerializedForm(id, uri?.toString(), dateModified)

    private class SerializedForm(val id: Long, val uri: String?, val dateModified: Long) : Serializable {
        private fun readResolve(): Any = GalleryVideo(id, uri?.let(Uri::parse), dateModified)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryVideo> = GalleryVideoCreator()
    }

    class GalleryVideoCreator : Parcelable.Creator<GalleryVideo> {
        /**
         * A null URI written by writeToParcel reads back as null here.
         */
        override fun createFromParcel(source: Parcel) =
            GalleryVideo(source.readLong(), source.readParcelable<Uri>(GalleryVideo::class.java.classLoader), source.readLong())

        override fun newArray(size: Int) = arrayOfNulls<GalleryVideo>(size)
    }
}
