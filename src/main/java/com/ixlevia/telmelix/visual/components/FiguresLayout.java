/*
 * Holds the drawn figures as FigureViewComponent children and turns touches into new figures while
 * edit mode is off and the color palette is hidden. A touch passes through inverseScaleMatrix,
 * then a down creates a figure, moves stretch its end point, and up or cancel finish it and notify
 * both listeners. The style fields (colors, alphas, width, glow, radius, type) seed each new
 * figure, are pushed to the active figure whenever a setter runs, and are reloaded from a figure
 * when it becomes active. importFigures and exportFigures convert between children and
 * FigureCookies in coordinates normalized by an offset, a photo size and the additional scale
 * matrix. Most loops cast every child to FigureViewComponent, so only such views may be added.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlevia.telmelix.data.FigureCookies;
import com.ixlevia.telmelix.visual.components.FigureViewComponent.FigureType;

import history.HistoryListener;

import java.util.ArrayList;
import java.util.List;

public class FiguresLayout extends FrameLayout {
    public interface FigureListener {
        void onActiveViewChanged();
        void onFigureFinished();
    }

    /**
     * The additional scale matrix and its inverse are kept in step by setAdditionalScaleMatrix;
     * the forward matrix is used on export, the inverse on touches and import.
     */
    private final Matrix additionalScaleMatrix = new Matrix();
    private final Matrix inverseScaleMatrix = new Matrix();
    
    /**
     * While true, touches are blocked from drawing and from the children.
     */
    public boolean colorPaletteVisible = false;
    
    private FigureListener listener;
    private HistoryListener historyListener;
    
    private FigureViewComponent activeView;
    private FigureType figureType;
    private boolean editMode;
    private float lineWidth;
    private float glowSize;
    private int borderColor;
    private int borderAlpha;
    private int fillColor;
    private int fillAlpha;
    private int glowColor;
    private int glowAlpha;
    /**
     * The touch-down point, used to constrain later moves.
     */
    private float downX;
    private float downY;
    private float cornerRadius;
    /**
     * The figure most recently finished by a touch; removeLastActiveView compares it to the active
     * figure.
     */
    private FigureViewComponent lastView;

    public FiguresLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void enableSoftwareLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public FiguresLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults give an opaque border, an invisible fill (fill alpha 0), glow alpha 100, line
        // width 10 and no glow; the colors start at 0.
        figureType = FigureType.LINE;
        editMode = false;
        borderAlpha = 255;
        fillAlpha = 0;
        glowAlpha = 100;
        cornerRadius = 0.0f;
        lineWidth = 10;
        glowSize = 0;

        // Forces software rendering for this layout and the figures drawn inside it.
        enableSoftwareLayer();
    }

    private void startFigure(MotionEvent event) {
        FigureType type;

        // CIRCLE becomes an OVAL view, while LINE_HORIZONTAL, LINE_VERTICAL and any unlisted type
        // become LINE views; the constraints that set these types apart are applied later in
        // updateFigure, which still checks figureType.
        if (figureType == FigureType.RECTANGLE) {
            type = FigureType.RECTANGLE;
        } else if (figureType == FigureType.CIRCLE || figureType == FigureType.OVAL) {
            type = FigureType.OVAL;
        } else if (figureType == FigureType.THIN_ARROW) {
            type = FigureType.THIN_ARROW;
        } else if (figureType == FigureType.STAR) {
            type = FigureType.STAR;
        } else if (figureType == FigureType.TRIANGLE) {
            type = FigureType.TRIANGLE;
        } else if (figureType == FigureType.RHOMBUS) {
            type = FigureType.RHOMBUS;
        } else {
            type = FigureType.LINE;
        }
        
        activeView = new FigureViewComponent(getContext(), type);
        activeView.setAdditionalScaleMatrix(additionalScaleMatrix);
        // Side controls are turned on for rectangle, oval, triangle and rhombus, but not for a
        // circle even though it produces an oval view.
        activeView.setDrawSideControls(figureType == FigureType.RECTANGLE  || figureType == FigureType.OVAL || figureType == FigureType.TRIANGLE || figureType == FigureType.RHOMBUS);
        activeView.setHistoryUpdateListener(historyListener);
        activeView.setParentLayout(this);
        activeView.setColor(borderColor);
        activeView.setFillColor(fillColor);
        activeView.setFillAlpha(fillAlpha);
        activeView.setBorderAlpha(borderAlpha);
        activeView.setLineWidth(lineWidth);
        activeView.setGlowColor(glowColor);
        activeView.setGlowSize(glowSize);
        activeView.setGlowAlpha(glowAlpha);
        activeView.setCornerRadius(cornerRadius);
        // The figure starts at zero size on the touch point.
        activeView.setStartPoint(event.getX(), event.getY());
        activeView.setEndPoint(event.getX(), event.getY());
        downX = event.getX();
        downY = event.getY();
        addView(activeView);
    }
    
    private void updateFigure(MotionEvent event) {
        // Horizontal and vertical lines keep one coordinate of the down point, so the figure stays
        // on one axis.
        if (figureType == FigureType.LINE_HORIZONTAL) {
            activeView.setEndPoint(event.getX(), downY);
        }
        else if (figureType == FigureType.LINE_VERTICAL) {
            activeView.setEndPoint(downX, event.getY());
        } else if (figureType == FigureType.CIRCLE || figureType == FigureType.STAR) {
            // Circles and stars are kept square: both sides take the larger drag distance in the
            // drag direction. With down (100,100) and a move to (130,80), max is 30 and the end
            // becomes (130,70).
            float max = Math.max(Math.abs(downX - event.getX()),  Math.abs(downY - event.getY()));
            activeView.setEndPoint(downX + (event.getX() > downX ? max : -max), downY + (event.getY() > downY ? max : -max));
        } else {
            activeView.setEndPoint(event.getX(), event.getY());
        }
    }    
    
    private void finishFigure() {
        // Cancel also reaches here, so an interrupted gesture still keeps its figure.
        lastView = activeView;
        lastView.release();
        if (listener != null) {
            listener.onFigureFinished();
        }
        if (historyListener != null) {
            historyListener.onHistoryUpdate();
        }
    }

    /**
     * Returns the x scale of the inverse matrix; with no rotation or skew, an additional scale of
     * 2 gives 0.5.
     */
    public float getAdditionalScaleX() {
        float[] values = new float[9];
        inverseScaleMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setActiveView(FigureViewComponent v) {
        // Reselecting the same figure does nothing, and null clears the selection without
        // notifying the listener.
        if (activeView == v) {
            return;
        }
        
        activeView = v;
        if (activeView == null) {
            return;
        }
        
        // Every child is invalidated so each one redraws after the selection change.
        for (int i = 0; i < getChildCount(); ++i) {
            FigureViewComponent view = (FigureViewComponent) getChildAt(i);
            view.invalidate();
        }
        // The selected figure's style becomes the layout's current style, so later setters and new
        // figures use it; the listener is told afterwards, so it reads the updated values.
        lineWidth = activeView.getLineWidth();
        glowSize = activeView.getGlowSize();
        borderColor = activeView.getColor();
        fillColor = activeView.getFillColor();
        fillAlpha = activeView.getFillAlpha();
        borderAlpha = activeView.getBorderAlpha();
        glowColor = activeView.getGlowColor();
        glowAlpha = activeView.getGlowAlpha();
        cornerRadius = activeView.getCornerRadius();
        figureType = activeView.getType();

        if (listener != null) {
            listener.onActiveViewChanged();
        }
    }
    
    public void removeActiveView() {
        if (activeView != null) {
            // History is updated only when a figure was actually removed.
            removeView(activeView);
            if (historyListener != null) {
                historyListener.onHistoryUpdate();
            }
        }
        // The topmost remaining figure becomes active; when none is left, edit mode is dropped, so
        // the next touch draws again.
        if (getChildCount() > 0) {
            setActiveView((FigureViewComponent) getChildAt(getChildCount() - 1));
        } else {
            setActiveView(null);
            setEditMode(false);
        }
    }
    
    public void removeLastActiveView() {
        // Removes only if the active figure is the one last finished by touch; after another
        // figure is selected, or after an import, this does nothing.
        if (lastView == activeView) {
            removeActiveView();
        }
    }
    
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While drawing, or while the palette shows, every touch is taken from the children; in
        // edit mode with the palette hidden, the children receive them.
        return !editMode || colorPaletteVisible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture unhandled in edit mode or while the palette
        // shows.
        if (editMode) {
            return false;
        }

        if (colorPaletteVisible) {
            return false;
        }

        // Maps the event in place from screen space into figure space by undoing the additional
        // scale.
        event.transform(inverseScaleMatrix);
        
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            updateFigure(event);
            break;
            
        case MotionEvent.ACTION_DOWN:
            // showGrid and hideGrid bracket each gesture, on the down and on the up or cancel.
            GridPainter.showGrid();
            startFigure(event);
            break;
            
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            GridPainter.hideGrid();
            finishFigure();
            break;

        default:
            break;
        }
        
        // Consuming every event in drawing mode keeps the move and up events coming.
        return true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public FigureType getFigureType() {
        return figureType;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
        if (activeView != null) {
            activeView.setBorderAlpha(borderAlpha);
        }
    }

    public FigureViewComponent getActiveView() {
        return activeView;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public int getGlowColor() {
        return glowColor;
    }

    public float getGlowSize() {
        return glowSize;
    }

    public int getGlowAlpha() {
        return glowAlpha;
    }

    public void setGlowColor(int glowColor) {
        // The stored glow alpha is sent after the color, so it is the last alpha the figure
        // receives; the fill and border color setters do the same.
        this.glowColor = glowColor;
        if (activeView != null) {
            activeView.setGlowColor(glowColor);
            activeView.setGlowAlpha(glowAlpha);
        }
    }

    public void setGlowAlpha(int glowAlpha) {
        this.glowAlpha = glowAlpha;
        if (activeView != null) {
            activeView.setGlowAlpha(glowAlpha);
        }
    }

    public void setGlowSize(float glowSize) {
        this.glowSize = glowSize;
        if (activeView != null) {
            activeView.setGlowSize(glowSize);
        }
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;        
        if (activeView != null) {
            activeView.setFillAlpha(fillAlpha);
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        if (activeView != null) {
            activeView.setFillColor(fillColor);
            activeView.setFillAlpha(fillAlpha);
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        if (activeView != null) {
            activeView.setColor(borderColor);
            activeView.setBorderAlpha(borderAlpha);
        }
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;        
        if (activeView != null) {
            activeView.setLineWidth(lineWidth);
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (activeView != null) {
            activeView.setCornerRadius(cornerRadius);
        }
    }

    public void setFigureType(FigureType figureType) {
        // Choosing a type always leaves edit mode and hides the controls on every figure, just as
        // setEditMode(false) would.
        this.figureType = figureType;
        editMode = false;

        for (int i = 0; i < getChildCount(); ++i) {
            FigureViewComponent view = (FigureViewComponent) getChildAt(i);

            view.setDrawControls(editMode);
            view.invalidate();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        for (int i = 0; i < getChildCount(); ++i) {
            FigureViewComponent view = (FigureViewComponent) getChildAt(i);
            // Controls are drawn on every figure exactly while edit mode is on.
            view.setDrawControls(editMode);
            view.invalidate();
        }
    }
    
    public void setColorPaletteVisible(boolean visible) {
        this.colorPaletteVisible = visible;

        if (activeView != null) {
            // Only the active figure's controls are toggled; they hide while the palette is shown.
            activeView.setDrawControls(!visible);
            activeView.invalidate();
        }
    }

    public void setChildViewsEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); ++i) {
            FigureViewComponent child = (FigureViewComponent) getChildAt(i);

            // The active figure stays enabled even when the rest are disabled.
            child.setEnabled(enabled || child == activeView);
            child.invalidate();
        }
    }

    public void setListener(FigureListener listener) {
        this.listener = listener;
    }

    public void setHistoryUpdateListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    public void setAdditionalScaleMatrix(Matrix lastScaleMatrix) {
        additionalScaleMatrix.set(lastScaleMatrix);
        // The inverse is recomputed on every set; if the matrix cannot be inverted, Matrix.invert
        // leaves the previous inverse in place.
        additionalScaleMatrix.invert(inverseScaleMatrix);
        
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Only this loop checks the child type before casting.
            if (v instanceof FigureViewComponent) {
                ((FigureViewComponent) v).setAdditionalScaleMatrix(additionalScaleMatrix);
            }
        }
        
        invalidate();
    }

    public void importFigures(List<FigureCookies> list, int offsetX, int offsetY, int photoSize) {
        // A null list leaves the current figures untouched; an empty list removes them all and
        // clears the selection but keeps the style fields.
        if (list == null) {
            return;
        }

        removeAllViews();
        activeView = null;
        float[] values = new float[9];
        inverseScaleMatrix.getValues(values);
        // Line widths are scaled by this inverse x scale, e.g. stored width 0.01 with photoSize
        // 800 and inverse scale 0.5 gives 4.
        float mr = values[Matrix.MSCALE_X];

        for (FigureCookies c : list) {
            // Normalized points are scaled by photoSize, shifted by the offset, and then mapped
            // through the inverse; with x1 0.25, photoSize 800 and offsetX 40 the point is 240, or
            // 120 after an inverse scale of 0.5.
            float x1 = c.getX1() * photoSize + offsetX;
            float y1 = c.getY1() * photoSize + offsetY;
            float x2 = c.getX2() * photoSize + offsetX;
            float y2 = c.getY2() * photoSize + offsetY;
            // The rect is sorted before mapping so mapRect yields proper bounds; the drag
            // direction is restored from x1, y1, x2, y2 further down.
            RectF rect = new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x2, x1), Math.max(y2, y1));
            inverseScaleMatrix.mapRect(rect);

            float lineWidth = c.getWidth() * mr * photoSize;
            // The corner radius is scaled by photoSize only, not by the inverse scale, and is
            // capped at 60.
            float cornerRadius = c.getCornerRadius() * photoSize;

            activeView = new FigureViewComponent(getContext(), c.getType());
            activeView.setAdditionalScaleMatrix(additionalScaleMatrix);
            activeView.setHistoryUpdateListener(historyListener);
            activeView.setDrawSideControls(c.getDrawSideControls());
            activeView.setParentLayout(this);
            activeView.setColor(c.getColor());
            activeView.setBorderAlpha(c.getAlpha());
            activeView.setFillColor(c.getFillColor());
            activeView.setFillAlpha(c.getFillAlpha());
            activeView.setLineWidth(lineWidth);
            activeView.setAngle(c.getAngle());
            activeView.setGlowColor(c.getGlowColor());
            activeView.setGlowSize(c.getGlowSize());
            activeView.setGlowAlpha(c.getGlowAlpha());
            activeView.setCornerRadius(Math.min(cornerRadius, 60.0f));
            // Imported figures show controls according to the current edit mode.
            activeView.setDrawControls(editMode);

            // The start takes the side the original start was on, e.g. x1 greater than x2 puts
            // startX at rect.right.
            float startX = x1 < x2 ? rect.left : rect.right;
            float startY = y1 < y2 ? rect.top : rect.bottom;
            float endX = x2 > x1 ? rect.right : rect.left;
            float endY = y2 > y1 ? rect.bottom : rect.top;
            activeView.setCoordinates(startX, startY, endX, endY);
            activeView.setBounds(rect);
            addView(activeView);
        }
        
        // The last imported figure becomes active and supplies the style, as in setActiveView, but
        // no listener is notified and the other figures are not invalidated.
        if (activeView != null) {
            lineWidth = activeView.getLineWidth();
            glowSize = activeView.getGlowSize();
            borderColor = activeView.getColor();
            fillColor = activeView.getFillColor();
            borderAlpha = activeView.getBorderAlpha();
            fillAlpha = activeView.getFillAlpha();
            glowColor = activeView.getGlowColor();
            glowAlpha = activeView.getGlowAlpha();
            cornerRadius = activeView.getCornerRadius();
            figureType = activeView.getType();
        }
    }

    /**
     * Reverses importFigures: points go through the forward matrix, lose the offset and are
     * divided by photoSize. A start at 120 with scale 2 becomes 240, then (240 - 40) / 800 = 0.25.
     * photoSize must be nonzero, since float division gives Infinity or NaN instead of throwing.
     */
    public ArrayList<FigureCookies> exportFigures(int offsetX, int offsetY, int photoSize) {
        float[] values = new float[9];
        additionalScaleMatrix.getValues(values);
        ArrayList<FigureCookies> c = new ArrayList<FigureCookies>();

        for (int i = 0; i < getChildCount(); ++i) {
            FigureViewComponent figureView = (FigureViewComponent) getChildAt(i);

            float x1 = figureView.getStartX();
            float y1 = figureView.getStartY();
            float x2 = figureView.getEndX();
            float y2 = figureView.getEndY();
            RectF rect = new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x2, x1), Math.max(y2, y1));
            additionalScaleMatrix.mapRect(rect);

            // The width uses the forward x scale, so it returns to the value importFigures started
            // from.
            float width = (figureView.getLineWidth() * values[Matrix.MSCALE_X]) / photoSize;
            float newx1, newx2, newy1, newy2;
            // The sorted rect loses direction, so the original ordering decides which edge becomes
            // the first point; equal coordinates take the else branch with the same result.
            if (x1 < x2) {
                newx1 = (rect.left - offsetX) / photoSize;
                newx2 = (rect.right - offsetX) / photoSize;
            } else {
                newx1 = (rect.right - offsetX) / photoSize;
                newx2 = (rect.left - offsetX) / photoSize;
            }
            
            if (y1 < y2) {
                newy1 = (rect.top - offsetY) / photoSize;
                newy2 = (rect.bottom - offsetY) / photoSize;
            } else {
                newy1 = (rect.bottom - offsetY) / photoSize;
                newy2 = (rect.top - offsetY) / photoSize;
            }

            // The corner radius is divided by photoSize only, matching import, but a radius capped
            // at 60 on import does not come back larger.
            float cornerRadius = figureView.getCornerRadius() / photoSize;

            // The constructor takes x1, x2, y1, y2 in that order.
            c.add(new FigureCookies(newx1, newx2,newy1, newy2, figureView.getAngle(), 
                    figureView.getColor(), figureView.getBorderAlpha(),  width, figureView.getGlowAlpha(), 
                    figureView.getGlowSize(), figureView.getGlowColor(), figureView.getType(), 
                    figureView.isDrawSideControls(), figureView.getFillColor(), figureView.getFillAlpha(), 
                    20.0f / photoSize, cornerRadius));
        }
        
        // Figures come out in child order, bottom first, and no figures gives an empty list.
        return c;
    }
}
