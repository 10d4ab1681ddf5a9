/*
 * Turns a VanceJobData into a Gson JSON object with the keys job, name and config, each value
 * serialized through the supplied context.
 */
package com.ixlevia.lib.briviren.utils

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import vance.VanceJobData
import java.lang.reflect.Type

class VanceJobDataJsonSerializer : JsonSerializer<VanceJobData> {
    override fun serialize(src: VanceJobData, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.add("job", context.serialize(src.job))
        // The jobName property is written under the key name, so the JSON key differs from the
        // property name.
        jsonObject.add("name", context.serialize(src.jobName))
        jsonObject.add("config", context.serialize(src.config))

        return jsonObject
    }
}
