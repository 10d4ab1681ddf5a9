/*
 * StyleFile holds one layer of a poster style (photo, element, fill, GIF or video) with its
 * geometry, colors, shadow, texture, video range, adjustments and mask settings. It travels
 * through Android Parcels via writeToParcel and the Parcel constructor, and through JSON via the
 * nested SD adapter. Neither format stores the FileType itself, only typeName, so both readers
 * call parseFileType after all fields are set to rebuild type and, for some names, layerIndex. The
 * type setter keeps typeName in step with type. Because uuid, pageIndex and type live outside the
 * primary constructor, the secondary constructor, clone and both readers assign them explicitly.
 */
package com.ixlevia.posters.data.style

import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.data.cookie.MaskSettings
import com.ixlevia.posters.data.cookie.PhotoAdjustments
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.PhotoAnimation
import com.ixlevia.posters.utils.BooleanParcelHelper
import com.ixlevia.posters.utils.MediaUriChecker
import com.ixlevia.posters.utils.ParcelableUtils
import com.otaliastudios.transcoder.common.constants.StringConstants
import com.google.gson.annotations.SerializedName as KeyAlias
import logging.Logger2
import java.io.IOException
import java.lang.reflect.Type
import java.util.UUID

/**
 * The defaults here are the values the SD serializer compares against when it leaves keys out of
 * the JSON. If a default changes, the matching check in serialize and fallback in deserialize must
 * change with it.
 */
data class StyleFile(
    @KeyAlias("file")
    var name: String,
    @KeyAlias("mask")
    val maskName: String = "",
    @KeyAlias("path")
    var path: String = "",
    @KeyAlias("uri")
    var uri: String = "",
    @KeyAlias("x1")
    var x1: Float = 0f,
    @KeyAlias("y1")
    var y1: Float = 0f,
    @KeyAlias("x2")
    var x2: Float = 0f,
    @KeyAlias("y2")
    var y2: Float = 0f,
    @KeyAlias("scaleX")
    val scaleX: Float = 1f,
    @KeyAlias("scaleY")
    val scaleY: Float = 1f,
    @KeyAlias("angle")
    val angle: Float = 0f,
    @KeyAlias("stickerId")
    var stickerId: Int = -1,
    @KeyAlias("layerIndex")
    override var layerIndex: Int = 0,
    @KeyAlias("typeName")
    var typeName: String = "",
    @KeyAlias("color")
    var color: String = "",
    @KeyAlias("alpha")
    var alpha: Int = 255,
    @KeyAlias("borderColor")
    var borderColor: String = "",
    @KeyAlias("borderSize")
    var borderSize: Int = 0,
    @KeyAlias("flipH")
    var flipH: Boolean = false,
    @KeyAlias("flipV")
    var flipV: Boolean = false,
    @KeyAlias("simpleStyleId")
    var simpleStyleId: Int = 0,
    @KeyAlias("isTouchable")
    override var isTouchable: Boolean = true,
    @KeyAlias("stretch")
    var stretch: Byte = 0,
    @KeyAlias("durationMultiplier")
    var durationMultiplier: Float = 1f,
    @KeyAlias("animation")
    var animation: Animation? = null,
    @KeyAlias("videoStart")
    var videoStart: Long = 0L,
    @KeyAlias("videoEnd")
    var videoEnd: Long = 0L,
    @KeyAlias("repeatVideo")
    var repeatVideo: Boolean = true,
    @KeyAlias("shadowX")
    var shadowX: Float = 0f,
    @KeyAlias("shadowY")
    var shadowY: Float = 0f,
    @KeyAlias("shadowSize")
    var shadowSize: Int = 0,
    @KeyAlias("shadowColor")
    var shadowColor: Int = Color.BLACK,
    @KeyAlias("shadowAlpha")
    var shadowAlpha: Int = 255,
    @KeyAlias("textureId")
    var textureId: Int = -1,
    @KeyAlias("textureTranslateX")
    var textureTranslateX: Float = 0f,
    @KeyAlias("textureTranslateY")
    var textureTranslateY: Float = 0f,
    @KeyAlias("textureScaleX")
    var textureScaleX: Float = 1f,
    @KeyAlias("textureScaleY")
    var textureScaleY: Float = 1f,
    @KeyAlias("photoAdjustments")
    var photoAdjustments: PhotoAdjustments? = null,
    @KeyAlias("maskSettings")
    var maskSettings: MaskSettings = MaskSettings(),
    @KeyAlias("slide")
    var slide: Int = 0,
    @KeyAlias("count_of_slides")
    var slidesCount: Int = 0,
    @KeyAlias("segmentationApplied")
    var segmentationApplied: Boolean = false
) : StyleItem, Parcelable {
    // Being declared in the body, uuid and pageIndex (and type below) take no part in the data
    // class equals, hashCode, toString or copy. Two items that differ only in uuid therefore
    // compare equal.
    override var uuid: UUID = UUID.randomUUID()
    override var pageIndex: Int = 0

    // The initializer writes the backing field directly, without calling the setter. So after the
    // primary constructor, type is MASKED_PHOTO while typeName keeps whatever was passed in, until
    // the secondary constructor or parseFileType assigns type.
    var type: FileType = FileType.MASKED_PHOTO
        set(value) {
            field = value
            // Every enum value maps to its own name, and parseFileType reads these same strings
            // back. For example, setting type to GIF stores "GIF", which a later parseFileType
            // turns into GIF again.
            typeName = when (field) {
                FileType.ELEMENT -> "ELEMENT"
                FileType.MASKED_PHOTO -> "MASKED_PHOTO"
                FileType.FREE_PHOTO -> "FREE_PHOTO"
                FileType.FILL -> "FILL"
                FileType.GIF -> "GIF"
                FileType.MASKED_VIDEO -> "MASKED_VIDEO"
            }
        }

    // This constructor passes an empty typeName to the primary one and lets the type assignment
    // fill it in. Its alpha and borderSize default to -1 rather than 255 and 0; -1 is the value
    // the serializer leaves out. segmentationApplied is not a parameter here, so it stays false.
    constructor(
        name: String,
        mask: String = "",
        path: String = "",
        uri: String = "",
        type: FileType,
        stickerId: Int = 0,
        layerIndex: Int,
        pageIndex: Int,
        uuid: UUID,
        x1: Float = 0f, y1: Float = 0f,
        x2: Float = 0f, y2: Float = 0f,
        scaleX: Float = 1f, scaleY: Float = 1f,
        angle: Float = 0f,
        color: String = "",
        alpha: Int = -1,
        borderColor: String = "",
        borderSize: Int = -1,
        flipH: Boolean = false,
        flipV: Boolean = false,
        simpleStyleId: Int = 0,
        isTouchable: Boolean = true,
        stretch: Byte = 0,
        durationMultiplier : Float = 1f,
        animation: Animation? = null,
        videoStart: Long = 0,
        videoEnd: Long = 0,
        repeatVideo: Boolean = true,
        shadowX: Float = 0f,
        shadowY: Float = 0f,
        shadowSize: Int = 0,
        shadowColor: Int = Color.BLACK,
        shadowAlpha: Int = 255,
        textureId: Int = -1,
        textureTranslateX: Float = 0f,
        textureTranslateY: Float = 0f,
        textureScaleX: Float = 1f,
        textureScaleY: Float = 1f,
        photoAdjustments: PhotoAdjustments? = null,
        maskSettings: MaskSettings = MaskSettings(),
        slide: Int = 0,
        slidesCount: Int = 0
    ) : this(
        name, mask, path, uri,
        x1, y1, x2, y2, scaleX, scaleY, angle,
        stickerId, layerIndex, "",
        color, alpha, borderColor, borderSize,
        flipH, flipV, simpleStyleId, isTouchable, stretch, durationMultiplier,
        animation,
        videoStart, videoEnd, repeatVideo, shadowX, shadowY, shadowSize, shadowColor, shadowAlpha,
    textureId, textureTranslateX, textureTranslateY, textureScaleX, textureScaleY, photoAdjustments,
        maskSettings, slide, slidesCount
    ) {
        // Assigned after delegation so that the setter runs and writes the matching typeName.
        this.type = type
        this.pageIndex = pageIndex
        this.uuid = uuid
    }

    // Values are read in exactly the order writeToParcel writes them, ending with
    // segmentationApplied. A field added to either method must be added at the same position in
    // both, or every value after it shifts.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        BooleanParcelHelper.read(parcel),
        BooleanParcelHelper.read(parcel),
        parcel.readInt(),
        BooleanParcelHelper.read(parcel),
        parcel.readByte(),
        parcel.readFloat(),
        parcel.readParcelable(PhotoAnimation::class.java.classLoader),
        parcel.readLong(),
        parcel.readLong(),
        BooleanParcelHelper.read(parcel),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readParcelable(PhotoAdjustments::class.java.classLoader),
        parcel.readParcelable(MaskSettings::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        BooleanParcelHelper.read(parcel)
    ) {
        // uuid and pageIndex are written after all constructor fields, so they can only be read
        // here. parseFileType runs last so that its pageIndex == -1 check sees the restored value,
        // and so that type is rebuilt from the parcelled typeName.
        uuid = parcel.readSerializable() as UUID
        pageIndex = parcel.readInt()
        parseFileType()
    }

    override fun describeContents(): Int = ParcelableUtils.describeContents(this)

    @Throws(IOException::class)
    fun hasBackgroundVideo(): Boolean {
        // Only FILL items qualify. A video is detected by an mp4 name or uri suffix, or, for a
        // non-empty uri, by asking MediaUriChecker about the parsed Uri. The method is declared to
        // throw IOException, so Java callers must handle it.
        return type == FileType.FILL
                && (name.endsWith(StringConstants.mp4Extension) ||
                uri.endsWith(StringConstants.mp4Extension) ||
                (uri.isNotEmpty() && MediaUriChecker.isVideo(Uri.parse(uri))))
    }

    // Returns false when no adjustments are set.
    fun hasTuneOrFilter(): Boolean = photoAdjustments?.hasTuneOrFilter() ?: false

    // Unlike hasBackgroundVideo, the mp4 suffix on name counts here whatever the type is.
    fun hasVideo(): Boolean = type == FileType.MASKED_VIDEO || name.endsWith(MP4_EXT)

    // Restores layerIndex from the name or mask name when needed, then sets type, either from
    // typeName or by guessing from the name. Because type is assigned through its setter on every
    // path except an unknown typeName, typeName normally comes out non-empty.
    fun parseFileType() {
        // layerIndex is only re-derived when it is still 0 or the item has no page. A non-zero
        // layerIndex on a paged item is kept as given.
        if (layerIndex == 0 || pageIndex == -1) {
            val prefix = "#"
            val suffix = "_"
            // Added to the parsed layer index when the item has no page (pageIndex == -1)
            val conv = 429496729
            // Names look like "#<number>_...". For example, "#3_image.png" gives "3" and a
            // layerIndex of 3. With pageIndex -1 the same name gives 3 + 429496729 = 429496732.
            if (name.startsWith(prefix)) {
                val startIndex = name.indexOf(prefix)
                val endIndex = name.indexOf(suffix)
                // startIndex is always 0 here because of startsWith. If the name has no "_",
                // layerIndex is left unchanged.
                if (startIndex > -1 && endIndex > -1) {
                    layerIndex = try {
                        val layerIndexString = name.substring(startIndex + 1, endIndex)
                        val layerIndex = Integer.parseInt(layerIndexString)
                        layerIndex + if (pageIndex != -1) 0 else conv
                    } catch (e1: NumberFormatException) {
                        Logger2.error(e1, "Can't parse layerIndex index:")
                        0
                    }
                }
            } else if (maskName.isNotEmpty()) {
                val formatIndex = maskName.indexOf(".")
                val startIndex = maskName.indexOf("mask")
                if (formatIndex > -1 && startIndex > -1) {
                    layerIndex = try {
                        val layerIndexString = maskName.substring(startIndex + 4, formatIndex)
                        val layerIndex = Integer.parseInt(layerIndexString)
                        layerIndex + if (pageIndex != -1) 0 else conv
                    } catch (e1: NumberFormatException) {
                        Logger2.error(e1, "Can't parse layerIndex index")
                        0
                    }
                }
            }
        }
        // A stored typeName wins over anything guessed from the name. A string not listed below
        // leaves type as it was.
        if (typeName.isNotEmpty()) {
            when (typeName) {
                "ELEMENT" -> type = FileType.ELEMENT
                "MASKED_PHOTO" -> type = FileType.MASKED_PHOTO
                "FREE_PHOTO" -> type = FileType.FREE_PHOTO
                "FILL" -> type = if (name.endsWith(MP4_EXT)) FileType.MASKED_VIDEO else FileType.FILL
                "GIF" -> type = FileType.GIF
                "PHOTO" -> {
                    type = if (layerIndex == 1 || maskName.isNotEmpty())
                        FileType.MASKED_PHOTO
                    else
                        FileType.FREE_PHOTO
                }
                "MASKED_VIDEO" -> type = FileType.MASKED_VIDEO
            }
        } else {
            // The checks run in order, so the first match wins. For example, "bg_fill.mp4" becomes
            // FILL rather than MASKED_VIDEO, and "#2_element.gif" becomes ELEMENT rather than GIF.
            type = when {
                name.contains("fill") -> FileType.FILL
                name.contains("element") || name.endsWith(".svg") -> FileType.ELEMENT
                name.endsWith(GIF_EXT) -> FileType.GIF
                name.endsWith(MP4_EXT) -> FileType.MASKED_VIDEO
                maskName.isNotEmpty() || layerIndex == 1 -> FileType.MASKED_PHOTO
                else -> FileType.FREE_PHOTO
            }
        }
    }

    // The type enum is not written, only typeName. Readers rely on parseFileType to recover it, so
    // typeName must be kept current.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(maskName)
        dest.writeString(path)
        dest.writeString(uri)
        dest.writeFloat(x1)
        dest.writeFloat(y1)
        dest.writeFloat(x2)
        dest.writeFloat(y2)
        dest.writeFloat(scaleX)
        dest.writeFloat(scaleY)
        dest.writeFloat(angle)
        dest.writeInt(stickerId)
        dest.writeInt(layerIndex)
        dest.writeString(typeName)
        dest.writeString(color)
        dest.writeInt(alpha)
        dest.writeString(borderColor)
        dest.writeInt(borderSize)
        BooleanParcelHelper.write(dest, flipH)
        BooleanParcelHelper.write(dest, flipV)
        dest.writeInt(simpleStyleId)
        BooleanParcelHelper.write(dest, isTouchable)
        dest.writeByte(stretch)
        dest.writeFloat(durationMultiplier)
        dest.writeParcelable(animation, flags)
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
        BooleanParcelHelper.write(dest, repeatVideo)
        dest.writeFloat(shadowX)
        dest.writeFloat(shadowY)
        dest.writeInt(shadowSize)
        dest.writeInt(shadowColor)
        dest.writeInt(shadowAlpha)
        dest.writeInt(textureId)
        dest.writeFloat(textureTranslateX)
        dest.writeFloat(textureTranslateY)
        dest.writeFloat(textureScaleX)
        dest.writeFloat(textureScaleY)
        dest.writeParcelable(photoAdjustments, flags)
        dest.writeParcelable(maskSettings, flags)
        dest.writeInt(slide)
        dest.writeInt(slidesCount)
        BooleanParcelHelper.write(dest, segmentationApplied)
        // uuid and pageIndex go last, after the constructor fields, and the Parcel constructor
        // reads them in that same place.
        dest.writeSerializable(uuid)
        dest.writeInt(pageIndex)
    }

    // copy() only carries constructor properties, which would leave a fresh random uuid, pageIndex
    // 0 and type MASKED_PHOTO. These three are copied back explicitly, and setting type also
    // rewrites typeName to match. The clone shares its uuid with the source.
    public override fun clone(): StyleFile {
        return copy().apply {
            type = this@StyleFile.type
            pageIndex = this@StyleFile.pageIndex
            uuid = this@StyleFile.uuid
        }
    }

    companion object {
        /**
         * File suffixes and the name fragment used when classifying items by file name.
         */
        const val PNG_EXT = ".png"
        const val SVG_EXT = ".svg"
        const val GIF_EXT = ".gif"
        const val MP4_EXT = ".mp4"
        const val ELEMENT = "element"

        private val ELEMENT_REGEXP = Regex("^#(\\d)+_element")
        private val PHOTO_REGEXP = Regex("^#(\\d)+_image")

        /**
         * Values for the stretch field. WIDTH_HEIGHT (3) equals the bitwise OR of WIDTH (1) and
         * HEIGHT (2).
         */
        const val ELEMENT_STRETCH_NONE: Byte = 0
        const val ELEMENT_STRETCH_WIDTH: Byte = 1
        const val ELEMENT_STRETCH_HEIGHT: Byte = 2
        const val ELEMENT_STRETCH_WIDTH_HEIGHT: Byte = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<StyleFile> {
            override fun createFromParcel(parcel: Parcel) = StyleFile(parcel)
            override fun newArray(size: Int) = arrayOfNulls<StyleFile>(size)
        }

        /**
         * A Gson adapter that writes a compact object by omitting values equal to their defaults.
         * It reads the object back with the same defaults, then rebuilds type through
         * parseFileType.
         */
        class SD : JsonDeserializer<StyleFile>, JsonSerializer<StyleFile> {
            override fun serialize(src: StyleFile, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
                JsonObject().apply {
                    // "file" is always written; deserialize falls back to an empty name when it is
                    // missing.
                    addProperty("file", src.name)
                    if (src.maskName.isNotEmpty()) addProperty("mask", src.maskName)
                    if (src.path.isNotEmpty()) addProperty("path", src.path)
                    if (src.uri.isNotEmpty()) addProperty("uri", src.uri)
                    if (src.x1 != 0f) addProperty("x1", src.x1)
                    if (src.y1 != 0f) addProperty("y1", src.y1)
                    if (src.x2 != 0f) addProperty("x2", src.x2)
                    if (src.y2 != 0f) addProperty("y2", src.y2)
                    if (src.scaleX != 1f) addProperty("scaleX", src.scaleX)
                    if (src.scaleY != 1f) addProperty("scaleY", src.scaleY)
                    if (src.angle != 0f) addProperty("angle", src.angle)
                    if (src.stickerId != -1) addProperty("stickerId", src.stickerId)
                    if (src.layerIndex != 0) addProperty("layerIndex", src.layerIndex)
                    if (src.typeName.isNotEmpty()) addProperty("typeName", src.typeName)
                    if (src.color.isNotEmpty()) addProperty("color", src.color)
                    // Only -1 is left out, so the primary constructor default of 255 is still
                    // written. deserialize restores -1 when the key is absent.
                    if (src.alpha != -1) addProperty("alpha", src.alpha)
                    // Both an empty string and "#0" count as no border color and are left out.
                    if (src.borderColor.isNotEmpty() && src.borderColor != "#0") addProperty(
                        "borderColor",
                        src.borderColor
                    )
                    if (src.borderSize != -1) addProperty("borderSize", src.borderSize)
                    if (src.flipH) addProperty("flipH", src.flipH)
                    if (src.flipV) addProperty("flipV", src.flipV)
                    if (src.simpleStyleId > 0) addProperty("simpleStyleId", src.simpleStyleId)
                    if (!src.isTouchable) addProperty("isTouchable", src.isTouchable)
                    if (src.stretch > 0) addProperty("stretch", src.stretch)
                    if (src.durationMultiplier != 1f) addProperty("durationMultiplier", src.durationMultiplier)

                    src.animation?.apply {
                        add("animation", context.serialize(src.animation))
                    }

                    if (src.videoStart != 0L) addProperty("videoStart", src.videoStart)
                    if (src.videoEnd != 0L) addProperty("videoEnd", src.videoEnd)
                    if (!src.repeatVideo) addProperty("repeatVideo", src.repeatVideo)
                    // All five shadow values are written together, and only when shadowSize is
                    // non-zero. Offsets and color set on a zero-size shadow are dropped.
                    if (src.shadowSize != 0) {
                        addProperty("shadowSize", src.shadowSize)
                        addProperty("shadowColor", src.shadowColor)
                        addProperty("shadowAlpha", src.shadowAlpha)
                        addProperty("shadowX", src.shadowX)
                        addProperty("shadowY", src.shadowY)
                    }

                    // Texture offsets and scales are written only when a texture is set, and each
                    // is still omitted at its default.
                    if (src.textureId != -1) {
                        addProperty("textureId", src.textureId)
                        if (src.textureTranslateX != 0f) addProperty("textureTranslateX", src.textureTranslateX)
                        if (src.textureTranslateY != 0f) addProperty("textureTranslateY", src.textureTranslateY)
                        if (src.textureScaleX != 1f) addProperty("textureScaleX", src.textureScaleX)
                        if (src.textureScaleY != 1f) addProperty("textureScaleY", src.textureScaleY)
                    }

                    // Adjustments are written only for the two photo types. For a null value, Gson
                    // serializes JSON null, so the key is present and reads back as null.
                    if (src.type == FileType.FREE_PHOTO || src.type == FileType.MASKED_PHOTO) {
                        add("photoAdjustments", context.serialize(src.photoAdjustments))
                    }
                    // maskSettings is always written, matching its non-null type.
                    add("maskSettings", context.serialize(src.maskSettings))

                    if (src.slide != 0) addProperty("slide", src.slide)
                    if (src.slidesCount != 0) addProperty("count_of_slides", src.slidesCount)
                    if (src.segmentationApplied) addProperty("segmentationApplied", true)

                    // uuid and pageIndex are always written, so items keep their identity and page
                    // across a round trip.
                    addProperty("uuid", src.uuid.toString())

                    addProperty("pageIndex", src.pageIndex)
                }

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StyleFile =
                json.asJsonObject.run {
                    // A missing or empty "uuid" yields a new random UUID, so such items get a
                    // different identity on each load.
                    val uuid =
                        if (has("uuid")) {
                            val uuidValue = get("uuid").asString
                            if (uuidValue.isNotEmpty())
                                UUID.fromString(get("uuid").asString)
                            else
                                UUID.randomUUID()
                        } else
                            UUID.randomUUID()

                    val adjustments =
                        if (has("photoAdjustments"))
                            context.deserialize<PhotoAdjustments>(get("photoAdjustments"), PhotoAdjustments::class.java)
                        else
                            null

                    val maskSettings =
                        if (has("maskSettings"))
                            // The result is asserted non-null, so a "maskSettings" value that
                            // deserializes to null throws here.
                            context.deserialize<MaskSettings>(get("maskSettings"), MaskSettings::class.java)!!
                        else
                            MaskSettings()

                    // Arguments up to durationMultiplier are positional in primary constructor
                    // order, and the rest are named. animation and segmentationApplied are not
                    // passed here; they are set in the apply block below.
                    StyleFile(
                        get("file")?.asString.orEmpty(),
                        get("mask")?.asString.orEmpty(),
                        get("path")?.asString.orEmpty(),
                        get("uri")?.asString.orEmpty(),
                        get("x1")?.asFloat ?: 0f, get("y1")?.asFloat ?: 0f,
                        get("x2")?.asFloat ?: 0f, get("y2")?.asFloat ?: 0f,
                        get("scaleX")?.asFloat ?: 1f, get("scaleY")?.asFloat ?: 1f,
                        get("angle")?.asFloat ?: 0f,
                        get("stickerId")?.asInt ?: -1,
                        get("layerIndex")?.asInt ?: 0,
                        get("typeName")?.asString.orEmpty(),
                        get("color")?.asString.orEmpty(),
                        get("alpha")?.asInt ?: -1,
                        get("borderColor")?.asString.orEmpty(),
                        get("borderSize")?.asInt ?: -1,
                        get("flipH")?.asBoolean ?: false,
                        get("flipV")?.asBoolean ?: false,
                        get("simpleStyleId")?.asInt ?: 0,
                        get("isTouchable")?.asBoolean ?: true,
                        get("stretch")?.asByte ?: 0,
                        get("durationMultiplier")?.asFloat ?: 1.0f,
                        videoStart = get("videoStart")?.asLong ?: 0L,
                        videoEnd = get("videoEnd")?.asLong ?: 0L,
                        repeatVideo = get("repeatVideo")?.asBoolean ?: true,
                        shadowX = get("shadowX")?.asFloat ?: 0f,
                        shadowY = get("shadowY")?.asFloat ?: 0f,
                        shadowSize = get("shadowSize")?.asInt ?: 0,
                        shadowColor = get("shadowColor")?.asInt ?: Color.BLACK,
                        shadowAlpha = get("shadowAlpha")?.asInt ?: 255,
                        textureId = get("textureId")?.asInt ?: -1,
                        textureTranslateX = get("textureTranslateX")?.asFloat ?: 0f,
                        textureTranslateY = get("textureTranslateY")?.asFloat ?: 0f,
                        textureScaleX = get("textureScaleX")?.asFloat ?: 1f,
                        textureScaleY = get("textureScaleY")?.asFloat ?: 1f,
                        photoAdjustments = adjustments,
                        maskSettings = maskSettings,
                        slide = get("slide")?.asInt ?: 0,
                        slidesCount = get("count_of_slides")?.asInt ?: 0
                    ).apply {
                        // Set here because it is not among the constructor arguments above.
                        segmentationApplied = get("segmentationApplied")?.asBoolean ?: false
                        this.uuid = uuid

                        // This must run before animation is read, because type chooses the
                        // animation class. pageIndex is assigned only afterwards, so parseFileType
                        // sees its initial 0 here, and the offset branch for pageIndex -1 does not
                        // apply during JSON loading.
                        parseFileType()

                        animation =
                            if (has("animation"))
                                // MASKED_PHOTO items get the PhotoAnimation class; every other
                                // type is read as a plain Animation.
                                when (type) {
                                    FileType.MASKED_PHOTO ->
                                        context.deserialize<PhotoAnimation>(get("animation"), PhotoAnimation::class.java)
                                    else ->
                                        context.deserialize<Animation>(get("animation"), Animation::class.java)
                                }
                            else null

                        // Items without a "pageIndex" key land on page 0.
                        pageIndex = if (has("pageIndex")) get("pageIndex").asInt else 0
                    }
                }
        }
    }
}
