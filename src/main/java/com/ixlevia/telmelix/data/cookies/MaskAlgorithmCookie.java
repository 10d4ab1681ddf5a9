/*
 * Holds the settings of one mask-based editing algorithm: which algorithm and mask are used, how
 * the mask is flipped, inverted, scaled, offset and faded, brush data, an undo/redo history of
 * drawn or segmented paths, and opaque algorithm parameters in attrs. A cookie can be deep-copied,
 * written to and rebuilt from an Android Parcel in a fixed field order, and turned into JSON and
 * back through the nested DeSerializer. equals, hashCode and isMaskChanged compare most of these
 * settings, and they treat an empty undo history and a one-entry history as the same. Colour
 * statistics are gathered from a bitmap and exported to a string map only while the
 * COLOR_STATS_ENABLED preference is on.
 */
package com.ixlevia.telmelix.data.cookies;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.MaskRepository;
import com.ixlevia.telmelix.utils.PaletteExtractor;
import com.ixlevia.telmelix.utils.ResourceUtils;
import logging.Logger2;
import androidx.palette.graphics.Palette;
import com.google.gson.reflect.TypeToken;

import java.util.Base64;
import java.util.Objects;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class MaskAlgorithmCookie implements Serializable, Parcelable, CloneableCookie, MaskSource {
    /**
     * Java serialization checks this value when reading a stream, so changing it makes streams
     * written with the old value unreadable.
     */
    private static final long serialVersionUID = 1371251747195514023L;

    private boolean isFlipV = false;
    private boolean isFlipH = false;
    private boolean isMaskInverted;
    private boolean isMaskFit = true;
    private float maskScale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private int algorithmId;
    /**
     * Set to -1 by the two-argument constructor; hasMask treats any value up to 0 as no mask.
     */
    private int maskId;
    /**
     * Left at 0 unless a setter, the Parcel, a copy or the JSON reader sets it.
     */
    private int maskOpacity;
    /** Radius of the brush the mask was drawn with, 0 when none was recorded. */
    private int brushSize;
    private boolean brushSoft;
    /**
     * Up to 16 palette colours and their pixel counts, filled in slot order by setColorsStat. The
     * copy constructor, the Parcel and the JSON format do not carry them, so a rebuilt cookie
     * starts with zeros.
     */
    private final int[] inColors = new int[16];
    private final int[] inPopulations = new int[16];
    /**
     * One bin per brightness level 0..255, filled by native code in setColorsStat and exported
     * Base64-encoded by setColorsStatToHashmap.
     */
    private final int[] brightnessHistogram = new int[256];

    /**
     * Undo holds the applied paths; redo is written to the Parcel but not to JSON.
     */
    private Vector<ColorSplashPath> undoHistory;
    private Vector<ColorSplashPath> redoHistory;

    /**
     * Set by the constructors only when maskId is a custom id that MaskRepository still knows;
     * otherwise it stays null unless set directly.
     */
    private PhotoPath customMaskPath;
    private SegmentationCookies segmentationCookies;

    /**
     * Algorithm-specific parameters. int[], int[][] and float[] values are compared and hashed by
     * content. writeToParcel casts the value to Serializable, so a value of any other kind must
     * implement it.
     */
    private Object attrs;

    /**
     * Starts with a new empty undo history. This path leaves redoHistory null, while the Parcel
     * and copy constructors put an empty vector in its place.
     */
    public MaskAlgorithmCookie(int algorithmId, int maskId, Object attrs) {
        this(new Vector<>(), algorithmId, maskId, attrs);
    }

    /**
     * Uses mask id -1, so hasMask reports false until a mask is set.
     */
    public MaskAlgorithmCookie(int algorithmId, Object attrs) {
        this(algorithmId, -1, attrs);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method must be changed the same way in the other, or every later value is read from
     * the wrong bytes.
     */
    protected MaskAlgorithmCookie(Parcel in) {
        isFlipV = in.readByte() != 0;
        isFlipH = in.readByte() != 0;
        isMaskInverted = in.readByte() != 0;
        isMaskFit = in.readByte() != 0;
        maskScale = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        algorithmId = in.readInt();
        maskId = in.readInt();
        maskOpacity = in.readInt();
        brushSize = in.readInt();
        brushSoft = in.readByte() != 0;
        customMaskPath = in.readParcelable(PhotoPath.class.getClassLoader());
        segmentationCookies = in.readParcelable(SegmentationCookies.class.getClassLoader());
        attrs = in.readSerializable();
        undoHistory = (Vector<ColorSplashPath>) in.readSerializable();
        // A missing history comes back as an empty vector so callers can iterate without null
        // checks.
        if (undoHistory == null) {
            undoHistory = new Vector<>();
        }

        redoHistory = (Vector<ColorSplashPath>) in.readSerializable();
        if (redoHistory == null) {
            redoHistory = new Vector<>();
        }
    }

    /**
     * Deep copy: segmentation cookies and both histories are cloned, but attrs is assigned by
     * reference, so the copy and the source share the same attrs array. Colour statistics are not
     * copied.
     */
    public MaskAlgorithmCookie(MaskAlgorithmCookie cookie) {
        algorithmId = cookie.algorithmId;
        maskId = cookie.maskId;
        maskOpacity = cookie.maskOpacity;
        brushSize = cookie.brushSize;
        brushSoft = cookie.brushSoft;
        isFlipV = cookie.isFlipV;
        isFlipH = cookie.isFlipH;
        isMaskInverted = cookie.isMaskInverted;
        isMaskFit = cookie.isMaskFit;
        maskScale = cookie.maskScale;
        offsetX = cookie.offsetX;
        offsetY = cookie.offsetY;

        this.attrs = cookie.attrs;
        if (cookie.segmentationCookies != null) {
            this.segmentationCookies = cookie.segmentationCookies.cloneObject();
        }

        // The custom mask path is copied only while the mask is custom and still registered; in
        // every other case the copy's path stays null.
        if (MaskRepository.isCustomMaskId(maskId) && MaskRepository.getInstance().get(maskId) != null) {
            customMaskPath = cookie.customMaskPath.copy();
        }

        if (cookie.undoHistory != null) {
            undoHistory = ResourceUtils.cloneCookiesVector(cookie.undoHistory);
        } else {
            undoHistory = new Vector<>();
        }

        if (cookie.redoHistory != null) {
            redoHistory = ResourceUtils.cloneCookiesVector(cookie.redoHistory);
        } else {
            redoHistory = new Vector<>();
        }
    }

    /**
     * Keeps the given undo vector itself rather than a copy. For a registered custom mask, the
     * path is built from the repository entry's text.
     */
    public MaskAlgorithmCookie(Vector<ColorSplashPath> undoHistory, int algorithmId, int maskId, Object attrs) {
        this.undoHistory = undoHistory;
        this.algorithmId = algorithmId;
        this.maskId = maskId;

        if (MaskRepository.isCustomMaskId(maskId) && MaskRepository.getInstance().get(maskId) != null) {
            customMaskPath = PhotoPath.create(MaskRepository.getInstance().get(maskId).getText());
        }

        this.attrs = attrs;
    }

    /**
     * Both null gives true and one null gives false. Sizes 0 and 1 match whatever the single entry
     * is, so [] and [p] are equivalent. Any other pair is compared element by element, so [p]
     * against [q] uses p.equals(q).
     */
    private boolean isHistoryEquivalent(List<ColorSplashPath> list1, List<ColorSplashPath> list2) {
        if (list1 == null || list2 == null) return Objects.equals(list1, list2);

        // Handle special case:
        //  1. Mask cookie has an empty history, and the second has one mask segment
        //  2. The first mask cookie has one mask segment, and the second one has an empty history
        if (list1.size() == 0 && list2.size() == 1 || list1.size() == 1 && list2.size() == 0) {
            return true;
        }

        return Objects.equals(list1, list2);
    }

    /**
     * Writes each bin as four big-endian bytes and Base64-encodes the result. For the 256-bin
     * histogram that is 1024 bytes and 1368 characters.
     */
    private static String encodeHistogram(int[] histogram) {
        ByteBuffer buffer = ByteBuffer.allocate(histogram.length * Integer.BYTES);
        for (int value : histogram) {
            buffer.putInt(value);
        }
        return Base64.getEncoder().encodeToString(buffer.array());
    }

    /**
     * Private because only the JSON reader sets it.
     */
    private void setMaskFit(boolean isMaskFit) {
        this.isMaskFit = isMaskFit;
    }

    /**
     * Resets scale and offsets to the identity transform and detaches the file from each undo path
     * while keeping the paths. The redo history is left untouched.
     */
    @Override
    public void clearMasksPaths() {
        maskScale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;

        for (ColorSplashPath path : undoHistory) {
            path.setFile(null);
        }
    }

    @Override
    public CloneableCookie cloneObject() {
        return new MaskAlgorithmCookie(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MaskAlgorithmCookie that = (MaskAlgorithmCookie) o;

        if (algorithmId != that.algorithmId) return false;
        if (maskId != that.maskId) return false;
        if (Float.compare(that.maskScale, maskScale) != 0) return false;
        if (Float.compare(that.offsetX, offsetX) != 0) return false;
        if (Float.compare(that.offsetY, offsetY) != 0) return false;
        if (isFlipV != that.isFlipV) return false;
        if (isFlipH != that.isFlipH) return false;
        if (isMaskInverted != that.isMaskInverted) return false;
        if (isMaskFit != that.isMaskFit) return false;
        if (maskOpacity != that.maskOpacity) return false;
        if (!isHistoryEquivalent(undoHistory, that.undoHistory)) return false;
        if (!Objects.equals(customMaskPath, that.customMaskPath)) return false;
        if (!Objects.equals(segmentationCookies, that.segmentationCookies)) return false;

        // Array attrs are compared by content, so two cookies built with equal but separate arrays
        // are equal; an array on one side and a non-array on the other is unequal.
        if (attrs instanceof int[]) {
            if (!(that.attrs instanceof int[])) return false;
            return Arrays.equals((int[]) attrs, (int[]) that.attrs);
        } else if (attrs instanceof int[][]) {
            if (!(that.attrs instanceof int[][])) return false;
            return Arrays.deepEquals((int[][]) attrs, (int[][]) that.attrs);
        } else if (attrs instanceof float[]) {
            if (!(that.attrs instanceof float[])) return false;
            return Arrays.equals((float[]) attrs, (float[]) that.attrs);
        }

        // Covers other attrs types and the case where both are null.
        return Objects.equals(attrs, that.attrs);
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    public Object getAttrs() {
        return attrs;
    }

    public PhotoPath getCustomMaskPath() {
        return customMaskPath;
    }

    public int getMaskId() {
        return maskId;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public boolean isBrushSoft() {
        return brushSoft;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setBrushSoft(boolean brushSoft) {
        this.brushSoft = brushSoft;
    }

    public int getMaskOpacity() {
        return maskOpacity;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public Vector<ColorSplashPath> getRedoHistory() {
        return redoHistory;
    }

    @Override
    public List<String> getRemoteSegmentationMaskFileNameList() {
        List<String> maskList = new ArrayList<>();
        for (ColorSplashPath path : undoHistory) {
            if (path instanceof SegmentationTask) {
                SegmentationTask task = ((SegmentationTask) path);
                if (!TextUtils.isEmpty(task.getEnhancedMaskFileName())) {
                    maskList.add(task.getEnhancedMaskFileName());
                } else if (!TextUtils.isEmpty(task.getMaskFileName())) {
                    maskList.add(task.getMaskFileName());
                }
            }
        }
        return maskList;
    }

    public float getScale() {
        return maskScale;
    }

    public SegmentationCookies getSegmentationCookies() {
        return segmentationCookies;
    }

    @Override
    public SegmentationTask getSegmentationTask() {
        for (ColorSplashPath path : undoHistory) {
            if (path instanceof SegmentationTask) {
                return (SegmentationTask) path;
            }
        }
        return null;
    }

    public Vector<ColorSplashPath> getUndoHistory() {
        return undoHistory;
    }

    public boolean hasMask() {
        return maskId > 0;
    }

    @Override
    public int hashCode() {
        int result = undoHistory != null && undoHistory.size() > 1 ? undoHistory.hashCode() : 0;
        result = 31 * result + algorithmId;
        result = 31 * result + maskId;
        if (attrs != null) {
            if (attrs instanceof int[]) {
                result = 31 * result + Arrays.hashCode((int[]) attrs);
            } else if (attrs instanceof int[][]) {
                result = 31 * result + Arrays.deepHashCode((int[][]) attrs);
            } else if (attrs instanceof float[]) {
                result = 31 * result + Arrays.hashCode((float[]) attrs);
            } else {
                result = 31 * result + attrs.hashCode();
            }
        } else {
            // A null attrs still shifts the running result by 31 so that later fields keep their
            // positions.
            result = 31 * result;
        }
        // -0.0f == +0.0f holds, so both zeros hash to 0. equals uses Float.compare, which tells
        // them apart, so the two cookies are unequal but share a hash, which the hash contract
        // allows.
        result = 31 * result + (maskScale != +0.0f ? Float.floatToIntBits(maskScale) : 0);
        result = 31 * result + (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
        result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
        result = 31 * result + (isFlipV ? 1 : 0);
        result = 31 * result + (isFlipH ? 1 : 0);
        result = 31 * result + (isMaskInverted ? 1 : 0);
        result = 31 * result + (isMaskFit ? 1 : 0);
        result = 31 * result + maskOpacity;
        result = 31 * result + (customMaskPath != null ? customMaskPath.hashCode() : 0);
        result = 31 * result + (segmentationCookies != null ? segmentationCookies.hashCode() : 0);
        return result;
    }

    /**
     * True once the first swatch has a non-zero population; after a failed or disabled stats run
     * it stays false.
     */
    public boolean isColorStatSet() {
        return inPopulations[0] != 0;
    }

    public boolean isFlipH() {
        return isFlipH;
    }

    public boolean isFlipV() {
        return isFlipV;
    }

    @Override
    public boolean isMaskChanged(MaskSource maskSource) {
        if (maskSource instanceof MaskAlgorithmCookie) {
            MaskAlgorithmCookie maskCookie = (MaskAlgorithmCookie) maskSource;
            return maskId != maskCookie.maskId || isMaskInverted != maskCookie.isMaskInverted ||
                    isFlipV != maskCookie.isFlipV || isFlipH != maskCookie.isFlipH ||
                    maskScale != maskCookie.maskScale || offsetX != maskCookie.offsetX ||
                    offsetY != maskCookie.offsetY || maskOpacity != maskCookie.maskOpacity ||
                    !Objects.equals(customMaskPath, maskCookie.customMaskPath) ||
                    !Objects.equals(segmentationCookies, maskCookie.segmentationCookies) ||
                    !isHistoryEquivalent(undoHistory, maskCookie.undoHistory);
        }

        return false;
    }

    public boolean isMaskFit() {
        return isMaskFit;
    }

    public boolean isMaskInverted() {
        return isMaskInverted;
    }

    public boolean isSegmentationUsed() {
        // True as soon as any undo entry is a segmentation task.
        for (ColorSplashPath path : undoHistory) {
            if (path instanceof SegmentationTask) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUsingRemoteSegmentation() {
        // Only the first segmentation task is checked; later tasks do not affect the result.
        for (ColorSplashPath path : undoHistory) {
            if (path instanceof SegmentationTask) {
                SegmentationTask task = ((SegmentationTask) path);
                return !TextUtils.isEmpty(task.getEnhancedMaskFileName()) ||
                        !TextUtils.isEmpty(task.getMaskFileName());
            }
        }
        return false;
    }

    public void setAlgorithmId(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public void setAttrs(Object attrs) {
        this.attrs = attrs;
    }

    /**
     * Does nothing when the preference is off. The bitmap is halved first without filtering, for
     * example 200×100 becomes 100×50. A one-pixel-wide input gives width 0, which
     * createScaledBitmap rejects; that exception and any other is logged and swallowed.
     */
    public void setColorsStat(Bitmap small) {
        if (!AppCore.getPreferences().getBoolean("COLOR_STATS_ENABLED")) {
            return;
        }

        try {
            small = Bitmap.createScaledBitmap(small, small.getWidth() / 2, small.getHeight() / 2, false);

            int count = 0;
            // The palette is asked for at most 16 swatches, the array length. Slots past the last
            // returned swatch keep whatever values they held before.
            for (Palette.Swatch color : PaletteExtractor.extractPalette(small, inColors.length)) {
                inColors[count] = color.getRgb();
                inPopulations[count] = color.getPopulation();
                count++;
            }

            // The native call writes into the same 256-entry histogram array.
            NDKBridge ndkBridge = new NDKBridge();
            ndkBridge.makeBrightnessHistogram(small, brightnessHistogram);

        } catch (Exception e) {
            Logger2.e(e);
        }
    }

    /**
     * Adds keys ic0..ic15 and ip0..ip15 as eight-digit uppercase hex, so a population of 300
     * becomes "#0000012C", plus the encoded histogram under b_histogram. It adds nothing when the
     * preference is off.
     */
    public void setColorsStatToHashmap(Map<String, String> map) {
        if (!AppCore.getPreferences().getBoolean("COLOR_STATS_ENABLED")) {
            return;
        }

        for (int i = 0; i < inColors.length; i++) {
            map.put("ic" + i, String.format(Locale.ENGLISH, "#%08X", inColors[i]));
            map.put("ip" + i, String.format(Locale.ENGLISH, "#%08X", inPopulations[i]));
        }
        String histogramStr = encodeHistogram(brightnessHistogram);
        if (histogramStr != null && !histogramStr.isEmpty()) {
            map.put("b_histogram", histogramStr);
        }
    }

    public void setCustomMaskPath(PhotoPath customMaskPath) {
        this.customMaskPath = customMaskPath;
    }

    public void setFlipH(boolean isFlipH) {
        this.isFlipH = isFlipH;
    }

    public void setFlipV(boolean isFlipV) {
        this.isFlipV = isFlipV;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }

    public void setMaskInverted(boolean isMaskInverted) {
        this.isMaskInverted = isMaskInverted;
    }

    public void setMaskOpacity(int maskOpacity) {
        this.maskOpacity = maskOpacity;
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

    public void setRedoHistory(Vector<ColorSplashPath> redoHistory) {
        this.redoHistory = redoHistory;
    }

    public void setSegmentationCookies(SegmentationCookies segmentationCookies) {
        this.segmentationCookies = segmentationCookies;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MaskAlgorithmCookie [ algorithmId: ").append(algorithmId)
                .append(" maskId: ").append(maskId)
                .append(" offsetX: ").append(offsetX)
                .append(" offsetY: ").append(offsetY)
                .append(" maskScale: ").append(maskScale)
                .append(" isMaskInverted: ").append(isMaskInverted)
                .append(" isFlipV: ").append(isFlipV)
                .append(" isFlipH: ").append(isFlipH)
                .append(" maskOpacity: ").append(maskOpacity);

        if (undoHistory != null) {
            sb.append(" history size: ").append(undoHistory.size());
        }

        // Only float[] attrs are printed, one entry per index; other attrs types are left out.
        if (attrs instanceof float[]) {
            float[] attrs = (float[]) this.attrs;
            for (int i=0; i< attrs.length; i++) {
                sb.append(String.format(Locale.ENGLISH, " attrs %d = %f", i, attrs[i]));
            }
        }

        sb.append(" ]");

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFlipV ? 1 : 0));
        dest.writeByte((byte) (isFlipH ? 1 : 0));
        dest.writeByte((byte) (isMaskInverted ? 1 : 0));
        dest.writeByte((byte) (isMaskFit ? 1 : 0));
        dest.writeFloat(maskScale);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeInt(algorithmId);
        dest.writeInt(maskId);
        dest.writeInt(maskOpacity);
        dest.writeInt(brushSize);
        dest.writeByte((byte) (brushSoft ? 1 : 0));
        dest.writeParcelable(customMaskPath, flags);
        dest.writeParcelable(segmentationCookies, flags);
        dest.writeSerializable((Serializable) attrs);
        dest.writeSerializable(undoHistory);
        dest.writeSerializable(redoHistory);
    }

    /**
     * Gson adapter for the JSON form. It stores attrs with its runtime class name under "class" so
     * the reader can rebuild the right type. The redo history and colour statistics are not
     * written.
     */
    public static class DeSerializer implements JsonDeserializer<MaskAlgorithmCookie>, JsonSerializer<MaskAlgorithmCookie> {
        @Override
        public MaskAlgorithmCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            Object attrs = null;
            JsonElement elem = jsonObject.get("class");
            // If the class key is missing or names a class that cannot be loaded, attrs stays
            // null.
            if (elem != null) {
                String className = elem.getAsString();

                try {
                    Class<?> clazz = Class.forName(className);
                    attrs = context.deserialize(jsonObject.get("attrs"), clazz);
                } catch (ClassNotFoundException e) {
                    Logger2.w(e);
                }
            }
            Vector<ColorSplashPath> undoHistory = context.deserialize(jsonObject.get("vector"), new TypeToken<Vector<ColorSplashPath>>(){}.getType());
            // algorithmId, maskId and the flag, scale, offset and opacity keys are required;
            // getAsJsonPrimitive returns null for a missing key, which fails the read.
            int algorithmId = jsonObject.getAsJsonPrimitive("algorithmId").getAsInt();
            // This algorithm keeps its first parameter in 0..1. Older values above 1 are rescaled
            // with (v + 50) / 100, so 30 becomes 0.8 and 50 becomes 1.0. Values of 1 or less are
            // left unchanged.
            if (algorithmId == 27) {
                float[] data = (float[]) attrs;
                // Convert legacy values to the 0..1 range
                if (data[0] > 1.0f) {
                    data[0] = (data[0] + 50) / 100;
                }
            }

            int maskId = jsonObject.getAsJsonPrimitive("maskId").getAsInt();

            // Built through the constructor so the custom mask path is derived from the repository
            // first; the saved customMaskPath below replaces it when present.
            MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(undoHistory, algorithmId, maskId, attrs);
            cookie.setFlipV(jsonObject.getAsJsonPrimitive("isFlipV").getAsBoolean());
            cookie.setFlipH(jsonObject.getAsJsonPrimitive("isFlipH").getAsBoolean());
            cookie.setMaskInverted(jsonObject.getAsJsonPrimitive("isMaskInverted").getAsBoolean());
            cookie.setMaskFit(jsonObject.getAsJsonPrimitive("isMaskFit").getAsBoolean());
            cookie.setMaskScale(jsonObject.getAsJsonPrimitive("maskScale").getAsFloat());
            cookie.setOffsetX(jsonObject.getAsJsonPrimitive("offsetX").getAsFloat());
            cookie.setOffsetY(jsonObject.getAsJsonPrimitive("offsetY").getAsFloat());
            cookie.setMaskOpacity(jsonObject.getAsJsonPrimitive("maskOpacity").getAsInt());
            // The brush keys are optional as a pair: when brushSize is present, brushSoft is read
            // too and must also be present.
            if (jsonObject.has("brushSize")) {
                cookie.setBrushSize(jsonObject.getAsJsonPrimitive("brushSize").getAsInt());
                cookie.setBrushSoft(jsonObject.getAsJsonPrimitive("brushSoft").getAsBoolean());
            }
            // Optional keys mirror serialize, which writes them only when the value is non-null.
            if (jsonObject.has("customMaskPath")) {
                cookie.setCustomMaskPath(context.deserialize(jsonObject.get("customMaskPath"), PhotoPath.class));
            }

            if (jsonObject.has("segmentationCookies")) {
                cookie.setSegmentationCookies(context.deserialize(jsonObject.get("segmentationCookies"), SegmentationCookies.class));
            }

            return cookie;
        }

        @Override
        public JsonElement serialize(MaskAlgorithmCookie src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("vector", context.serialize(src.undoHistory, new TypeToken<Vector<ColorSplashPath>>(){}.getType()));
            jsonObject.add("algorithmId", new JsonPrimitive(src.algorithmId));
            jsonObject.add("maskId", new JsonPrimitive(src.maskId));
            jsonObject.add("class", src.attrs != null ? new JsonPrimitive(src.attrs.getClass().getName()) : null);
            jsonObject.add("attrs", context.serialize(src.attrs));
            jsonObject.add("isFlipV", new JsonPrimitive(src.isFlipV));
            jsonObject.add("isFlipH", new JsonPrimitive(src.isFlipH));
            jsonObject.add("isMaskInverted", new JsonPrimitive(src.isMaskInverted));
            jsonObject.add("isMaskFit", new JsonPrimitive(src.isMaskFit));
            jsonObject.add("maskScale", new JsonPrimitive(src.maskScale));
            jsonObject.add("offsetX", new JsonPrimitive(src.offsetX));
            jsonObject.add("offsetY", new JsonPrimitive(src.offsetY));
            jsonObject.add("maskOpacity", new JsonPrimitive(src.maskOpacity));
            jsonObject.add("brushSize", new JsonPrimitive(src.brushSize));
            jsonObject.add("brushSoft", new JsonPrimitive(src.brushSoft));

            // Null paths and segmentation cookies are left out rather than written as JSON null,
            // so the reader's has() checks skip them.
            if (src.customMaskPath != null) {
                jsonObject.add("customMaskPath", context.serialize(src.customMaskPath));
            }
            if (src.segmentationCookies != null) {
                jsonObject.add("segmentationCookies", context.serialize(src.segmentationCookies));
            }

            return jsonObject;
        }
    }

    /**
     * Used by Android to rebuild a cookie from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<MaskAlgorithmCookie> CREATOR = new Parcelable.Creator<MaskAlgorithmCookie>() {
        @Override
        public MaskAlgorithmCookie createFromParcel(Parcel source) {
            return new MaskAlgorithmCookie(source);
        }

        @Override
        public MaskAlgorithmCookie[] newArray(int size) {
            return new MaskAlgorithmCookie[size];
        }
    };
}
