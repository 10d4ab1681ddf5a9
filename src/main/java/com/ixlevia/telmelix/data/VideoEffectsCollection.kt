/*
 * A titled collection of video effect ids with a sku, sent through a Parcel as the title, the sku,
 * then a count followed by each id.
 */
package com.ixlevia.telmelix.data

import android.os.Parcel
import android.os.Parcelable

import com.ixlevia.telmelix.utils.config.StringField

data class VideoEffectsCollection(val title: StringField, val sku: String, val idList: List<Int>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(title, flags)
        dest.writeString(sku)
        // The size prefix tells the reader how many ints follow, e.g. ids [4, 9] are written as 2,
        // 4, 9.
        dest.writeInt(idList.size)
        for (id in idList) {
            dest.writeInt(id)
        }
    }

    class CollectionCreator : Parcelable.Creator<VideoEffectsCollection> {
        override fun createFromParcel(source: Parcel): VideoEffectsCollection {
            // This class's loader is passed so the StringField parcelable class can be resolved.
            val title = source.readParcelable<StringField>(VideoEffectsCollection::class.java.classLoader)
            val sku = source.readString()
            val listSize = source.readInt()
            val ids = ArrayList<Int>(listSize)
            for (i in 0 until listSize) {
                ids.add(source.readInt())
            }
            // Throws if the title or sku comes back null.
            return VideoEffectsCollection(title!!, sku!!, ids)
        }

        override fun newArray(size: Int) = arrayOfNulls<VideoEffectsCollection>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoEffectsCollection> = CollectionCreator()
    }
}
