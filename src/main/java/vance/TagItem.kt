package vance

import com.google.gson.annotations.SerializedName as KeyAlias

/**
 * The answer of the upload call; data holds the uploaded image and its uid.
 */
class TagItem(
    @field:KeyAlias("data")
    val data: ImageUploadData
)
