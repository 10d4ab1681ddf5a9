package com.ixlevia.telmelix.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Adapter that helps to serialize and deserialize interface objects to JSON.
 *
 * @param <T> the common interface
 */
public class GsonInterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    
    /**
     * Deserializes the object using the class name stored in the JSON.
     * 
     * @param jsonElement the jsonElement
     * @param type the type
     * @param context the context
     * @return the deserialized object
     * @throws JsonParseException if class is not found
     */
    @Override
    public T deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext context) throws JsonParseException {
        
        // Expects the wrapper that serialize writes, {"className": ..., "data": ...}. A
        // non-primitive "className" fails the cast with ClassCastException.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        Class concreteClass = loadClass(((JsonPrimitive) jsonObject.get("className")).getAsString());
        // Deserializing as the concrete class instead of the interface means this adapter is not
        // entered again, unless it is also registered for that concrete class.
        return context.deserialize(jsonObject.get("data"), concreteClass);
    }

    /**
     * Serializes the object together with the name of its class.
     * 
     * @param jsonElement the jsonElement
     * @param type the type
     * @param context the context
     * @return the serialized element
     */
    @Override
    public JsonElement serialize(T jsonElement, Type type,
            JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // Stores the runtime binary class name that Class.forName accepts, so renaming or moving a
        // class makes previously saved JSON unreadable.
        jsonObject.addProperty("className", jsonElement.getClass().getName());
        jsonObject.add("data", context.serialize(jsonElement));
        return jsonObject;
    }

    private Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new JsonParseException(e.getMessage());
        }
    }
    
}
