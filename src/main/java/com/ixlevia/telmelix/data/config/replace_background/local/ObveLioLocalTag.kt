/*
 * The kinds of tag as a sealed type that is both Serializable and Parcelable: a configured tag
 * with an optional description, a tag holding only a user-given name, and one recent-tag object
 * with an empty name. Each kind writes its fields to a Parcel, and its CREATOR reads them back in
 * the same order, so writeToParcel and createFromParcel must change together.
 */
package com.ixlevia.telmelix.data.config.replace_background.local

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

sealed class ObveLioLocalTag(
    open val name: String
) : Serializable, Parcelable {

    class ConfigTag(override val name: String, val desc: String? = null) :
        ObveLioLocalTag(name) {

        /**
         * A companion named CREATOR is exposed to Java as a static CREATOR field, which the
         * Parcelable machinery looks up.
         */
        companion object CREATOR : Parcelable.Creator<ConfigTag> {
            override fun createFromParcel(parcel: Parcel): ConfigTag {
                // Reads name, then desc, matching the write order; a null name throws here because
                // of !!.
                return ConfigTag(parcel.readString()!!, parcel.readString())
            }

            override fun newArray(size: Int): Array<ConfigTag?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(desc)
        }
    }

    class UserTag(override val name: String) : ObveLioLocalTag(name) {

        companion object CREATOR : Parcelable.Creator<UserTag> {
            override fun createFromParcel(parcel: Parcel): UserTag {
                return UserTag(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<UserTag?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }
    }

    /**
     * The empty name marks this tag apart from named ones.
     */
    object RecentTag : ObveLioLocalTag("") {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentTag> = object : Parcelable.Creator<RecentTag> {
            override fun createFromParcel(parcel: Parcel): RecentTag {
                // Consumes the int written by writeToParcel so the parcel position stays aligned,
                // then returns the single shared instance.
                parcel.readInt()
                return RecentTag
            }

            override fun newArray(size: Int): Array<RecentTag?> {
                return arrayOfNulls(size)
            }
        }

        // Keeps the singleton instance after deserialization
        private fun readResolve(): Any = RecentTag

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }
}
