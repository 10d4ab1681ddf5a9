/*
 * Pairs a composite id with segmentation cookies so both travel in one Parcel. The id goes in
 * through Java serialization and the cookies as a nested parcelable, and the creator reads them
 * back in that same order.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.CompositeId
import com.ixlevia.telmelix.data.cookies.SegmentationCookies

data class SegmentationCookiesWithCompositeId(val compositeId: CompositeId, val segmentationCookies: SegmentationCookies) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(compositeId)
        parcel.writeParcelable(segmentationCookies, flags)
    }

    class SegmentationCookiesWithCompositeIdCreator : Parcelable.Creator<SegmentationCookiesWithCompositeId> {
        override fun createFromParcel(parcel: Parcel): SegmentationCookiesWithCompositeId {
            // This class's class loader is passed so the nested SegmentationCookies can be loaded;
            // the cast fails if the serialized value is not a CompositeId, and `!!` fails on a
            // null cookie.
            return SegmentationCookiesWithCompositeId(parcel.readSerializable() as CompositeId, parcel.readParcelable<SegmentationCookies>(SegmentationCookiesWithCompositeId::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<SegmentationCookiesWithCompositeId?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SegmentationCookiesWithCompositeId> = SegmentationCookiesWithCompositeIdCreator()
    }
}
