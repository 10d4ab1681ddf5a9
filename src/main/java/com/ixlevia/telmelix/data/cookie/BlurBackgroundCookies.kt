/*
 * Holds the settings of a background-blur edit (a history of paths, a source rectangle, small
 * image sizes, blur level, radial centre and angle, and blur type) and moves them through a
 * Parcel. The writer and the parcel constructor use one fixed field order, the copy constructor
 * backs cloning, and the mask methods read segmentation data from the history.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.ixlevia.telmelix.data.cookies.BaseCookie
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskSource
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.utils.SerializableRectF
import java.io.Serializable
import java.util.Vector

data class BlurBackgroundCookies @JvmOverloads constructor(
    var history: Vector<ColorSplashPath> = Vector(),
    var backgroundSrcRect: SerializableRectF = SerializableRectF(),
    var minAreaSizeRatio: Float = 1.0f,
    var originalSmallWidth: Int = 0,
    var originalSmallHeight: Int = 0,
    var backgroundSmallWidth: Int = 0,
    var backgroundSmallHeight: Int = 0,
    var blurLevel: Float = -1.0f,
    var radialBlurCenterX: Float = 0.5f,
    var radialBlurCenterY: Float = 0.5f,
    var radialBlurAngle: Float = -1.0f,
    var blurType: String = "fast_blur"
) : BaseCookie(), Serializable, Parcelable, CloneableCookie, MaskSource {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other. A null rectangle becomes an empty SerializableRectF, and a null type
     * becomes "fast_blur".
     */
    constructor(parcel: Parcel) : this(
        Vector<ColorSplashPath>().apply { parcel.readList(this, ColorSplashPath::class.java.classLoader) },
        (parcel.readSerializable() ?: SerializableRectF()) as SerializableRectF,
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString() ?: "fast_blur"
    )

    /**
     * Passes the same history Vector and backgroundSrcRect objects, not copies, so a clone and its
     * source share and mutate them together.
     */
    constructor(cookies: BlurBackgroundCookies) : this(
        cookies.history,
        cookies.backgroundSrcRect,
        cookies.minAreaSizeRatio,
        cookies.originalSmallWidth,
        cookies.originalSmallHeight,
        cookies.backgroundSmallWidth,
        cookies.backgroundSmallHeight,
        cookies.blurLevel,
        cookies.radialBlurCenterX,
        cookies.radialBlurCenterY,
        cookies.radialBlurAngle,
        cookies.blurType
    )

    /**
     * Calls setFile(null) on every history entry; the entries themselves stay in the list.
     */
    override fun clearMasksPaths() {
        history.forEach { it.setFile(null) }
    }

    // Only the first history entry is taken as the segmentation task
    override fun getSegmentationTask(): SegmentationTask? = history.firstOrNull() as? SegmentationTask

    /**
     * Scans the whole history for the first SegmentationTask, unlike getSegmentationTask. For
     * history [path, task with maskFileName "m"], getSegmentationTask returns null but this
     * returns true. TextUtils.isEmpty counts both null and "" as empty.
     */
    override fun isUsingRemoteSegmentation(): Boolean {
        val task = history.firstNotNullOfOrNull { it as? SegmentationTask } ?: return false
        return !TextUtils.isEmpty(task.enhancedMaskFileName) || !TextUtils.isEmpty(task.maskFileName)
    }

    override fun describeContents(): Int = 0

    override fun cloneObject(): CloneableCookie = BlurBackgroundCookies(this)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(history.toList())
        parcel.writeSerializable(backgroundSrcRect)
        parcel.writeFloat(minAreaSizeRatio)
        parcel.writeInt(originalSmallWidth)
        parcel.writeInt(originalSmallHeight)
        parcel.writeInt(backgroundSmallWidth)
        parcel.writeInt(backgroundSmallHeight)
        parcel.writeFloat(blurLevel)
        parcel.writeFloat(radialBlurCenterX)
        parcel.writeFloat(radialBlurCenterY)
        parcel.writeFloat(radialBlurAngle)
        parcel.writeString(blurType)
    }

    /**
     * Android finds the creator through this static CREATOR field when it rebuilds the object.
     */
    companion object CREATOR : Parcelable.Creator<BlurBackgroundCookies> {
        override fun createFromParcel(parcel: Parcel): BlurBackgroundCookies {
            return BlurBackgroundCookies(parcel)
        }

        override fun newArray(size: Int): Array<BlurBackgroundCookies?> {
            return arrayOfNulls(size)
        }
    }
}
