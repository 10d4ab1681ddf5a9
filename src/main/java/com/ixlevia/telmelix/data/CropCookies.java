/*
 * Holds one crop selection as two corner points, plus a template id, pow, rel, angle, aspect
 * ratio, displayed size, zoom state and an optional segmentation rectangle. createCropCookies
 * turns pixel corners into fractions of the image size and derives the ratio from them.
 * cloneObject goes through the copy constructor, which makes new point, zoom-state and rectangle
 * objects so a clone can be edited on its own. equals and hashCode look only at the points,
 * template id, pow, rel, angle and segmentation rectangle. Ratio, displayed size, the optional
 * flag and zoom state never affect equality.
 */
package com.ixlevia.telmelix.data;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.utils.SerializablePointF;
import com.ixlevia.telmelix.utils.SerializableRectF;

import java.util.Objects;

import java.io.Serializable;

public class CropCookies implements Serializable, CloneableCookie {
    private static final long serialVersionUID = -7687669551152819635L;

    /**
     * Kept as SerializablePointF so the whole object can go through Java serialization;
     * createCropCookies fills them with fractions of image width and height.
     */
    private SerializablePointF p1;
    private SerializablePointF p2;

    /**
     * No constructor except the copy constructor sets this, so it starts false until setOptional
     * is called.
     */
    private boolean isOptional;

    private final int templateId;
    private final int pow;
    private final float rel;
    private final float angle;

    private float ratio;

    /**
     * Displayed size is set only through the setters and stays 0 until then; the copy constructor
     * carries it over.
     */
    private float displayedWidth;
    private float displayedHeight;

    private final ZoomState zoomState;

    private final SerializableRectF segmentationRect;

    /**
     * The points and segmentation rectangle get new objects and zoom state goes through copy(). A
     * null zoom state or rectangle stays null.
     */
    public CropCookies(CropCookies cropCookies) {
        p1 = new SerializablePointF(cropCookies.p1);
        p2 = new SerializablePointF(cropCookies.p2);
        isOptional = cropCookies.isOptional;
        zoomState = cropCookies.zoomState != null ? cropCookies.zoomState.copy() : null;
        templateId = cropCookies.templateId;
        pow = cropCookies.pow;
        rel = cropCookies.rel;
        angle = cropCookies.angle;
        ratio = cropCookies.ratio;
        segmentationRect = cropCookies.segmentationRect != null ? new SerializableRectF(cropCookies.segmentationRect) : null;
        displayedWidth = cropCookies.displayedWidth;
        displayedHeight = cropCookies.displayedHeight;
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState) {
        // The constructor chain fills defaults: templateId -1, pow 0, rel 0, angle 0, ratio -1 and
        // segmentation rectangle null.
        this(p1, p2, zoomState, -1);
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState, int templateId) {
        this(p1, p2, zoomState, templateId, 0);
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState, int templateId, int pow) {
        this(p1, p2, zoomState, templateId, pow, 0.0f, 0);
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState, int templateId, int pow, float rel) {
        this(p1, p2, zoomState, templateId, pow, rel, 0);
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState, int templateId, int pow, float rel, float angle) {
        this(p1, p2, zoomState, templateId, pow, rel, angle, -1);
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState, int templateId, int pow, float rel, float angle, float ratio) {
        this(p1, p2, zoomState, templateId, pow, rel, angle, ratio, null);
    }

    public CropCookies(PointF p1, PointF p2, ZoomState zoomState, int templateId, int pow, float rel, float angle, float ratio, RectF segmentationRect) {
        this.p1 = new SerializablePointF(p1);
        this.p2 = new SerializablePointF(p2);
        // Zoom state is stored by reference here, while the points are wrapped in new objects.
        this.zoomState = zoomState;
        this.templateId = templateId;
        this.pow = pow;
        this.rel = rel;
        this.angle = angle;
        this.ratio = ratio;

        this.segmentationRect = segmentationRect != null ? new SerializableRectF(segmentationRect) : null;
    }

    /**
     * For width 1000, height 500, p1 (100,50) and p2 (600,300), the points become (0.1,0.1) and
     * (0.6,0.6) and the ratio is 500/250 = 2.0. Because the division is in float, equal y values
     * give an infinite ratio (or NaN when x is equal too) instead of throwing. A zero width or
     * height does the same to the points.
     */
    public static CropCookies createCropCookies(int width, int height, Point p1, Point p2) {
        PointF relativeP1 = new PointF();
        PointF relativeP2 = new PointF();

        relativeP1.x = p1.x / (float) width;
        relativeP1.y = p1.y / (float) height;

        relativeP2.x = p2.x / (float) width;
        relativeP2.y = p2.y / (float) height;

        // No zoom state is attached and the template id gets its default of -1.
        CropCookies cropCookies = new CropCookies(relativeP1, relativeP2, null);
        cropCookies.setRatio(((float) (p2.x - p1.x)) / (p2.y - p1.y));
        return cropCookies;
    }

    @Override
    public CloneableCookie cloneObject() {
        return new CropCookies(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CropCookies that = (CropCookies) o;

        if (!Objects.equals(p1, that.p1)) return false;
        if (templateId != that.templateId) return false;
        if (pow != that.pow) return false;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, while angle
        // below uses plain ==.
        if (Float.compare(that.rel, rel) != 0) return false;
        if (angle != that.angle) return false;
        if (!Objects.equals(segmentationRect, that.segmentationRect)) return false;
        return Objects.equals(p2, that.p2);
    }

    public float getAngle() {
        return angle;
    }

    public float getDisplayedHeight() {
        return displayedHeight;
    }

    public float getDisplayedWidth() {
        return displayedWidth;
    }

    /**
     * Returns the stored point itself, so changing the returned object changes this cookie.
     */
    public PointF getP1() {
        return p1;
    }

    public PointF getP2() {
        return p2;
    }

    public int getPow() {
        return pow;
    }

    public float getRatio() {
        return ratio;
    }

    public float getRel() {
        return rel;
    }

    public RectF getSegmentationRect() {
        return segmentationRect;
    }

    public int getTemplateId() {
        return templateId;
    }

    @Override
    public int hashCode() {
        int result = p1 != null ? p1.hashCode() : 0;
        result = 31 * result + (p2 != null ? p2.hashCode() : 0);
        // Template id is mixed in only when it is 0 or more, so the default -1 leaves the hash as
        // it was. Angle is cut to an int, so 1.2 and 1.9 add the same amount, which stays
        // consistent with equals.
        result = templateId >= 0 ? 31 * result + templateId : result;
        result = 31 * result + pow;
        result = 31 * result + (int) angle;
        result = 31 * result + (rel != 0.0f ? Float.floatToIntBits(rel) : 0);
        result = segmentationRect != null ? 31 * result + segmentationRect.hashCode() : result;
        return result;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setDisplayedHeight(float displayedHeight) {
        this.displayedHeight = displayedHeight;
    }

    public void setDisplayedWidth(float displayedWidth) {
        this.displayedWidth = displayedWidth;
    }

    public void setOptional(boolean optional) {
        this.isOptional = optional;
    }

    /**
     * Replaces the point reference without copying it, so later changes to the caller's object
     * show up here.
     */
    public void setP1(SerializablePointF p1) {
        this.p1 = p1;
    }

    public void setP2(SerializablePointF p2) {
        this.p2 = p2;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public ZoomState getZoomState() {
        return zoomState;
    }

}
