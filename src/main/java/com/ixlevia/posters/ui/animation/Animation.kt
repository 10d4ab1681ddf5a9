/*
 * Holds the settings and runtime state of one layer's animation. It has a single effect type with
 * its duration, list order and delay before the next animation, plus an optional multi animation
 * made of an enter type and an exit type with their own durations. Durations and the delay left at
 * 0 fall back, when read, to defaults from the effect or from the app preferences. The object
 * travels through Parcel, where writeToParcel pairs with the Parcel constructor and readParcel,
 * and through Gson via the nested SD adapter; both store enum types by ordinal. Step and progress
 * are parceled but left out of JSON and equality, and progress decides which multi part is
 * current.
 */
package com.ixlevia.posters.ui.animation

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.ParcelableUtils
import java.io.Serializable
import java.lang.reflect.Type

/**
 * Parcelable through CREATOR and also java Serializable; open so subclasses can extend the parcel
 * reading through readParcel.
 */
open class Animation : KParcelable, Serializable {
    /**
     * The type of the animation
     */
    var type = AnimationType.NONE

    /**
     * The name of the animation
     */
    fun getDisplayName(context: Context) = type.getDisplayName(context)

    /**
     * The animation effect
     */
    val effect
        get() = type.effect

    /**
     * Duration of the animation, taken from the effect when not set
     */
    var duration = 0
        get() {
            // Zero means unset: the first read replaces it with the effect's default duration and
            // caches it, so a later change of type leaves the value as it is until duration is set
            // back to 0.
            if (field == 0) {
                field = effect.getDuration()
            }
            return field
        }

    /**
     * Position of the animation in the animations list
     */
    var order = -1

    /**
     * Time between this and the next animation, taken from the preferences when not set
     */
    var nextAnimationDelay = 0
        get() {
            if (field == 0) {
                // The preference value is doubled, e.g. 250 becomes 500; if the preference is 0
                // the field stays 0 and the preference is read again on every access.
                field = AppCore.getPreferences().getInt("BETWEEN_LAYERS_DURATION") * 2
            }

            return field
        }

    /**
     * Current animation step
     */
    var step = 0

    /**
     * Animation progress (range [0..1])
     */
    var progress = 1f
        set(value) {
            // Every assignment, even of an equal value, moves the old value into previousProgress,
            // so the pair describes the last change.
            previousProgress = field
            field = value
        }

    /**
     * The previous animation progress
     */
    var previousProgress = 1f

    // Multi animation

    /**
     * Animation enter type
     */
    var startAnimationType = AnimationType.NONE

    /**
     * Animation exit type
     */
    var endAnimationType = AnimationType.NONE

    /**
     * Animation enter duration
     */
    var startDuration = 0
        get() = if (field == 0) startAnimationType.effect.getDuration() else field

    /**
     * Animation exit duration
     */
    var endDuration = 0
        get() = if (field == 0) endAnimationType.effect.getDuration() else field

    /**
     * Current type animation part
     */
    val currentMultiAnimationPart: AnimationType
        get() = if (progress <= .5f) startAnimationType else endAnimationType

    /**
     * All other constructors end here; the assignments go through the property setters, so passing
     * 0 for duration or nextAnimationDelay leaves them to be defaulted on first read.
     */
    constructor(type: AnimationType = AnimationType.NONE, duration: Int = 0, order: Int = -1, nextAnimationDelay: Int = 0) {
        this.type = type
        this.duration = duration
        this.order = order
        this.nextAnimationDelay = nextAnimationDelay
    }

    /**
     * Copies through the getters, so the copy stores resolved values: a source with duration 0
     * whose effect lasts 400 gives a copy holding 400, and the source caches 400 as well. Step and
     * progress are not copied.
     */
    constructor(animation: Animation) : this(animation.type, animation.duration, animation.order, animation.nextAnimationDelay) {
        startAnimationType = animation.startAnimationType
        endAnimationType = animation.endAnimationType
        startDuration = animation.startDuration
        endDuration = animation.endDuration
    }

    /**
     * Multi animation only: type stays NONE and both part durations come from the part types'
     * effects until set.
     */
    constructor(startType: AnimationType, endType: AnimationType) : this() {
        this.startAnimationType = startType
        this.endAnimationType = endType
    }

    constructor() : this(AnimationType.NONE, 0, -1, 0)

    /**
     * Reads the first four ints in exactly the order writeToParcel writes them, then readParcel
     * consumes the rest; an ordinal outside AnimationType throws ArrayIndexOutOfBoundsException.
     */
    constructor(src: Parcel) : this(AnimationType.values()[src.readInt()], src.readInt(), src.readInt(), src.readInt()) {
        // readParcel is open, so a subclass override runs from this constructor.
        readParcel(src)
    }

    override fun describeContents() = ParcelableUtils.describeContents(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Types are stored by ordinal, so reordering or inserting AnimationType entries changes
        // the meaning of parcels and JSON already written.
        dest.writeInt(type.ordinal)
        // Writes getter values, so unset durations and the unset delay are stored as their
        // resolved defaults.
        dest.writeInt(duration)
        dest.writeInt(order)
        dest.writeInt(nextAnimationDelay)
        dest.writeInt(step)
        dest.writeFloat(progress)

        dest.writeInt(startAnimationType.ordinal)
        dest.writeInt(endAnimationType.ordinal)

        dest.writeInt(startDuration)
        dest.writeInt(endDuration)
    }

    /**
     * Read parcel
     * @param src parcel to read from
     */
    protected open fun readParcel(src: Parcel) {
        // Must mirror writeToParcel after its first four ints: step, progress, the two part
        // ordinals, then the two part durations. Setting progress here moves the default 1f into
        // previousProgress.
        step = src.readInt()
        progress = src.readFloat()

        startAnimationType = AnimationType.values()[src.readInt()]
        endAnimationType = AnimationType.values()[src.readInt()]

        startDuration = src.readInt()
        endDuration = src.readInt()
    }

    fun getMultiAnimationDuration(part: AnimationPart): Int {
        // Unlike duration, startDuration and endDuration never cache their default: while the
        // stored value is 0, each read returns the current part type's effect duration. Any part
        // other than START means END.
        return if (part == AnimationPart.START) startDuration else endDuration
    }

    /**
     * The parameter named startDuration is the value for whichever part is passed.
     */
    fun setMultiAnimationDuration(part: AnimationPart, startDuration: Int) {
        if (part == AnimationPart.START) {
            this.startDuration = startDuration
        } else {
            endDuration = startDuration
        }
    }

    /**
     * Get multi animation full duration
     * @return multi animation full duration
     */
    val multiAnimationFullDuration: Int
        get() = startDuration + endDuration

    fun getMultiAnimationPart(part: AnimationPart): AnimationType {
        return if (part == AnimationPart.START) startAnimationType else endAnimationType
    }

    /**
     * Resetting the duration to 0 makes the part fall back to the new type's effect duration
     * instead of keeping the old type's length.
     */
    fun setMultiAnimationPart(type: AnimationType, part: AnimationPart) {
        if (part == AnimationPart.START) {
            startAnimationType = type
            startDuration = 0
        } else {
            endAnimationType = type
            endDuration = 0
        }
    }

    /**
     * Checks if animation exists
     * @return true if animation exists
     */
    val isAnimationExist: Boolean
        get() = type != AnimationType.NONE || isSupportMultiAnimation

    /**
     * Checks if a multi animation part is set
     * @return true if the enter or exit type is set
     */
    val isSupportMultiAnimation: Boolean
        get() = startAnimationType != AnimationType.NONE || endAnimationType != AnimationType.NONE

    /**
     * Animation parts
     */
    enum class AnimationPart {
        START,
        END
    }

    /**
     * Compares through the getters, so reading duration and nextAnimationDelay here caches their
     * defaults on both objects, and an explicit 400 equals an unset duration whose effect lasts
     * 400. The javaClass check keeps a subclass instance from equaling a plain Animation.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val animation = other as Animation
        if (type != animation.type) return false
        if (duration != animation.duration) return false
        if (order != animation.order) return false
        if (nextAnimationDelay != animation.nextAnimationDelay) return false
        if (startAnimationType != animation.startAnimationType) return false
        if (endAnimationType != animation.endAnimationType) return false
        return if (startDuration != animation.startDuration) false else endDuration == animation.endDuration
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals; enum hashCode is identity based, so the result can
        // differ between processes.
        var result = type.hashCode()
        result = 31 * result + duration
        result = 31 * result + order
        result = 31 * result + nextAnimationDelay
        result = 31 * result + startAnimationType.hashCode()
        result = 31 * result + endAnimationType.hashCode()
        result = 31 * result + startDuration
        result = 31 * result + endDuration
        return result
    }

    companion object {
        /**
         * Creator
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Animation> = object : Parcelable.Creator<Animation> {
            // Delegates to the Parcel constructor, which reads fields in writeToParcel's order.
            override fun createFromParcel(source: Parcel) = Animation(source)

            override fun newArray(size: Int): Array<Animation?> = arrayOfNulls(size)
        }

        /**
         * A custom json adapter for serialization / deserialization
         */
        class SD : JsonSerializer<Animation>, JsonDeserializer<Animation> {
            /**
             * Writes enum ordinals and getter values, so durations and delay are saved resolved;
             * step, progress and previousProgress are not saved.
             */
            override fun serialize(src: Animation, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val jsonObj = JsonObject()
                jsonObj.addProperty("type", src.type.ordinal)
                jsonObj.addProperty("duration", src.duration)
                jsonObj.addProperty("order", src.order)
                jsonObj.addProperty("nextAnimationDelay", src.nextAnimationDelay)

                // multi animation part
                jsonObj.addProperty("startAnimationType", src.startAnimationType.ordinal)
                jsonObj.addProperty("endAnimationType", src.endAnimationType.ordinal)

                // multi animation duration
                jsonObj.addProperty("startDuration", src.startDuration)
                jsonObj.addProperty("endDuration", src.endDuration)

                return jsonObj
            }

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Animation {
                // Throws if the element is not a JSON object.
                val jsonObj = json.asJsonObject

                // Missing keys fall back to ordinal 0 (NONE), duration 0, order -1 and delay 0,
                // the same defaults the constructors use; an ordinal out of range throws
                // ArrayIndexOutOfBoundsException.
                val animation = Animation(AnimationType.values()[jsonObj.get("type")?.asInt ?: 0], jsonObj.get("duration")?.asInt ?: 0, jsonObj.get("order")?.asInt ?: -1, jsonObj.get("nextAnimationDelay")?.asInt ?: 0)

                // multi animation part enter
                animation.startAnimationType = AnimationType.values()[jsonObj.get("startAnimationType")?.asInt ?: 0]

                // multi animation part exit
                animation.endAnimationType = AnimationType.values()[jsonObj.get("endAnimationType")?.asInt ?: 0]

                // multi animation enter duration
                animation.startDuration = jsonObj.get("startDuration")?.asInt ?: 0

                // multi animation exit duration
                animation.endDuration = jsonObj.get("endDuration")?.asInt ?: 0

                return animation
            }

        }
    }
}
