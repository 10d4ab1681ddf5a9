/*
 * Holds a text list layer's column cookies, rotation angle, pivot, case and list type, three
 * drawing flags, a UUID and an optional animation. Values come from constructor arguments or a
 * Parcel, and only code inside the class can change them. cloneObject builds a new instance with
 * cloned columns. writeToParcel and the Parcel constructor round-trip every field in one fixed
 * order. Equality and hashing cover all eleven fields.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.posters.ui.animation.Animation
import timeline.AnimatedCookie
import java.util.UUID

class TextListCookie(
    columnCookies: List<TextListColumnCookie>,
    angle: Float,
    pivotX: Double,
    pivotY: Double,
    caseState: Int,
    listType: Int,
    drawUnderline: Boolean,
    drawBorder: Boolean,
    drawDots: Boolean,
    uuid: UUID,
    override var animation: Animation? = null
) : AnimatedCookie, Parcelable, CloneableCookie {

    /**
     * The constructor parameters are plain arguments that the init block copies into these
     * private-set properties; these initializers run first because they are declared above init,
     * and init then overwrites them.
     */
    var columnCookies: List<TextListColumnCookie> = emptyList()
        private set

    var angle: Float = 0.0f
        private set

    var caseState: Int = 0
        private set

    var listType: Int = 0
        private set

    var drawUnderline: Boolean = false
        private set

    var drawBorder: Boolean = false
        private set

    var drawDots: Boolean = false
        private set

    private var pivotX: Double = 0.0
    private var pivotY: Double = 0.0
    /**
     * The init block always replaces this random value with the uuid argument, so the instance
     * keeps the caller's UUID.
     */
    private var uuid: UUID = UUID.randomUUID()

    init {
        this.columnCookies = columnCookies
        this.angle = angle
        this.pivotX = pivotX
        this.pivotY = pivotY
        this.caseState = caseState
        this.listType = listType
        this.drawUnderline = drawUnderline
        this.drawBorder = drawBorder
        this.drawDots = drawDots
        this.uuid = uuid
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * misreads every later field. A null column list becomes an empty list, and each flag is true
     * only for byte 1.
     */
    constructor(parcel: Parcel) : this(
        columnCookies = parcel.createTypedArrayList(TextListColumnCookie.CREATOR) ?: emptyList(),
        angle = parcel.readFloat(),
        pivotX = parcel.readDouble(),
        pivotY = parcel.readDouble(),
        caseState = parcel.readInt(),
        listType = parcel.readInt(),
        drawUnderline = parcel.readByte() == 1.toByte(),
        drawBorder = parcel.readByte() == 1.toByte(),
        drawDots = parcel.readByte() == 1.toByte(),
        uuid = parcel.readSerializable() as UUID,
        animation = parcel.readParcelable(Animation::class.java.classLoader)
    )

    /**
     * Columns are deep-cloned through their own cloneObject, but uuid and the animation reference
     * are passed on unchanged, so the clone and the original share the same UUID and Animation
     * instance.
     */
    override fun cloneObject(): TextListCookie {
        val newColumnCookies = columnCookies.map { cookie -> cookie.cloneObject() }
        return TextListCookie(
            newColumnCookies,
            angle,
            pivotX,
            pivotY,
            caseState,
            listType,
            drawUnderline,
            drawBorder,
            drawDots,
            uuid,
            animation
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(columnCookies)
        parcel.writeFloat(angle)
        parcel.writeDouble(pivotX)
        parcel.writeDouble(pivotY)
        parcel.writeInt(caseState)
        parcel.writeInt(listType)
        // Each boolean is written as one byte, 1 for true and 0 for false, which the Parcel
        // constructor decodes by comparing with 1.
        parcel.writeByte(if (drawUnderline) 1 else 0)
        parcel.writeByte(if (drawBorder) 1 else 0)
        parcel.writeByte(if (drawDots) 1 else 0)
        parcel.writeSerializable(uuid)
        parcel.writeParcelable(animation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextListCookie) return false

        if (columnCookies != other.columnCookies) return false
        // compareTo keeps NaN equal to itself and tells 0.0 from -0.0, matching the hashCode of
        // the angle and pivots below.
        if (angle.compareTo(other.angle) != 0) return false
        if (pivotX.compareTo(other.pivotX) != 0) return false
        if (pivotY.compareTo(other.pivotY) != 0) return false
        if (caseState != other.caseState) return false
        if (listType != other.listType) return false
        if (drawUnderline != other.drawUnderline) return false
        if (drawBorder != other.drawBorder) return false
        if (drawDots != other.drawDots) return false
        if (uuid != other.uuid) return false
        if (animation != other.animation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = columnCookies.hashCode()
        result = 31 * result + angle.hashCode()
        result = 31 * result + pivotX.hashCode()
        result = 31 * result + pivotY.hashCode()
        result = 31 * result + caseState
        result = 31 * result + listType
        result = 31 * result + drawUnderline.hashCode()
        result = 31 * result + drawBorder.hashCode()
        result = 31 * result + drawDots.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + (animation?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "TextListCookie(columnCookies=$columnCookies, angle=$angle, pivotX=$pivotX, pivotY=$pivotY, caseState=$caseState, listType=$listType, drawUnderline=$drawUnderline, drawBorder=$drawBorder, drawDots=$drawDots, uuid=$uuid, animation=$animation)"
    }

    /**
     * The companion is named CREATOR so that Android's Parcelable lookup finds it as the class's
     * static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<TextListCookie> {
        override fun createFromParcel(parcel: Parcel): TextListCookie {
            return TextListCookie(parcel)
        }

        override fun newArray(size: Int): Array<TextListCookie?> {
            return arrayOfNulls(size)
        }
    }
}
