package com.ixlevia.posters.ui.animation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * The animation of a masked photo layer. Besides the layer's own photo it may show more photos,
 * given by path, one after another in the same mask.
 */
class PhotoAnimation : Animation {
    val animationPhotos: MutableList<String> = ArrayList()

    constructor(type: AnimationType) : super(type)

    /**
     * Copies the animation; the extra photos are kept when it is a photo animation too.
     */
    constructor(animation: Animation) : super(animation) {
        if (animation is PhotoAnimation) {
            animationPhotos.addAll(animation.animationPhotos)
        }
    }

    // The base fields come first, then the photos, in the order writeToParcel writes them.
    constructor(src: Parcel) : super(src) {
        src.readStringList(animationPhotos)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(animationPhotos)
    }

    override fun equals(other: Any?): Boolean =
        super.equals(other) && animationPhotos == (other as PhotoAnimation).animationPhotos

    override fun hashCode(): Int = 31 * super.hashCode() + animationPhotos.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoAnimation> = object : Parcelable.Creator<PhotoAnimation> {
            override fun createFromParcel(source: Parcel) = PhotoAnimation(source)

            override fun newArray(size: Int): Array<PhotoAnimation?> = arrayOfNulls(size)
        }

        /**
         * The JSON of an animation with an "animationPhotos" array of paths, written only when
         * there are any.
         */
        class SD : JsonSerializer<PhotoAnimation>, JsonDeserializer<PhotoAnimation> {
            private val animationSD = Animation.Companion.SD()

            override fun serialize(src: PhotoAnimation, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val jsonObj = animationSD.serialize(src, typeOfSrc, context).asJsonObject
                if (src.animationPhotos.isNotEmpty()) {
                    jsonObj.add("animationPhotos", JsonArray().apply { src.animationPhotos.forEach { add(it) } })
                }
                return jsonObj
            }

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PhotoAnimation {
                val animation = PhotoAnimation(animationSD.deserialize(json, typeOfT, context))
                json.asJsonObject.getAsJsonArray("animationPhotos")?.forEach {
                    animation.animationPhotos.add(it.asString)
                }
                return animation
            }
        }
    }
}
