package com.ixlevia.telmelix.utils.config

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a feature switch of the remote config: either a bare switch ("1"/"0", true/false) or an
 * object with "enabled", "key", "credits", "provider" and "rewarded", each optional.
 */
class FeatureStateDeserializer : JsonDeserializer<FeatureState> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FeatureState {
        if (json.isJsonPrimitive) {
            return FeatureState(isEnabled = isOn(json))
        }
        if (!json.isJsonObject) {
            return FeatureState.DEFAULT
        }
        val obj = json.asJsonObject
        return FeatureState(
            isEnabled = obj.get("enabled")?.let { isOn(it) } ?: false,
            key = obj.get("key")?.takeIf { it.isJsonPrimitive }?.asString ?: "",
            credits = obj.get("credits")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1,
            provider = obj.get("provider")?.takeIf { it.isJsonPrimitive }?.asString ?: "",
            rewarded = obj.get("rewarded")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        )
    }

    private fun isOn(value: JsonElement): Boolean {
        val primitive = value.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return false
        return if (primitive.isBoolean) primitive.asBoolean else primitive.asString == "1"
    }
}
