package com.ixlevia.telmelix.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;

import java.lang.reflect.Type;

/**
 * A brush history holds ColorSplashPath entries and its subclasses (SegmentationTask,
 * ManualCorrectionPath), so each entry is written with its class name beside its fields and read
 * back as that class. An entry written without a class name is a plain ColorSplashPath.
 */
public class ColorSplashPathDeSerializer implements JsonSerializer<ColorSplashPath>, JsonDeserializer<ColorSplashPath> {

    private final Gson gson = new Gson();

    @Override
    public JsonElement serialize(ColorSplashPath src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("class", src.getClass().getName());
        jsonObject.add("attrs", gson.toJsonTree(src));
        return jsonObject;
    }

    @Override
    public ColorSplashPath deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement className = jsonObject.get("class");
        if (className == null) {
            return gson.fromJson(jsonObject, ColorSplashPath.class);
        }
        try {
            Class<? extends ColorSplashPath> clazz = Class.forName(className.getAsString()).asSubclass(ColorSplashPath.class);
            return gson.fromJson(jsonObject.get("attrs"), clazz);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new JsonParseException(e);
        }
    }
}
