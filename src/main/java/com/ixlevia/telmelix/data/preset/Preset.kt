/*
 * Holds a preset: its name, operations, package ids and preview URL, so it can be passed between
 * components as a Parcelable or a Java Serializable. writeToParcel and CREATOR.createFromParcel
 * must use the same field order: the name, then the operation count followed by each serialized
 * operation, then the package id count followed by each id, then previewUrl. equals and hashCode
 * both cover all four fields.
 */
package com.ixlevia.telmelix.data.preset

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.Operation
import java.io.Serializable

class Preset(
    var name: String,
    var operations: List<Operation>,
    var packageIds: List<Int>,
    var previewUrl: String
) : Parcelable, Serializable {

    /**
     * Returns true if at least one operation reports the given type, and false for an empty list.
     */
    fun containsOperation(type: Int): Boolean {
        return operations.any { it.type() == type }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)

        // The count goes first so the reader knows how many serialized operations follow.
        // writeSerializable compiles only because Operation is Serializable.
        dest.writeInt(operations.size)
        operations.forEach { operation ->
            dest.writeSerializable(operation)
        }

        dest.writeInt(packageIds.size)
        packageIds.forEach {
            dest.writeInt(it)
        }

        dest.writeString(previewUrl)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This compares exact runtime classes, so an instance of a subclass is never equal to a
        // Preset.
        if (other?.javaClass != javaClass) return false

        other as Preset

        if (name != other.name) return false
        if (operations != other.operations) return false
        if (packageIds != other.packageIds) return false
        if (previewUrl != other.previewUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier combination over the same four fields as equals, which
        // keeps the two consistent.
        var result = name.hashCode()
        result = 31 * result + operations.hashCode()
        result = 31 * result + packageIds.hashCode()
        result = 31 * result + previewUrl.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<Preset> {
                override fun createFromParcel(parcel: Parcel): Preset {
                    // The non-null assertion throws if the parcel holds a null string here;
                    // writeToParcel only writes the non-null name in this slot.
                    val name = parcel.readString()!!

                    val operationsCount = parcel.readInt()
                    val operations =
                        mutableListOf<Operation>()
                            .apply {
                                repeat(operationsCount) {
                                    add(parcel.readSerializable() as Operation)
                                }
                            }

                    val packageIdsCount = parcel.readInt()
                    val packageIds =
                        mutableListOf<Int>()
                            .apply {
                                repeat(packageIdsCount) {
                                    add(parcel.readInt())
                                }
                            }

                    val previewUrl = parcel.readString()!!

                    return Preset(name, operations, packageIds, previewUrl)
                }

                override fun newArray(size: Int): Array<Preset?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
