/*
 * Holds the settings of one mask operation: the path vector drawn so far, a separate redo vector,
 * an algorithm id, an optional mask id, free-form attributes, and the mask's scale, offset, flip,
 * invert and fit settings. The nested DeSerializer writes these fields to Gson JSON under fixed
 * keys and builds a cookie back from the same keys. It records the runtime class name of attrs so
 * they can be read back as that class. equals and hashCode cover every field except redoVector and
 * compare int[], int[][] and float[] attrs by content, so two cookies with the same settings count
 * as equal.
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
import com.google.gson.reflect.TypeToken;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Vector;

public class MaskAlgorithmCookie implements Serializable {
    private static final long serialVersionUID = 1371251747195514023L;

    private Vector<ColorSplashPath> vector;
    /**
     * No constructor or deserializer sets this and serialize never writes it, so it stays null
     * until setRedoVector is called and is lost on a JSON round trip; equals and hashCode ignore
     * it.
     */
    private Vector<ColorSplashPath> redoVector;
    private int algorithmId;
    /**
     * May be any object; equals and hashCode treat int[], int[][] and float[] by content and
     * anything else by its own equals and hashCode.
     */
    private Object attrs; 

    /**
     * 1.0 means unscaled; the deserializer replaces it through setMaskScale with the value stored
     * under "maskScale".
     */
    private float maskScale = 1.0F;
    private float offsetX; 
    private float offsetY;

    /**
     * -1 is the no-mask default of the shorter constructors; hasMask treats any value of 0 or
     * below as no mask.
     */
    private int maskId = -1;
    private boolean flipV = false;
    private boolean flipH = false;
    private boolean maskInverted;
    /**
     * Defaults to true; setMaskFit is private, so only code in this class, such as the nested
     * deserializer, can change it.
     */
    private boolean maskFit = true;
    
    /**
     * Handles both directions of the JSON form; each key written by serialize is read back by
     * deserialize under the same name.
     */
    public static class DeSerializer implements JsonDeserializer<MaskAlgorithmCookie>, JsonSerializer<MaskAlgorithmCookie> {
        @Override
        public MaskAlgorithmCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jo = json.l();
            JsonElement classElement = jo.a("class");
            Object attrs = null;
            if (classElement != null) {
                String cls = classElement.b();
                try {
                    // The type of attrs comes from the "class" entry, loaded by name; if that
                    // class is not found, the exception is swallowed and the cookie is built with
                    // null attrs.
                    Class<?> clz = Class.forName(cls);
                    attrs = context.deserialize(jo.a("attrs"), clz);
                } catch (ClassNotFoundException e) { /* empty */ }
            }
            // The anonymous TypeToken subclass keeps the generic Vector<ColorSplashPath> type, so
            // the elements are read as ColorSplashPath.
            Vector<ColorSplashPath> vector = context.deserialize(jo.a("vector"), new TypeToken<Vector<ColorSplashPath>>() { }.b());
            int algorithmId = jo.b("algorithmId").f();
            int maskId = jo.b("maskId").f();

            // The constructor sets only vector, ids and attrs; the flags and floats are applied
            // through setters afterwards, and redoVector is left null.
            MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(vector, algorithmId, maskId, attrs);
            cookie.setFlipV(jo.b("isFlipV").g());
            cookie.setFlipH(jo.b("isFlipH").g());
            cookie.setMaskInverted(jo.b("isMaskInverted").g());
            // setMaskFit is private to the outer class but callable here because DeSerializer is
            // nested inside it.
            cookie.setMaskFit(jo.b("isMaskFit").g());

            cookie.setMaskScale(jo.b("maskScale").d());
            cookie.setOffsetX(jo.b("offsetX").d());
            cookie.setOffsetY(jo.b("offsetY").d());
            return cookie;
        }

        @Override
        public JsonElement serialize(MaskAlgorithmCookie src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jo = new JsonObject();
            jo.add("vector", context.serialize(src.vector, new TypeToken<Vector<ColorSplashPath>>() { }.b()));
            jo.add("algorithmId", new JsonPrimitive(src.algorithmId));
            jo.add("maskId", new JsonPrimitive(src.maskId));
            // Stores the runtime class name beside attrs so deserialize can choose the class to
            // read them as; with null attrs, null is passed to add, which Gson stores as a JSON
            // null.
            jo.add("class", src.attrs != null ? new JsonPrimitive(src.attrs.getClass().getName()) : null);
            jo.add("attrs", context.serialize(src.attrs));

            jo.add("isFlipV", new JsonPrimitive(src.flipV));
            jo.add("isFlipH", new JsonPrimitive(src.flipH));
            jo.add("isMaskInverted", new JsonPrimitive(src.maskInverted));
            jo.add("isMaskFit", new JsonPrimitive(src.maskFit));

            jo.add("maskScale", new JsonPrimitive(src.maskScale));

            jo.add("offsetX", new JsonPrimitive(src.offsetX));
            jo.add("offsetY", new JsonPrimitive(src.offsetY));

            return jo;
        }
    }

    /**
     * Starts with an empty path vector and maskId -1, so hasMask returns false.
     */
    public MaskAlgorithmCookie(int algorithmId, Object attrs) {
        this(algorithmId, -1, attrs);
    }

    public MaskAlgorithmCookie(int algorithmId, int maskId, Object attrs) {
        this(new Vector<ColorSplashPath>(), algorithmId, maskId, attrs);
    }

    /**
     * The vector is kept by reference, not copied, so later changes made through getVector or by
     * the caller appear in this cookie.
     */
    public MaskAlgorithmCookie(Vector<ColorSplashPath> vector, int algorithmId, int maskId, Object attrs) {
        this.vector = vector;
        this.algorithmId = algorithmId;
        this.maskId = maskId;
        this.attrs = attrs;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    public Object getAttrs() {
        return attrs;
    }

    public Vector<ColorSplashPath> getVector() {
        return vector;
    }

    public float getMaskScale() {
        return maskScale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public boolean isFlipV() {
        return flipV;
    }

    public boolean isFlipH() {
        return flipH;
    }

    public boolean isMaskInverted() {
        return maskInverted;
    }

    public void setMaskScale(float maskScale) {
        this.maskScale = maskScale;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setFlipV(boolean flipV) {
        this.flipV = flipV;
    }

    public void setFlipH(boolean flipH) {
        this.flipH = flipH;
    }

    public void setMaskInverted(boolean maskInverted) {
        this.maskInverted = maskInverted;
    }

    private void setMaskFit(boolean maskFit) {
        this.maskFit = maskFit;
    }

    public boolean isMaskFit() {
        return maskFit;
    }

    /**
     * Example: the default -1 and 0 both give false, while 3 gives true.
     */
    public boolean hasMask() {
        return maskId > 0;
    }

    public int getMaskId() {
        return maskId;
    }

    public Vector<ColorSplashPath> getRedoVector() {
        return redoVector;
    }

    public void setRedoVector(Vector<ColorSplashPath> redoVector) {
        this.redoVector = redoVector;
    }

    
    /**
     * Compares the same fields hashCode mixes; floats go through Float.compare, so NaN equals NaN
     * while 0.0f and -0.0f differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MaskAlgorithmCookie that = (MaskAlgorithmCookie) o;

        if (algorithmId != that.algorithmId) {
            return false;
        }
        if (maskId!= that.maskId) {
            return false;
        }
        
        if (Float.compare(that.maskScale, maskScale) != 0) {
            return false;
        }
        if (Float.compare(that.offsetX, offsetX) != 0) {
            return false;
        }
        if (Float.compare(that.offsetY, offsetY) != 0) {
            return false;
        }
        if (flipV != that.flipV) {
            return false;
        }
        if (flipH != that.flipH) {
            return false;
        }
        if (maskInverted != that.maskInverted) {
            return false;
        }
        if (maskFit != that.maskFit) {
            return false;
        }
        if (vector != null ? !vector.equals(that.vector) : that.vector != null) {
            return false;
        }
        // An array attrs only matches an array of the same type with equal contents; any other
        // kind of attrs is settled by the last branch, which returns its result directly.
        if (attrs instanceof int[]) {
            if (that.attrs instanceof int[]) {
                if (!Arrays.equals((int[]) attrs, (int[]) that.attrs)) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (attrs instanceof int[][]) {
            if (that.attrs instanceof int[][]) {
                if (!Arrays.deepEquals((int[][]) attrs, (int[][]) that.attrs)) {
                    return false;
                }
            } else {
                return false;
            }
        } else if (attrs instanceof float[]) {
            if (that.attrs instanceof float[]) {
                if (!Arrays.equals((float[]) attrs, (float[]) that.attrs)) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return !(attrs != null ? !attrs.equals(that.attrs) : that.attrs != null);
        }

        return true;
    }

    /**
     * Mixes the same fields equals checks, so equal cookies hash alike; attrs is added after an
     * extra multiply by 31, and array attrs hash by content.
     */
    @Override
    public int hashCode() {
        int result = (vector != null) ? vector.hashCode() : 0;
        result = 31 * result + algorithmId;
        result = 31 * result + maskId;
        result = 31 * result;
        if (attrs != null) {
            if (attrs instanceof int[]) {
                result += Arrays.hashCode((int[]) attrs);
            } else if (attrs instanceof int[][]) {
                result += Arrays.deepHashCode((int[][]) attrs);
            } else if (attrs instanceof float[]) {
                result += Arrays.hashCode((float[]) attrs);
            } else {
                result += attrs.hashCode();
            }
        }
        // Zero, including -0.0f since -0.0f != +0.0f is false, contributes 0; any other value
        // contributes its int bits, for example 1.0f gives 0x3F800000.
        result = 31 * result + ((maskScale != +0.0f) ? Float.floatToIntBits(maskScale) : 0);
        result = 31 * result + ((offsetX != +0.0f) ? Float.floatToIntBits(offsetX) : 0);
        result = 31 * result + ((offsetY != +0.0f) ? Float.floatToIntBits(offsetY) : 0);
        result = 31 * result + (flipV ? 1 : 0);
        result = 31 * result + (flipH ? 1 : 0);
        result = 31 * result + (maskInverted ? 1 : 0);
        result = 31 * result + (maskFit ? 1 : 0);
        return result;
    }
}
