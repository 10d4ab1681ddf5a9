/*
 * Gson-mapped record of an uploaded image's uid, name, thumbnail, dimensions and file size, with
 * value equality over all six fields.
 */
package vance

import com.google.gson.annotations.SerializedName as KeyAlias

class ImageUploadData {
    /**
     * Gson writes the fields by reflection under the aliased keys; code outside the class can read
     * uid but cannot set it.
     */
    @field:KeyAlias("uid")
    lateinit var uid: String
        private set

    @field:KeyAlias("name")
    private lateinit var name: String

    @field:KeyAlias("thumbnail")
    private lateinit var thumbnail: String

    /**
     * The Int fields start at 0, so a key missing from the JSON leaves 0, while a missing string
     * key leaves a lateinit field unset.
     */
    @field:KeyAlias("width")
    private var width: Int = 0

    @field:KeyAlias("height")
    private var height: Int = 0

    @field:KeyAlias("filesize")
    private var fileSize: Int = 0

    /**
     * Reading an unset lateinit string throws, so equals, hashCode and toString fail on a record
     * that lacks uid, name or thumbnail.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageUploadData) return false
        if (uid != other.uid) return false
        if (name != other.name) return false
        if (thumbnail != other.thumbnail) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (fileSize != other.fileSize) return false

        return true
    }

    /**
     * Folds the fields in the same order that equals compares them, multiplying by 31 at each
     * step, so equal records always hash alike.
     */
    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + thumbnail.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + fileSize
        return result
    }

    override fun toString(): String =
        "ImageUploadData(uid=$uid, name=$name, thumbnail=$thumbnail, width=$width, height=$height, filesize=$fileSize)"
}
