/*
 * Gson fills this from generation response metadata, mapping snake_case JSON keys to properties
 * through the aliased SerializedName annotation; performance and modified prompts may be absent.
 */
package com.ixlevia.text2image.data.remote.model

import com.google.gson.annotations.SerializedName as KeyAlias

data class GenerationMetadata(
    @KeyAlias("service") val service: String,
    @KeyAlias("execution_time") val executionTime: Long,
    @KeyAlias("performance") val performance: Float?,
    @KeyAlias("modified_prompt") val modifiedPrompt: String?,
    @KeyAlias("modified_negative_prompt") val modifiedNegativePrompt: String?
)
