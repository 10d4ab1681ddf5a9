/*
 * Holds the placement, transform, video trim, shadow, mask and page settings of one photo item and
 * moves them through Android Parcels. writeToParcel flattens every field in one fixed order. The
 * nested ParcelCreator rebuilds a PhotoCookie by reading the fields back in exactly that order, so
 * both sequences must change together or later fields will be read from the wrong bytes. The
 * public CREATOR field exposes that creator to the platform. Because this is a data class, copy,
 * equals and hashCode cover all constructor fields.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import timeline.AnimatedCookie
import com.ixlevia.telmelix.utils.SerializableRectF
import com.ixlevia.posters.ui.animation.Animation
import java.io.Serializable
import java.util.UUID

/**
 * Silences deprecation warnings raised by the untyped readSerializable and readParcelable calls in
 * the creator below.
 */
@Suppress("DEPRECATION")
data class PhotoCookie(
    var path: String,
    var name: String,
    var uri: String,
    var maskName: String,
    var simpleStyleId: Int,
    var srcRectF: SerializableRectF,
    var dstRectF: SerializableRectF,
    var scale: Float = 1.0f,
    var photoSideRatio: Float,
    var rotateAngle: Float = 0.0f,
    var layerIndex: Int = 0,
    var freePhoto: Boolean,
    var uuid: UUID,
    override var animation: Animation? = null,
    var video: Boolean = false,
    var videoStart: Long = 0L,
    var videoEnd: Long = 0L,
    var repeatVideo: Boolean = true,
    var shadowX: Float = 0f,
    var shadowY: Float = 0f,
    var shadowColor: Int = 0xFF000000.toInt(),
    var shadowAlpha: Int = 255,
    var shadowSize: Int = 0,
    var withLastOffset: Boolean = false,
    val photoAdjustments: PhotoAdjustments? = null,
    val maskSettings: MaskSettings? = null,
    val textureId: Int = -1,
    var isGlobalLayer: Boolean = false,
    var pageIndex: Int = -1,
    val slide: Int = 0,
    val slidesCount: Int = 0,
    val segmentationApplied: Boolean = false,
    var firstPhotoSrcRect: SerializableRectF = SerializableRectF(),
    var firstPhotoId: String? = null
) : Parcelable, AnimatedCookie, Serializable {
    /**
     * Zero means no special contents, such as file descriptors, are flagged for this parcel.
     */
    override fun describeContents() = 0

    /**
     * The write order here is the read order in createFromParcel. Insert a new field at the same
     * position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
        dest.writeString(uri)
        dest.writeString(maskName)
        dest.writeInt(simpleStyleId)
        srcRectF.writeToParcel(dest, flags)
        dstRectF.writeToParcel(dest, flags)
        dest.writeFloat(scale)
        dest.writeFloat(photoSideRatio)
        dest.writeFloat(rotateAngle)
        dest.writeInt(layerIndex)
        // Booleans are stored as 1 or 0 and read back as "!= 0", so any nonzero value restores
        // true.
        dest.writeInt(if (freePhoto) 1 else 0)
        // The UUID goes through Java serialization and is cast back to UUID when read.
        dest.writeSerializable(uuid)
        // A null animation is allowed here. It is read back with PhotoCookie's class loader.
        dest.writeParcelable(animation, flags)
        dest.writeInt(if (video) 1 else 0)
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
        dest.writeInt(if (repeatVideo) 1 else 0)
        dest.writeFloat(shadowX)
        dest.writeFloat(shadowY)
        dest.writeInt(shadowColor)
        dest.writeInt(shadowAlpha)
        dest.writeInt(shadowSize)
        dest.writeInt(if (withLastOffset) 1 else 0)
        // A presence flag comes first: 0 means null and nothing follows, 1 means the nested
        // object's own fields follow. The reader checks this flag before calling the nested
        // creator.
        if (photoAdjustments == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            photoAdjustments.writeToParcel(dest, flags)
        }
        if (maskSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            maskSettings.writeToParcel(dest, flags)
        }
        dest.writeInt(textureId)
        dest.writeInt(if (isGlobalLayer) 1 else 0)
        dest.writeInt(pageIndex)
        dest.writeInt(slide)
        dest.writeInt(slidesCount)
        dest.writeInt(if (segmentationApplied) 1 else 0)
        // firstPhotoId is the only nullable string, so it stays last and is read without "!!".
        firstPhotoSrcRect.writeToParcel(dest, flags)
        dest.writeString(firstPhotoId)
    }

    /**
     * Reads each value in the same order writeToParcel wrote it.
     */
    class ParcelCreator : Parcelable.Creator<PhotoCookie> {
        override fun createFromParcel(parcel: Parcel): PhotoCookie {
            // The "!!" on the first four strings throws a NullPointerException if any was written
            // as null. Each rectangle is rebuilt from the parcel and then wrapped in a new
            // SerializableRectF.
            return PhotoCookie(
                path = parcel.readString()!!,
                name = parcel.readString()!!,
                uri = parcel.readString()!!,
                maskName = parcel.readString()!!,
                simpleStyleId = parcel.readInt(),
                srcRectF = SerializableRectF(SerializableRectF.CREATOR.createFromParcel(parcel)),
                dstRectF = SerializableRectF(SerializableRectF.CREATOR.createFromParcel(parcel)),
                scale = parcel.readFloat(),
                photoSideRatio = parcel.readFloat(),
                rotateAngle = parcel.readFloat(),
                layerIndex = parcel.readInt(),
                freePhoto = parcel.readInt() != 0,
                uuid = parcel.readSerializable() as UUID,
                animation = parcel.readParcelable(PhotoCookie::class.java.classLoader),
                video = parcel.readInt() != 0,
                videoStart = parcel.readLong(),
                videoEnd = parcel.readLong(),
                repeatVideo = parcel.readInt() != 0,
                shadowX = parcel.readFloat(),
                shadowY = parcel.readFloat(),
                shadowColor = parcel.readInt(),
                shadowAlpha = parcel.readInt(),
                shadowSize = parcel.readInt(),
                withLastOffset = parcel.readInt() != 0,
                photoAdjustments = if (parcel.readInt() != 0) PhotoAdjustments.CREATOR.createFromParcel(
                    parcel
                ) else null,
                maskSettings = if (parcel.readInt() != 0) MaskSettings.CREATOR.createFromParcel(
                    parcel
                ) else null,
                textureId = parcel.readInt(),
                isGlobalLayer = parcel.readInt() != 0,
                pageIndex = parcel.readInt(),
                slide = parcel.readInt(),
                slidesCount = parcel.readInt(),
                segmentationApplied = parcel.readInt() != 0,
                firstPhotoSrcRect = SerializableRectF(SerializableRectF.CREATOR.createFromParcel(parcel)),
                firstPhotoId = parcel.readString()
            )
        }

        /**
         * Gives the platform an empty array of the requested size. Its slots start as null and are
         * filled when the objects are created.
         */
        override fun newArray(size: Int): Array<PhotoCookie?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is how Android finds the creator
         * for a Parcelable class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoCookie> = ParcelCreator()
    }
}
