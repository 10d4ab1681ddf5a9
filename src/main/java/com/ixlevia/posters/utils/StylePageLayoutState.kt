/*
 * Holds a layout snapshot of a style page as an immutable value: layer states, an optional page,
 * ratio, size, style id, view rect and a photo-book flag. It has field-by-field equality and a
 * Parcelable form. writeToParcel and createFromParcel must keep the same field order: count, then
 * layers, then a 0/1 marker and the optional page, then ratio, width, height, id, rect and flag.
 */
package com.ixlevia.posters.utils

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StylePage

class StylePageLayoutState(
    val layerStateList: List<LayerState>,
    val stylePage: StylePage?,
    val ratio: Float,
    val stylePageWidth: Int,
    val stylePageHeight: Int,
    val styleId: Int,
    val viewRect: Rect,
    val isPhotoBook: Boolean
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StylePageLayoutState) return false

        if (layerStateList != other.layerStateList) return false
        if (stylePage != other.stylePage) return false
        // Float.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with Float.hashCode used below.
        if (ratio.compareTo(other.ratio) != 0) return false
        if (stylePageWidth != other.stylePageWidth) return false
        if (stylePageHeight != other.stylePageHeight) return false
        if (styleId != other.styleId) return false
        if (viewRect != other.viewRect) return false
        if (isPhotoBook != other.isPhotoBook) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares with the usual 31 multiplier; a null
        // stylePage adds 0.
        var result = layerStateList.hashCode()
        result = 31 * result + (stylePage?.hashCode() ?: 0)
        result = 31 * result + ratio.hashCode()
        result = 31 * result + stylePageWidth
        result = 31 * result + stylePageHeight
        result = 31 * result + styleId
        result = 31 * result + viewRect.hashCode()
        result = 31 * result + isPhotoBook.hashCode()
        return result
    }

    override fun toString(): String =
        "StylePageLayoutState(layerStateList=$layerStateList, stylePage=$stylePage, ratio=$ratio, " +
                "stylePageWidth=$stylePageWidth, stylePageHeight=$stylePageHeight, styleId=$styleId, " +
                "viewRect=$viewRect, isPhotoBook=$isPhotoBook)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size goes first so the reader knows how many layer entries follow.
        dest.writeInt(layerStateList.size)
        for (layerState in layerStateList) {
            dest.writeParcelable(layerState, flags)
        }
        // The 0/1 marker tells the reader whether page fields follow; the page writes its fields
        // inline, without a class name.
        if (stylePage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            stylePage.writeToParcel(dest, flags)
        }
        dest.writeFloat(ratio)
        dest.writeInt(stylePageWidth)
        dest.writeInt(stylePageHeight)
        dest.writeInt(styleId)
        dest.writeParcelable(viewRect, flags)
        dest.writeInt(if (isPhotoBook) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<StylePageLayoutState> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): StylePageLayoutState {
            val layerStateListSize = parcel.readInt()
            // readParcelable returns a nullable value, so the list is typed with LayerState? and
            // cast once at the end.
            val layerStateList = ArrayList<LayerState?>(layerStateListSize)
            for (i in 0 until layerStateListSize) {
                layerStateList.add(parcel.readParcelable<LayerState>(StylePageLayoutState::class.java.classLoader))
            }

            // Reads the page through StylePage.CREATOR directly, matching the inline writeToParcel
            // call on the writing side.
            val stylePage = if (parcel.readInt() == 0) null else StylePage.CREATOR.createFromParcel(parcel)
            val ratio = parcel.readFloat()
            val stylePageWidth = parcel.readInt()
            val stylePageHeight = parcel.readInt()
            val styleId = parcel.readInt()
            val viewRect = parcel.readParcelable<Rect>(StylePageLayoutState::class.java.classLoader)

            val isPhotoBook = parcel.readInt() != 0

            // viewRect!! throws if the parcel held a null rect.
            return StylePageLayoutState(
                layerStateList as List<LayerState>, stylePage, ratio, stylePageWidth, stylePageHeight,
                styleId, viewRect!!, isPhotoBook
            )
        }

        override fun newArray(size: Int): Array<StylePageLayoutState?> {
            return arrayOfNulls(size)
        }
    }

}
