package com.ixlevia.telmelix.utils.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * A remote config document (JSON object) with typed reads of its members. The loaders replace
 * its content with [setFrom] when a newer document arrives.
 */
open class RemoteConfig(protected val gson: Gson, json: JsonObject) {
    var source: JsonObject = json
        private set

    fun setFrom(json: JsonObject) {
        source = json
        onParsed()
    }

    /** Takes the members of a newer document over the ones held, keeping those it lacks. */
    fun merge(other: RemoteConfig) {
        val merged = source.deepCopy()
        for ((key, value) in other.source.entrySet()) {
            merged.add(key, value)
        }
        setFrom(merged)
    }

    /** Runs after new content is set. */
    protected open fun onParsed() {}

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

    /** The member [key] read as [type], or [def] when it is missing or has another shape. */
    fun <T> getObjectOfTypeOrDefault(key: String, type: Type, def: T): T =
        parseValue(key, TypeToken.get(type) as TypeToken<T>) ?: def

    fun <T> getObjectOrDefault(key: String, type: Class<T>, def: T?): T? =
        parseValue(key, TypeToken.get(type)) ?: def

    fun getString(key: String, def: String): String = parseValue(key, TypeToken.get(String::class.java)) ?: def

    fun getIntOrDefault(key: String, def: Int): Int = parseValue(key, TypeToken.get(Int::class.java)) ?: def

    fun getInt(key: String): Int = getIntOrDefault(key, 0)

    fun getLong(key: String, def: Long): Long = parseValue(key, TypeToken.get(Long::class.java)) ?: def

    fun getIntList(key: String): List<Int> = getList(key)?.filterNotNull() ?: emptyList()

    fun getStringList(key: String): List<String> =
        parseValue(key, object : TypeToken<List<String>>() {}) ?: emptyList()
}
