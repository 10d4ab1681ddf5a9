/*
 * Maps an enum to and from a JSON object whose single named property holds the constant's name,
 * such as {"kind":"RED"}. write emits exactly the shape that read expects, so a round trip returns
 * the same constant.
 */
package com.ixlevia.telmelix.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.EnumSet;

/**
 * A {@link TypeAdapter} for generic {@link Enum}.
 *
 */
public class GenericEnumAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    private Class<T> enumClass;
    private T defaultValue;
    private String propertyName;

    public GenericEnumAdapter(Class<T> clazz, String propertyName, T defaultValue) {
        this.enumClass = clazz;
        this.propertyName = propertyName;
        this.defaultValue = defaultValue;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // Starting from the default means a missing property or an unknown name yields
        // defaultValue, while JSON null itself yields null.
        T result = defaultValue;

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (propertyName.equals(name)) {
                    name = in.nextString();
                    // Matches the exact, case-sensitive name; if the property repeats, the last
                    // match wins.
                    for (T e : EnumSet.allOf(enumClass)) {
                        if (name.equals(e.name())) {
                            result = e;
                            break;
                        }
                    }
                } else {
                    // Other properties are skipped so the reader stays positioned correctly for
                    // endObject.
                    in.skipValue();
                }
            }
            in.endObject();
        }

        return result;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject().name(propertyName).value(value.name()).endObject();
    }
}
