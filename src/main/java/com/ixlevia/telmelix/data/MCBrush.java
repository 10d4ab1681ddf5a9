/*
 * Models a painting brush whose size, blur, opacity, shape and draw/erase mode are kept as fields
 * and mirrored into two Android Paint objects, one for filling single dots and one for stroking
 * paths. Setters that change size or blur re-derive the blur radius and visible size, then
 * re-apply the mask filter to both paints, so either paint can be handed straight to a Canvas. The
 * nested Gson adapter turns a brush into a small JSON object of diameter, opacity, blur level and
 * shape code and back; id and mode are not written. The id also builds the MiniatureModelMu the
 * brush exposes as its model.
 */
package com.ixlevia.telmelix.data;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;

import app.model.MiniatureModel;
import app.model.MiniatureModelMu;

import java.io.Serializable;
import java.lang.reflect.Type;

public class MCBrush implements Serializable, Miniature {
    private static final long serialVersionUID = -8255834232895815414L;
    /**
     * Stays -1 when built by the id-less constructor or loaded from JSON; setId also rebuilds
     * model.
     */
    private int id;
    private Mode mode = Mode.DRAW;
    /**
     * Half the stroke width; the constructor halves the given diameter with integer division, so a
     * diameter of 15 gives 7.
     */
    private int radius;
    private final Shape shape;
    /**
     * Brush size including the blur halo, derived in applyBlurLevel and never set directly.
     */
    private int visibleDiameter;
    private int visibleRadius;
    private int blurLevel;
    private int blurRadius;
    private int opacity;
    /**
     * Cached filter shared by both paints; rebuilt only when blurRadius differs from
     * prevBlurRadius.
     */
    private BlurMaskFilter blurMaskFilter;
    private MiniatureModel model;
    private int prevBlurRadius;
    private final Paint dotPaint;
    private final Paint pathPaint;

    /**
     * Passed with the blur level to ImagePixelTask.lookup to get the base blur, which
     * applyBlurLevel then scales by diameter.
     */
    private static final int[] blurLevels = {1, 3, 5, 7, 9, 11, 13, 15};


    public enum Mode {
        DRAW,
        ERASE,
    }

    public enum Shape {
        CIRCLE,
        SQUARE,
    }

    /**
     * radius must be set before setBlur, because the blur radius and visible size are derived from
     * it; setOpacity runs after so alpha lands on both finished paints.
     */
    public MCBrush(int id, int visibleDiameter, int blurLevel, int opacity, Shape shape) {
        this.id = id;
        this.radius = visibleDiameter / 2;
        this.shape = shape;

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(visibleDiameter);
        // Round caps and joins keep a circle brush's stroke ends and corners round; a square brush
        // gets square caps and bevelled joins.
        if (shape == Shape.CIRCLE) {
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
        } else {
            pathPaint.setStrokeCap(Paint.Cap.SQUARE);
            pathPaint.setStrokeJoin(Paint.Join.BEVEL);
        }

        setBlur(blurLevel);
        setOpacity(opacity);
        // Both paints start in ADD, matching the DRAW default of mode; setMode switches them to
        // CLEAR for erasing.
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        model = new MiniatureModelMu(id);
    }

    public MCBrush(int visibleDiameter, int blurLevel, int opacity, Shape shape) {
        this(-1, visibleDiameter, blurLevel, opacity, shape);
    }

    /**
     * Copies through radius * 2, so a brush built with diameter 15 has radius 7 and the copy gets
     * diameter 14, also radius 7. Mode is not passed, so the copy starts in DRAW.
     */
    public MCBrush(MCBrush brush) {
        this(brush.getId(), brush.getRadius() * 2, brush.getBlurLevel(), brush.getOpacity(), brush.getShape());
    }


    /**
     * brushShape is written as 0 for circle and 1 for square; on reading it is optional and any
     * value but 1 means circle. The id is not stored, so a loaded brush has id -1.
     */
    public static class MCBrushDeSerializer implements JsonSerializer<MCBrush>, JsonDeserializer<MCBrush> {
        @Override
        public MCBrush deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            // diameter, opacity and blurLevel are required; a missing key makes getAsJsonPrimitive
            // return null and the read fails.
            int visibleDiameter = jsonObject.getAsJsonPrimitive("diameter").getAsInt();
            int opacity = jsonObject.getAsJsonPrimitive("opacity").getAsInt();
            int blurLevel = jsonObject.getAsJsonPrimitive("blurLevel").getAsInt();
            Shape shape = Shape.CIRCLE;
            if (jsonObject.has("brushShape") && jsonObject.getAsJsonPrimitive("brushShape").getAsInt() == 1) {
                shape = Shape.SQUARE;
            }

            return new MCBrush(visibleDiameter, blurLevel, opacity, shape);
        }

        @Override
        public JsonElement serialize(MCBrush brush, Type typeOfT, JsonSerializationContext context) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("diameter", new JsonPrimitive(brush.getRadius() * 2));
            jsonObject.add("opacity", new JsonPrimitive(brush.getOpacity()));
            jsonObject.add("blurLevel", new JsonPrimitive(brush.blurLevel));
            jsonObject.add("brushShape", new JsonPrimitive(brush.getShape() == Shape.CIRCLE ? 0 : 1));

            return jsonObject;
        }
    }


    public void addToFavorite() {
        FavoritesManager.add(this);
    }

    /**
     * Stamps one mark centred on (x, y) with the dot paint: a circle of the brush radius or a
     * square of side 2r, e.g. r = 10 at (50, 50) fills 40 to 60 on both axes.
     */
    public void drawDot(Canvas canvas, int x, int y) {
        float r = getRadius();
        if (shape == Shape.CIRCLE) {
            canvas.drawCircle(x, y, r, getDotPaint());
        } else {
            canvas.drawRect(x - r, y - r, x + r, y + r, getDotPaint());
        }
    }

    /**
     * Compares id, radius, blur, opacity, mode and shape; paints, model and visible sizes are left
     * out since they derive from these fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MCBrush MCBrush = (MCBrush) o;

        if (getId() != MCBrush.getId()) return false;
        if (getRadius() != MCBrush.getRadius()) return false;
        if (getBlurLevel() != MCBrush.getBlurLevel()) return false;
        if (getBlurRadius() != MCBrush.getBlurRadius()) return false;
        if (getOpacity() != MCBrush.getOpacity()) return false;
        if (getMode() != MCBrush.getMode()) return false;
        return getShape() == MCBrush.getShape();
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public Paint getDotPaint() {
        return dotPaint;
    }

    @Override
    public int getId() {
        return id;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    public int getPackId() {
        return 0;
    }

    public String getPath() {
        return null;
    }

    public Paint getPathPaint() {
        return pathPaint;
    }

    public int getRadius() {
        return radius;
    }

    public Shape getShape() {
        return shape;
    }

    public int getVisibleDiameter() {
        return visibleDiameter;
    }

    public int getVisibleRadius() {
        return visibleRadius;
    }

    /**
     * Combines exactly the fields equals compares, so equal brushes hash alike.
     */
    @Override
    public int hashCode() {
        int result = getId();
        result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
        result = 31 * result + (getShape() != null ? getShape().hashCode() : 0);
        result = 31 * result + getRadius();
        result = 31 * result + getBlurLevel();
        result = 31 * result + getBlurRadius();
        result = 31 * result + getOpacity();
        return result;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public void removeFromFavorite() {

    }

    /**
     * The level must be applied first, because applyBlurMask reads the blurRadius that
     * applyBlurLevel has just computed.
     */
    public void setBlur(int blurLevel) {
        applyBlurLevel(blurLevel);
        applyBlurMask(dotPaint);
        applyBlurMask(pathPaint);
    }

    /**
     * The model is rebuilt so it always matches the current id.
     */
    public void setId(int id) {
        this.id = id;
        model = new MiniatureModelMu(id);
    }

    /**
     * Acts only on an actual change. DRAW adds the brush colour onto the target and ERASE clears
     * the covered pixels; a null mode is stored but leaves the paints' transfer mode as it was.
     */
    public void setMode(Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;

            PorterDuff.Mode xMode = null;
            if (mode == Mode.DRAW) {
                xMode = PorterDuff.Mode.ADD;
            } else if (mode == Mode.ERASE) {
                xMode = PorterDuff.Mode.CLEAR;
            }

            if (xMode != null) {
                pathPaint.setXfermode(new PorterDuffXfermode(xMode));
                dotPaint.setXfermode(new PorterDuffXfermode(xMode));
            }
        }
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        dotPaint.setAlpha(opacity);
        pathPaint.setAlpha(opacity);
    }

    /**
     * Blur is recomputed at the current level because the blur radius scales with diameter;
     * without it the halo, visibleDiameter and mask would keep the old size.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        pathPaint.setStrokeWidth(radius * 2);
        setBlur(blurLevel);
    }

    private void applyBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
        blurRadius = ImagePixelTask.lookup(blurLevels, blurLevel);
        // the blur radius scales with the brush diameter
        blurRadius = (radius * 2) * blurRadius / 80;
        // A blur radius of 1 adds no halo, matching applyBlurMask, which sets no filter at 1 or
        // below; at 0 the else branch adds nothing either. With radius 40 and blur radius 5,
        // visibleDiameter is 90 and visibleRadius 45.
        if (blurRadius == 1) {
            visibleDiameter = radius * 2;
        } else {
            visibleDiameter = radius * 2 + blurRadius * 2;
        }
        visibleRadius = visibleDiameter / 2;
    }

    /**
     * Reuses the cached filter while blurRadius is unchanged, so repeated setBlur calls at the
     * same size create no new filter.
     */
    private BlurMaskFilter getBlurMaskFilter() {
        if (blurMaskFilter == null || blurRadius != prevBlurRadius) {
            prevBlurRadius = blurRadius;
            blurMaskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        }

        return blurMaskFilter;
    }

    /**
     * Blur radii of 0 or 1 remove any mask so the brush draws with sharp edges.
     */
    private void applyBlurMask(Paint paint) {
        if (blurRadius > 1) {
            paint.setMaskFilter(getBlurMaskFilter());
        } else {
            paint.setMaskFilter(null);
        }
    }
}
