/*
 * StyleShape holds one shape's geometry, rotation, fill and border colors, corner radius, optional
 * animation and its layer and page position. It moves between forms in three ways: a Parcel round
 * trip, JSON through the Gson adapter SD, and clone. The Parcel constructor reads values in
 * exactly the order writeToParcel writes them, so the two must change together. SD leaves out zero
 * coordinates, zero angle and a null animation, and reads missing keys back with defaults. The
 * uuid is never written to JSON, so each shape read from JSON gets a new random uuid.
 */
package com.ixlevia.posters.data.style

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.ui.animation.Animation
import com.google.gson.annotations.SerializedName as KeyAlias
import java.lang.reflect.Type
import java.util.UUID

data class StyleShape(
    @KeyAlias("shapeType") val type: Int,
    @KeyAlias("x1") var x1: Float = 0f,
    @KeyAlias("y1") var y1: Float = 0f,
    @KeyAlias("x2") var x2: Float = 0f,
    @KeyAlias("y2") var y2: Float = 0f,
    @KeyAlias("angle") var angle: Float = 0f,
    @KeyAlias("shapeColor") var shapeColor: Int = 0,
    @KeyAlias("shapeAlpha") var shapeAlpha: Int = 255,
    @KeyAlias("borderColor") var borderColor: Int = 0xff000000.toInt(),
    @KeyAlias("borderAlpha") var borderAlpha: Int = 255,
    @KeyAlias("borderSize") var borderSize: Float = 0f,
    @KeyAlias("cornerRadius") var cornerRadius: Float = 0f,
    @KeyAlias("animation") var animation: Animation? = null,
    @KeyAlias("layerIndex") override var layerIndex: Int = 0
) : StyleItem {
    override var pageIndex: Int = 0
    /**
     * Starts as a random id; the Parcel constructor and clone overwrite it, so a shape keeps its
     * identity across a parcel round trip or a copy.
     */
    override var uuid: UUID = UUID.randomUUID()
    override val isTouchable: Boolean = true

    /**
     * Each read must match the write at the same position in writeToParcel; adding a field to one
     * and not the other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        type = parcel.readInt(),
        x1 = parcel.readFloat(),
        y1 = parcel.readFloat(),
        x2 = parcel.readFloat(),
        y2 = parcel.readFloat(),
        angle = parcel.readFloat(),
        shapeColor = parcel.readInt(),
        shapeAlpha = parcel.readInt(),
        borderColor = parcel.readInt(),
        borderAlpha = parcel.readInt(),
        borderSize = parcel.readFloat(),
        cornerRadius = parcel.readFloat(),
        animation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(Animation::class.java.classLoader, Animation::class.java)
        else @Suppress("DEPRECATION") parcel.readParcelable<Animation>(Animation::class.java.classLoader),
        layerIndex = parcel.readInt()
    ) {
        // pageIndex and uuid are not primary-constructor parameters, so they are read here, after
        // layerIndex, matching their place at the end of writeToParcel.
        pageIndex = parcel.readInt()
        // The typed overload is used from TIRAMISU on; older releases cast the result. A null or
        // non-UUID value falls back to a fresh random id.
        uuid = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readSerializable(UUID::class.java.classLoader, UUID::class.java)
        else parcel.readSerializable() as? UUID) ?: UUID.randomUUID()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeFloat(x1)
        parcel.writeFloat(y1)
        parcel.writeFloat(x2)
        parcel.writeFloat(y2)
        parcel.writeFloat(angle)
        parcel.writeInt(shapeColor)
        parcel.writeInt(shapeAlpha)
        parcel.writeInt(borderColor)
        parcel.writeInt(borderAlpha)
        parcel.writeFloat(borderSize)
        parcel.writeFloat(cornerRadius)
        // A null animation is written as a null marker, which readParcelable turns back into null.
        parcel.writeParcelable(animation, flags)
        parcel.writeInt(layerIndex)
        parcel.writeInt(pageIndex)
        parcel.writeSerializable(uuid)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * The copy shares the same animation object reference and keeps the same uuid, so it counts as
     * the same item rather than a new one.
     */
    override fun clone(): StyleShape {
        val styleShape = StyleShape(
            type,
            x1,
            y1,
            x2,
            y2,
            angle,
            shapeColor,
            shapeAlpha,
            borderColor,
            borderAlpha,
            borderSize,
            cornerRadius,
            animation,
            layerIndex
        )
        styleShape.pageIndex = pageIndex
        styleShape.uuid = uuid
        return styleShape
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StyleShape> = object : Parcelable.Creator<StyleShape> {
            override fun createFromParcel(parcel: Parcel): StyleShape = StyleShape(parcel)
            override fun newArray(size: Int): Array<StyleShape?> = arrayOfNulls(size)
        }

        /**
         * Reads and writes the same key names as the KeyAlias annotations on the constructor.
         */
        class SD : JsonDeserializer<StyleShape>, JsonSerializer<StyleShape> {
            override fun deserialize(
                json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
            ): StyleShape {
                val jsonObject = json.asJsonObject

                // The context is used so that any adapter registered for Animation applies to the
                // nested object.
                val animation = if (jsonObject.has("animation")) {
                    context.deserialize<Animation>(jsonObject["animation"], Animation::class.java)
                } else {
                    null
                }

                // Missing keys get defaults that partly differ from the constructor's. A missing
                // shapeAlpha gives 0, not 255, and a missing layerIndex gives Int.MAX_VALUE, not
                // 0.
                return StyleShape(
                    jsonObject["shapeType"]?.asInt ?: 0,
                    jsonObject["x1"]?.asFloat ?: 0f,
                    jsonObject["y1"]?.asFloat ?: 0f,
                    jsonObject["x2"]?.asFloat ?: 0f,
                    jsonObject["y2"]?.asFloat ?: 0f,
                    jsonObject["angle"]?.asFloat ?: 0f,
                    jsonObject["shapeColor"]?.asInt ?: 0,
                    jsonObject["shapeAlpha"]?.asInt ?: 0,
                    jsonObject["borderColor"]?.asInt ?: 0xff000000.toInt(),
                    jsonObject["borderAlpha"]?.asInt ?: 255,
                    jsonObject["borderSize"]?.asFloat ?: 0f,
                    jsonObject["cornerRadius"]?.asFloat ?: 0f,
                    animation,
                    jsonObject["layerIndex"]?.asInt ?: Int.MAX_VALUE
                ).apply {
                    // The uuid is not read here, so it keeps the random value from the field
                    // initializer.
                    pageIndex = if (jsonObject.has("pageIndex")) jsonObject["pageIndex"].asInt else 0
                }
            }

            override fun serialize(
                src: StyleShape, typeOfSrc: Type, context: JsonSerializationContext
            ): JsonElement {
                val jsonObject = JsonObject()
                jsonObject.addProperty("shapeType", src.type)
                // A zero value is left out, and deserialize turns the missing key back into 0f.
                // For example, x1 = 0f writes no "x1" key and reads back as 0f.
                if (src.x1 != 0f) {
                    jsonObject.addProperty("x1", src.x1)
                }
                if (src.y1 != 0f) {
                    jsonObject.addProperty("y1", src.y1)
                }
                if (src.x2 != 0f) {
                    jsonObject.addProperty("x2", src.x2)
                }
                if (src.y2 != 0f) {
                    jsonObject.addProperty("y2", src.y2)
                }
                if (src.angle != 0f) {
                    jsonObject.addProperty("angle", src.angle)
                }
                // These six values are always written, so their read defaults only apply to JSON
                // that lacks them.
                jsonObject.addProperty("shapeColor", src.shapeColor)
                jsonObject.addProperty("shapeAlpha", src.shapeAlpha)
                jsonObject.addProperty("borderColor", src.borderColor)
                jsonObject.addProperty("borderAlpha", src.borderAlpha)
                jsonObject.addProperty("borderSize", src.borderSize)
                jsonObject.addProperty("cornerRadius", src.cornerRadius)
                // When the key is absent, deserialize's has() check yields a null animation.
                if (src.animation != null) {
                    jsonObject.add("animation", context.serialize(src.animation))
                }
                jsonObject.addProperty("layerIndex", src.layerIndex)
                // The uuid is deliberately not added.
                jsonObject.addProperty("pageIndex", src.pageIndex)
                return jsonObject
            }
        }
    }
}
