/*
 * Pairs an untyped attribute value with a BlendCookies and gives value-based equality over them.
 * Because attrs may be a primitive array, equals and hashCode check its runtime type and compare
 * int[], int[][] and float[] by content rather than by reference, while any other value uses its
 * own equals and hashCode. The nested Gson adapter writes the runtime class name of attrs next to
 * its JSON, so reading can rebuild the same concrete type before constructing the pair.
 */
package com.ixlevia.telmelix.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import logging.Logger2;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;

public class MaskCookies implements Serializable {
    private static final long serialVersionUID = 1301297117896939413L;

    /**
     * May be int[], int[][], float[], another object or null; its runtime type decides how equals
     * and hashCode treat it.
     */
    private Object attrs;
    private BlendCookies blendCookies;

    public MaskCookies(Object attrs, BlendCookies blendCookies) {
        this.attrs = attrs;
        this.blendCookies = blendCookies;
    }

    public Object getAttrs() {
        return attrs;
    }

    public BlendCookies getBlendCookies() {
        return blendCookies;
    }

    /**
     * -1 when there are no blend cookies.
     */
    public int getMaskId() {
        if (blendCookies != null) {
            return blendCookies.getMaskId();
        }

        return -1;
    }

    /**
     * Only a positive mask id counts, so 0 or a negative id means no mask.
     */
    public boolean hasMask() {
        if (blendCookies != null) {
            int maskId = blendCookies.getMaskId();
            return maskId > 0;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MaskCookies that = (MaskCookies) o;

        // Arrays only have identity equals, so each array type must match on both sides and is
        // compared by content: two separate int[]{1, 2} are equal here, while an int[] against a
        // float[] is not.
        if (attrs instanceof int[]) {
            if (!(that.attrs instanceof int[])) {
                return false;
            }
            if (!Arrays.equals((int[]) attrs, (int[]) that.attrs)) {
                return false;
            }
        } else if (attrs instanceof int[][]) {
            if (!(that.attrs instanceof int[][])) {
                return false;
            }
            if (!Arrays.deepEquals((int[][]) attrs, (int[][]) that.attrs)) {
                return false;
            }
        } else if (attrs instanceof float[]) {
            if (!(that.attrs instanceof float[])) {
                return false;
            }
            if (!Arrays.equals((float[]) attrs, (float[]) that.attrs)) {
                return false;
            }
        } else {
            // Any other value, null included, falls back to its own equals.
            if (attrs != null ? !attrs.equals(that.attrs) : that.attrs != null) {
                return false;
            }
        }

        return blendCookies != null ? blendCookies.equals(that.blendCookies) : that.blendCookies == null;
    }

    @Override
    public int hashCode() {
        int result;

        // Mirrors the branches in equals so content-equal arrays give the same hash.
        if (attrs instanceof int[]) {
            result = Arrays.hashCode((int[]) attrs);
        } else if (attrs instanceof int[][]) {
            result = Arrays.deepHashCode((int[][]) attrs);
        } else if (attrs instanceof float[]) {
            result = Arrays.hashCode((float[]) attrs);
        } else {
            result = attrs != null ? attrs.hashCode() : 0;
        }

        result = 31 * result + (blendCookies != null ? blendCookies.hashCode() : 0);
        return result;
    }

    /**
     * Read by the nested adapter to reach the private fields.
     */
    private static Object attrsOf(MaskCookies maskCookies) {
        return maskCookies.attrs;
    }

    private static BlendCookies blendCookiesOf(MaskCookies maskCookies) {
        return maskCookies.blendCookies;
    }


    public static class DeSerializer implements JsonDeserializer<MaskCookies>, JsonSerializer<MaskCookies> {
        @Override
        public MaskCookies deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Object attrs = null;

            JsonObject jsonObject = json.getAsJsonObject();
            // The class name written by serialize picks the target type for attrs; Class.forName
            // also accepts array names such as "[I" for int[]. An unknown class is logged and
            // attrs stays null, while blendCookies is still read.
            JsonElement element = jsonObject.get("class");
            if (element != null) {
                String className = element.getAsString();

                Class classObj;
                try {
                    classObj = Class.forName(className);
                    attrs = context.deserialize(jsonObject.get("attrs"), classObj);
                } catch (ClassNotFoundException e) {
                    Logger2.error(e);
                }
            }

            BlendCookies blendCookies = context.deserialize(jsonObject.get("blendCookies"), BlendCookies.class);

            return new MaskCookies(attrs, blendCookies);
        }

        @Override
        public JsonElement serialize(MaskCookies src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            // getClass().getName() yields a name Class.forName accepts back, e.g. "[[I" for
            // int[][].
            jsonObject.add("class", attrsOf(src) != null ? new JsonPrimitive(attrsOf(src).getClass().getName()) : null);
            jsonObject.add("attrs", context.serialize(attrsOf(src)));
            jsonObject.add("blendCookies", context.serialize(blendCookiesOf(src)));
            return jsonObject;
        }
    }
}
