package com.ixlevia.telmelix.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A text editor template; holds how a template colours the text (a text cookie keeps the type, and
 * sessions store it by name).
 */
public class TextEditorMagicTemplate {
    public enum MultiColorType {
        NONE
    }

    /**
     * Writes an enum constant as its name and reads it back by name; an unknown name reads as null.
     */
    public static class MultiColorTypeAdapter<T extends Enum<T>> implements JsonSerializer<T>, JsonDeserializer<T> {
        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.name());
        }

        @Override
        @SuppressWarnings("unchecked")
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            String name = json.getAsString();
            for (T constant : ((Class<T>) typeOfT).getEnumConstants()) {
                if (constant.name().equals(name)) {
                    return constant;
                }
            }
            return null;
        }
    }
}
