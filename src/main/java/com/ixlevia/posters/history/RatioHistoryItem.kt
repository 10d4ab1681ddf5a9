/*
 * Records a change of canvas aspect ratio for a style item, storing the ratio and optional
 * SaveParams beside the base fields. Items are never selected, because the constructor passes
 * false to the base. The parcel carries the base fields, then the ratio float, then SaveParams,
 * and the Parcel constructor reads them back in that order.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.SaveParams
import com.ixlevia.posters.data.style.StyleItem

/**
 * Модель, описывающая действие смены соотношения сторон холста.
 */
class RatioHistoryItem : BaseStyleHistoryItem {

    /**
     * Both constructors overwrite the 1f default.
     */
    private var ratio: Float = 1f
    private var saveParams: SaveParams?

    constructor(event: String, styleItem: StyleItem, ratio: Float, saveParams: SaveParams? = null)
        : super(event, styleItem, false) {
        this.ratio = ratio
        this.saveParams = saveParams
    }

    constructor(parcel: Parcel) : super(parcel) {
        ratio = parcel.readFloat()
        // There is no !! here, so a null saveParams written by writeToParcel comes back as null.
        saveParams = parcel.readParcelable<SaveParams>(SaveParams::class.java.classLoader)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RatioHistoryItem

        if (ratio != other.ratio) return false
        if (saveParams != other.saveParams) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + ratio.hashCode()
        // A null saveParams contributes 0, so when it is null the result is 31 * (31 * base +
        // ratio.hashCode()).
        result = 31 * result + (saveParams?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(ratio)
        dest.writeParcelable(saveParams, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<RatioHistoryItem> = object : Parcelable.Creator<RatioHistoryItem> {
            override fun createFromParcel(source: Parcel): RatioHistoryItem = RatioHistoryItem(source)

            override fun newArray(size: Int): Array<RatioHistoryItem?> = arrayOfNulls(size)
        }
    }
}
