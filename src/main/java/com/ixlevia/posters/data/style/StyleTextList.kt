/*
 * Represents a text list placed on a poster page: its columns, rotation angle and pivot, case and
 * list-type codes, drawing flags, an optional animation, and layer and page indexes with a UUID
 * identity. Instances are passed between components as a Parcel, duplicated through clone, and
 * saved to and restored from JSON by the nested SD adapter. writeToParcel and the Parcel
 * constructor must handle fields in the same order. pageIndex and uuid are body properties, so
 * parcels, clone and JSON each carry them separately after the constructor fields.
 */
package com.ixlevia.posters.data.style

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.TextListColumn
import com.google.gson.annotations.SerializedName as KeyAlias
import java.lang.reflect.Type
import java.util.UUID

/**
 * Being a data class, equals, hashCode and copy use only the primary constructor parameters, so
 * pageIndex and uuid are ignored by them.
 */
data class StyleTextList(
    @KeyAlias("columns") val columns: List<TextListColumn>,
    @KeyAlias("angle") val angle: Float,
    @KeyAlias("pivotX") val pivotX: Float,
    @KeyAlias("pivotY") val pivotY: Float,
    @KeyAlias("caseState") val caseState: Int,
    @KeyAlias("listType") val listType: Int,
    @KeyAlias("drawUnderline") val drawUnderline: Boolean,
    @KeyAlias("drawBorder") val drawBorder: Boolean,
    @KeyAlias("drawDots") val drawDots: Boolean,
    @KeyAlias("animation") var animation: Animation? = null,
    @KeyAlias("layerIndex") override var layerIndex: Int = 0
) : StyleItem {

    override val isTouchable: Boolean = true
    override var pageIndex: Int = 0
    /**
     * Each new instance gets a random UUID; the Parcel constructor, clone and the deserializer
     * then overwrite it with the stored one.
     */
    override var uuid: UUID = UUID.randomUUID()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The list is written as a length followed by its elements; createTypedArrayList in the
        // Parcel constructor reads this back.
        dest.writeTypedArray(columns.toTypedArray(), flags)
        dest.writeFloat(angle)
        dest.writeFloat(pivotX)
        dest.writeFloat(pivotY)
        dest.writeInt(caseState)
        dest.writeInt(listType)
        // Booleans are written as bytes; the reader treats only 1 as true.
        dest.writeByte(if (drawUnderline) 1 else 0)
        dest.writeByte(if (drawBorder) 1 else 0)
        dest.writeByte(if (drawDots) 1 else 0)
        // A null animation is written as a null marker, so reading it back gives null.
        dest.writeParcelable(animation, flags)
        dest.writeInt(layerIndex)
        // pageIndex and uuid come last because the Parcel constructor reads them in its body,
        // after all the primary constructor arguments.
        dest.writeInt(pageIndex)
        dest.writeSerializable(uuid)
    }

    /**
     * Columns are deep-copied, but the same Animation reference is passed to the copy. The copy
     * keeps this item's pageIndex and uuid, so both share one identity.
     */
    override fun clone(): StyleTextList {
        return StyleTextList(
            columns.map { column -> column.deepCopy() }.toList(),
            angle,
            pivotX,
            pivotY,
            caseState,
            listType,
            drawUnderline,
            drawBorder,
            drawDots,
            animation,
            layerIndex
        ).also { copy ->
            copy.pageIndex = pageIndex
            copy.uuid = uuid
        }
    }

    /**
     * Arguments are read in the exact order writeToParcel wrote them; a null list read back
     * becomes an empty list.
     */
    constructor(parcel: Parcel) : this(
        columns = parcel.createTypedArrayList(TextListColumn.CREATOR)?.toList() ?: ArrayList(),
        angle = parcel.readFloat(),
        pivotX = parcel.readFloat(),
        pivotY = parcel.readFloat(),
        caseState = parcel.readInt(),
        listType = parcel.readInt(),
        drawUnderline = parcel.readByte() == 1.toByte(),
        drawBorder = parcel.readByte() == 1.toByte(),
        drawDots = parcel.readByte() == 1.toByte(),
        animation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later use the typed overload, and older versions fall back to the
            // deprecated untyped call.
            parcel.readParcelable(Animation::class.java.classLoader, Animation::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readParcelable(Animation::class.java.classLoader)
        },
        layerIndex = parcel.readInt()
    ) {
        // The body runs after the primary constructor has consumed its reads, so these two reads
        // follow layerIndex as in writeToParcel.
        pageIndex = parcel.readInt()
        // If no UUID is read back, the item gets a fresh random one.
        uuid = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readSerializable(UUID::class.java.classLoader, UUID::class.java)
            } else {
                @Suppress("DEPRECATION")
                parcel.readSerializable() as? UUID
            }
        ) ?: UUID.randomUUID()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StyleTextList> {
            override fun createFromParcel(parcel: Parcel): StyleTextList {
                return StyleTextList(parcel)
            }

            override fun newArray(size: Int): Array<StyleTextList?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson adapter that stores columns as a string of JSON array text instead of a nested
         * array, so serialize and deserialize must stay in step.
         */
        class SD : JsonSerializer<StyleTextList>, JsonDeserializer<StyleTextList> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): StyleTextList {
                val jsonObject = json.asJsonObject
                val columns = mutableListOf<TextListColumn>()
                // A missing columns key gives an empty list; the string value is parsed again
                // before each element is deserialized.
                if (jsonObject.has("columns")) {
                    // Columns are stored as a JSON string holding the array
                    val columnsArray = JsonParser.parseString(jsonObject["columns"].asString).asJsonArray
                    val size = columnsArray.size()
                    for (i in 0 until size) {
                        val textListColumn: TextListColumn = context.deserialize(columnsArray[i], TextListColumn::class.java)
                        columns.add(textListColumn)
                    }
                }
                val animation: Animation? = if (jsonObject.has("animation")) {
                    context.deserialize(jsonObject.get("animation"), Animation::class.java)
                } else null
                val uuid = if (jsonObject.has("uuid")) {
                    val uuidString = jsonObject["uuid"].asString
                    // An empty uuid string gives a random UUID, and a malformed one makes
                    // UUID.fromString throw.
                    if (uuidString.isNotEmpty()) UUID.fromString(jsonObject["uuid"].asString)
                    else UUID.randomUUID()
                } else {
                    UUID.randomUUID()
                }
                // A missing key falls back to 0 or false, except layerIndex, which falls back to
                // Int.MAX_VALUE instead of the constructor default of 0.
                val item = StyleTextList(
                    columns,
                    jsonObject["angle"]?.asFloat ?: 0f,
                    jsonObject["pivotX"]?.asFloat ?: 0f,
                    jsonObject["pivotY"]?.asFloat ?: 0f,
                    jsonObject["caseState"]?.asInt ?: 0,
                    jsonObject["listType"]?.asInt ?: 0,
                    jsonObject["drawUnderline"]?.asBoolean ?: false,
                    jsonObject["drawBorder"]?.asBoolean ?: false,
                    jsonObject["drawDots"]?.asBoolean ?: false,
                    animation,
                    jsonObject["layerIndex"]?.asInt ?: Int.MAX_VALUE
                )
                item.uuid = uuid
                // A missing pageIndex leaves the item on page 0.
                item.pageIndex = if (jsonObject.has("pageIndex")) jsonObject["pageIndex"]!!.asInt else 0
                return item
            }

            override fun serialize(src: StyleTextList, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val jsonObject = JsonObject()
                val jsonArray = JsonArray()
                src.columns.forEach {
                    jsonArray.add(context.serialize(it))
                }
                // Two columns give "columns":"[{...},{...}]", a quoted string that the
                // deserializer re-parses.
                jsonObject.addProperty("columns", jsonArray.toString())
                jsonObject.addProperty("angle", src.angle)
                jsonObject.addProperty("pivotX", src.pivotX)
                jsonObject.addProperty("pivotY", src.pivotY)
                jsonObject.addProperty("caseState", src.caseState)
                jsonObject.addProperty("listType", src.listType)
                jsonObject.addProperty("drawUnderline", src.drawUnderline)
                jsonObject.addProperty("drawBorder", src.drawBorder)
                jsonObject.addProperty("drawDots", src.drawDots)
                // A null animation writes no key, so deserializing gives null again.
                src.animation?.let { jsonObject.add("animation", context.serialize(src.animation)) }
                jsonObject.addProperty("layerIndex", src.layerIndex)
                jsonObject.addProperty("pageIndex", src.pageIndex)
                // The UUID is stored in its standard string form, which UUID.fromString reads
                // back.
                jsonObject.addProperty("uuid", src.uuid.toString())

                return jsonObject
            }
        }
    }
}
