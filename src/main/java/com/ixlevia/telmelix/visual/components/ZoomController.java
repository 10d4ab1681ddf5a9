/*
 * Keeps a ZoomState's zoom and pan within limits, using the quotient from an AspectQuotient source
 * that it observes. pan moves by a screen fraction scaled down by zoom, clamps, and notifies.
 * Whenever the source changes, update re-clamps zoom and pan. setZoomSource must be called before
 * pan or clampPan, since both read the source.
 */
package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.data.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class ZoomController implements Observer {
    private ZoomState zoomState;
    private AspectQuotient zoomSource;

    public ZoomController(){
        zoomState = new ZoomState();
    }

    public ZoomController(ZoomState zoomState){
        this.zoomState = zoomState;
    }

    public ZoomState getZoomState(){
        return zoomState;
    }

    public void clampPan() {
        // Each axis is kept within 0.5 plus or minus maxPan, with x using getZoomIn and y using
        // getZoomOut of the quotient. For example, zoom 2 gives maxPan 0.25, so pan is kept within
        // 0.25..0.75.
        float scale = zoomSource.get();
        float panXMin = 0.5f - getMaxPan(zoomState.getZoomIn(scale));
        float panXMax = 0.5f + getMaxPan(zoomState.getZoomIn(scale));
        float panYMin = 0.5f - getMaxPan(zoomState.getZoomOut(scale));
        float panYMax = 0.5f + getMaxPan(zoomState.getZoomOut(scale));

        if (zoomState.getPanX() < panXMin) {
            zoomState.setPanX(panXMin);
        }
        if (zoomState.getPanX() > panXMax) {
            zoomState.setPanX(panXMax);
        }
        if (zoomState.getPanY() < panYMin) {
            zoomState.setPanY(panYMin);
        }
        if (zoomState.getPanY() > panYMax) {
            zoomState.setPanY(panYMax);
        }
    }

    public void clampZoom() {
        // Keeps zoom within 1..15.
        if (zoomState.getZoom() < 1.0f) {
            zoomState.setZoom(1.0f);
        } else if (zoomState.getZoom() > 15.0f) {
            zoomState.setZoom(15.0f);
        }
    }

    public void pan(float dx, float dy) {
        float scale = zoomSource.get();
        // Dividing by zoom makes the same drag move the content less when zoomed in; for example,
        // dx 0.1 at zoom 4 changes pan by 0.025.
        zoomState.setPanX(zoomState.getPanX() + dx / zoomState.getZoomIn(scale));
        zoomState.setPanY(zoomState.getPanY() + dy / zoomState.getZoomOut(scale));
        clampPan();
        zoomState.notifyObservers();
    }

    private float getMaxPan(float zoom) {
        // Zero for zoom of 1 or less, which pins the pan at 0.5. For example, zoom 2 gives 0.25
        // and zoom 4 gives 0.375.
        return Math.max(0, (zoom - 1) / zoom * 0.5f);
    }

    public void setZoomSource(AspectQuotient view) {
        // Unregisters from the old source so that only the current one triggers update.
        if (zoomSource != null) {
            zoomSource.deleteObserver(this);
        }

        zoomSource = view;
        zoomSource.addObserver(this);
    }

    public void setViewPoints(float x1, float y1, float x2, float y2) {
        zoomState.setRect(x1, y1, x2, y2);
        zoomState.notifyObservers();
    }

    @Override
    public void update(Observable o, Object arg) {
        // A change in the quotient changes the limits, so zoom and pan are both clamped again.
        clampZoom();
        clampPan();
    }
}
