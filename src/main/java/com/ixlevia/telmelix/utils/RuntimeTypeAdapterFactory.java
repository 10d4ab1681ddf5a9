package com.ixlevia.telmelix.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a class hierarchy of config items: each JSON object names its subtype in the
 * field typeFieldName ("type": "presets"), registered with {@link #registerSubtype}.
 *
 * @param <T> the base type
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private final String typeFieldName;
    /** The type field stays in the object, so the subtype can read it as one of its fields. */
    private final boolean maintainType;
    /** Objects of a subtype that is not registered (from a newer config) are read as null. */
    private final boolean skipUnknownSubtypes;
    private final Map<String, Class<? extends T>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName, boolean maintainType, boolean skipUnknownSubtypes) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
        this.maintainType = maintainType;
        this.skipUnknownSubtypes = skipUnknownSubtypes;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName, boolean maintainType, boolean skipUnknownSubtypes) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, maintainType, skipUnknownSubtypes);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype, String label) {
        if (labelToSubtype.containsKey(label) || subtypeToLabel.containsKey(subtype)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, subtype);
        subtypeToLabel.put(subtype, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        if (type.getRawType() != baseType) {
            return null;
        }
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<? extends T>> entry : labelToSubtype.entrySet()) {
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = Streams.parse(in);
                if (element.isJsonNull()) return null;
                JsonObject object = element.getAsJsonObject();
                JsonElement label = maintainType ? object.get(typeFieldName) : object.remove(typeFieldName);
                if (label == null || !label.isJsonPrimitive()) {
                    if (skipUnknownSubtypes) return null;
                    throw new JsonParseException(baseType + " without a field named " + typeFieldName);
                }
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label.getAsString());
                if (delegate == null) {
                    if (skipUnknownSubtypes) return null;
                    throw new JsonParseException(baseType + " subtype named " + label.getAsString() + " is not registered");
                }
                return delegate.fromJsonTree(object);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                Class<?> subtype = value.getClass();
                String label = subtypeToLabel.get(subtype);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(subtype);
                if (delegate == null) {
                    throw new JsonParseException(subtype.getName() + " is not registered");
                }
                JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                if (!object.has(typeFieldName)) {
                    JsonObject labelled = new JsonObject();
                    labelled.add(typeFieldName, new JsonPrimitive(label));
                    for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                        labelled.add(e.getKey(), e.getValue());
                    }
                    object = labelled;
                }
                Streams.write(object, out);
            }
        }.nullSafe();
    }
}
