package com.ixlevia.telmelix.data;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixlevia.telmelix.visual.scatterbrush.DrawingParameters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stroke of the paint tool, stored so it can be replayed on a bitmap of any size: the points
 * as fractions of the bitmap's width and height, the brush (id, tool type, colour, alpha, size as
 * a fraction of the width, spray, erase) and, for scatter brushes, the item placed at each point.
 */
public class PaintPath implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * What a scatter brush placed at one point of the stroke.
     */
    public interface PathPoint extends Serializable {
        DrawingParameters getDrawingParameters();

        PointF getPointF();

        void setPointF(PointF pointF);
    }

    private abstract static class BasePathPoint implements PathPoint {
        private final DrawingParameters drawingParameters;
        private float x;
        private float y;

        BasePathPoint(DrawingParameters drawingParameters, PointF position) {
            this.drawingParameters = drawingParameters;
            setPointF(position);
        }

        @Override
        public DrawingParameters getDrawingParameters() {
            return drawingParameters;
        }

        @Override
        public PointF getPointF() {
            return new PointF(x, y);
        }

        @Override
        public void setPointF(PointF pointF) {
            x = pointF.x;
            y = pointF.y;
        }
    }

    /**
     * A bitmap stamp, given by resource id or by the path of a pack file.
     */
    public static class BitmapItem extends BasePathPoint {
        private final int resourceId;
        private final String resourcePath;

        public BitmapItem(int resourceId, String resourcePath, DrawingParameters drawingParameters, PointF position) {
            super(drawingParameters, position);
            this.resourceId = resourceId;
            this.resourcePath = resourcePath;
        }

        public int getResourceId() {
            return resourceId;
        }

        public String getResourcePath() {
            return resourcePath;
        }
    }

    /**
     * An SVG stamp, given by the sticker id.
     */
    public static class SvgItem extends BasePathPoint {
        private final int svgId;

        public SvgItem(int svgId, DrawingParameters drawingParameters, PointF position) {
            super(drawingParameters, position);
            this.svgId = svgId;
        }

        public int getSvgId() {
            return svgId;
        }
    }

    private float floatSizeBrush;
    private final int colorBrsh;
    private final int opacityAlpha;
    private final int brushId;
    private final float sprayCoef;
    private final int brushToolType;
    private final boolean ifSprayEffectOn;
    private final boolean eraseMode;
    private boolean multiColorBrush;
    private boolean unevenStep;
    private transient Bitmap roundBrshBitmapOriginal;
    private final ArrayList<Float> arrayListFloatX = new ArrayList<>();
    private final ArrayList<Float> arrayListFloatY = new ArrayList<>();
    private final ArrayList<PathPoint> arrayListSvgItems = new ArrayList<>();

    public PaintPath(float floatSizeBrush, int colorBrsh, int opacityAlpha, int brushId, float sprayCoef,
                     int brushToolType, boolean ifSprayEffectOn, boolean eraseMode) {
        this.floatSizeBrush = floatSizeBrush;
        this.colorBrsh = colorBrsh;
        this.opacityAlpha = opacityAlpha;
        this.brushId = brushId;
        this.sprayCoef = sprayCoef;
        this.brushToolType = brushToolType;
        this.ifSprayEffectOn = ifSprayEffectOn;
        this.eraseMode = eraseMode;
    }

    /**
     * Appends a point; pathPoint is the scatter item placed there, or null for a plain brush.
     */
    public void addPathPoint(float x, float y, PathPoint pathPoint) {
        arrayListFloatX.add(x);
        arrayListFloatY.add(y);
        arrayListSvgItems.add(pathPoint);
    }

    public void addPathPoint(int index, float x, float y, PathPoint pathPoint) {
        arrayListFloatX.add(index, x);
        arrayListFloatY.add(index, y);
        arrayListSvgItems.add(index, pathPoint);
    }

    public ArrayList<Float> getArrayListFloatX() {
        return arrayListFloatX;
    }

    public ArrayList<Float> getArrayListFloatY() {
        return arrayListFloatY;
    }

    public ArrayList<PathPoint> getArrayListSvgItems() {
        return arrayListSvgItems;
    }

    public float getFloatSizeBrush() {
        return floatSizeBrush;
    }

    public void setFloatSizeBrush(float floatSizeBrush) {
        this.floatSizeBrush = floatSizeBrush;
    }

    public int getColorBrsh() {
        return colorBrsh;
    }

    public int getOpacityAlpha() {
        return opacityAlpha;
    }

    public int getBrushId() {
        return brushId;
    }

    public float getSprayCoef() {
        return sprayCoef;
    }

    public int getBrushToolType() {
        return brushToolType;
    }

    public boolean isIfSprayEffectOn() {
        return ifSprayEffectOn;
    }

    public boolean isEraseMode() {
        return eraseMode;
    }

    public boolean isMultiColorBrush() {
        return multiColorBrush;
    }

    public void setIfMultiColorBrush(boolean multiColorBrush) {
        this.multiColorBrush = multiColorBrush;
    }

    public boolean isUnevenStep() {
        return unevenStep;
    }

    public void setUnevenStep(boolean unevenStep) {
        this.unevenStep = unevenStep;
    }

    public Bitmap getRoundBrshBitmapOriginal() {
        return roundBrshBitmapOriginal;
    }

    public void setRoundBrshBitmapOriginal(Bitmap roundBrshBitmapOriginal) {
        this.roundBrshBitmapOriginal = roundBrshBitmapOriginal;
    }
}
