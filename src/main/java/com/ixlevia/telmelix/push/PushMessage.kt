/*
 * Holds the fields of one push notification and moves them between Android components through a
 * Parcel. All fields are non-null strings except the nullable int array eventPackIds and the int
 * packId. writeToParcel and PushMessageCreator.createFromParcel must keep the same field order,
 * because a Parcel is read back by position with no keys. equals and hashCode compare eventPackIds
 * by content, so two messages built from the same payload are equal even though they hold
 * different array instances.
 */
package com.ixlevia.telmelix.push

import app.constants2.StringKeys
import android.os.Parcel
import android.os.Parcelable

/**
 * toPushAction treats an empty string, or a packId of zero or less, as a field the payload did not
 * set.
 */
class PushMessage(
    val uid: String,
    val title: String,
    val message: String,
    val picUrl: String,
    val appVersion: String,
    val pushVersion: String,
    val newPacks: String,
    val packageName: String,
    val openUrl: String,
    val presetName: String,
    val presetsSku: String,
    val instrument: String,
    val eventName: String,
    val eventDesc: String,
    val eventPackIds: IntArray?,
    val packId: Int,
    val tagId: String,
    val artCollageCategorySku: String,
    val videoEffectsCategorySku: String
) : Parcelable {
    /**
     * A hand-written comparison is needed because a plain class compares by identity, and the
     * IntArray must be compared by content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushMessage) return false

        if (uid != other.uid) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (picUrl != other.picUrl) return false
        if (appVersion != other.appVersion) return false
        if (pushVersion != other.pushVersion) return false
        if (newPacks != other.newPacks) return false
        if (packageName != other.packageName) return false
        if (openUrl != other.openUrl) return false
        if (presetName != other.presetName) return false
        if (presetsSku != other.presetsSku) return false
        if (instrument != other.instrument) return false
        if (eventName != other.eventName) return false
        if (eventDesc != other.eventDesc) return false
        // On nullable arrays, contentEquals treats two nulls as equal but null and an empty array
        // as different.
        if (!eventPackIds.contentEquals(other.eventPackIds)) return false
        if (packId != other.packId) return false

        if (tagId != other.tagId) return false

        if (artCollageCategorySku != other.artCollageCategorySku) return false
        if (videoEffectsCategorySku != other.videoEffectsCategorySku) return false

        return true
    }

    /**
     * Uses the usual multiply-by-31 hash over exactly the fields that equals compares, so equal
     * messages give equal hashes; Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + picUrl.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + pushVersion.hashCode()
        result = 31 * result + newPacks.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + openUrl.hashCode()
        result = 31 * result + presetName.hashCode()
        result = 31 * result + presetsSku.hashCode()
        result = 31 * result + instrument.hashCode()
        result = 31 * result + eventName.hashCode()
        result = 31 * result + eventDesc.hashCode()
        // A null array adds 0, which matches contentEquals treating two nulls as equal.
        result = 31 * result + (eventPackIds?.contentHashCode() ?: 0)
        result = 31 * result + packId
        result = 31 * result + tagId.hashCode()
        result = 31 * result + artCollageCategorySku.hashCode()
        result = 31 * result + videoEffectsCategorySku.hashCode()
        return result
    }

    override fun toString(): String {
        val eventPackIdsString = eventPackIds?.contentToString()
        // message and picUrl are joined by StringKeys.picUrlSeparator, and eventPackIds is printed
        // as contentToString output, such as [3, 7] or null.
        return "PushMessage(uid=$uid, title=$title, message=$message${StringKeys.picUrlSeparator}$picUrl, appVersion=$appVersion, pushVersion=$pushVersion, newPacks=$newPacks, packageName=$packageName, openUrl=$openUrl, presetName=$presetName, presetsSku=$presetsSku, instrument=$instrument, eventName=$eventName, eventDesc=$eventDesc, eventPackIds=$eventPackIdsString, packId=$packId, tagId=$tagId, artCollageCategorySku=$artCollageCategorySku, videoEffectsCategorySku=$videoEffectsCategorySku)"
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes 17 strings, one int array and one int in declaration order; reordering any write
     * without the same change in createFromParcel shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit {
        dest.writeString(uid)
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(picUrl)
        dest.writeString(appVersion)
        dest.writeString(pushVersion)
        dest.writeString(newPacks)
        dest.writeString(this.packageName)
        dest.writeString(openUrl)
        dest.writeString(presetName)
        dest.writeString(presetsSku)
        dest.writeString(instrument)
        dest.writeString(eventName)
        dest.writeString(eventDesc)
        // writeIntArray records a null array as length -1, so createIntArray reads it back as null
        // rather than as an empty array.
        dest.writeIntArray(eventPackIds)
        dest.writeInt(packId)
        dest.writeString(tagId)
        dest.writeString(artCollageCategorySku)
        dest.writeString(videoEffectsCategorySku)
    }

    class PushMessageCreator : Parcelable.Creator<PushMessage> {
        /**
         * Reads the values back in exactly the write order; each !! would throw if a string slot
         * held null, which writeToParcel never writes because every string field is non-null.
         */
        override fun createFromParcel(parcel: Parcel) = PushMessage(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString()!!, parcel.readString()!!, parcel.createIntArray(), parcel.readInt(),
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
        )
        /**
         * Gives a sized array of nulls, which the Parcel framework uses when it reads arrays of
         * messages.
         */
        override fun newArray(size: Int) = arrayOfNulls<PushMessage>(size)
    }

    companion object {
        @JvmField @Suppress("DEPRECATION")
        val CREATOR: Parcelable.Creator<PushMessage> = PushMessageCreator()
    }
}
