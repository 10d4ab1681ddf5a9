package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/**
 * A remote config document (JSON object) with typed reads of its members. The loaders replace
 * its content with [setFrom] when a newer document arrives.
 */
open class RemoteConfig(protected val gson: Gson, json: JsonObject) {
    var source: JsonObject = json
        private set

    fun setFrom(json: JsonObject) {
        source = json
    }

    fun isEmpty(): Boolean = source.size() == 0

    /** A document is usable when it holds at least one member that is not null. */
    open fun isValid(): Boolean = source.entrySet().any { !it.value.isJsonNull }

    /** The member [key] read as [type], or null when it is missing or has another shape. */
    fun <T> parseValue(key: String, type: TypeToken<T>): T? {
        val element = source.get(key) ?: return null
        if (element.isJsonNull) return null
        return try {
            gson.fromJson<T>(element, type.type)
        } catch (e: JsonParseException) {
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    fun <T> readValue(key: String, type: TypeToken<T>): T? = parseValue(key, type)

    fun <T> parse(key: String, type: TypeToken<T>): T? = parseValue(key, type)

    fun <T> getTypedValue(key: String, type: TypeToken<T>): T? = parseValue(key, type)

    /** The numbers of the array [key]; an empty key reads the first array of the document. */
    fun getList(key: String): List<Int?>? {
        val array = if (key.isEmpty()) {
            source.entrySet().firstOrNull { it.value.isJsonArray }?.value?.asJsonArray
        } else {
            source.get(key)?.takeIf { it.isJsonArray }?.asJsonArray
        } ?: return null
        return array.map { if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt else null }
    }
}
