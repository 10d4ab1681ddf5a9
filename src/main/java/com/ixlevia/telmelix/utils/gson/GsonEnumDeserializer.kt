package com.ixlevia.telmelix.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a constant of [enumClass] from a JSON string: the constant whose name equals it ignoring
 * case ("young_adults" gives YOUNG_ADULTS). A value no constant has, or a non-string, gives null.
 */
class GsonEnumDeserializer<T : Enum<T>>(private val enumClass: Class<T>) : JsonDeserializer<T?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T? {
        if (json == null || !json.isJsonPrimitive) return null
        val text = json.asString
        return enumClass.enumConstants?.firstOrNull { it.name.equals(text, ignoreCase = true) }
    }
}
