/*
 * Holds a polygon outline as a flat array of x,y coordinates, with cached bounds and a
 * point-in-polygon test. setRect and rotate recompute the public bounds fields through
 * updateBounds. setFromRect fills the points without recomputing them. rotate turns the outline
 * about the pivot last given to setPivot, which is 0,0 if none was given. It turns the outline in
 * place, together with any anchor points, using one Matrix that every instance shares.
 */
package com.ixlevia.telmelix.data;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

public class PolygonShape {
    /**
     * Flattened vertex list: x values sit at even indices and y values at the following odd index.
     */
    private float[] points;
    private float pivotX;
    private float pivotY;
    /**
     * Shared by every instance; rotate overwrites it with setRotate before each use, so no
     * transform carries over from an earlier call.
     */
    private static Matrix matrix = new Matrix();
    /**
     * Each value is a two-element [x, y] array, rotated in place along with the outline.
     */
    private Map<UUID, float[]> anchorPoints;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float width;
    public float height;
    /**
     * The angle of the last rotate call since the outline was set; 0 for an unrotated outline.
     */
    public float rotation;

    /**
     * Walks the array from the end and sends even indices to the x range and odd ones to the y
     * range. For setRect(0, 0, 4, 2) it gives minX 0, maxX 4, minY 0, maxY 2, width 4 and height
     * 2. With an empty array the extremes keep their start values, and width and height overflow
     * to negative infinity.
     */
    private void updateBounds() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;

        int size = points.length - 1;
        for (int i = size; i >= 0; i--) {
            if (i % 2 == 0) {
                if (minX > points[i]) {
                    minX = points[i];
                }
                if (maxX < points[i]) {
                    maxX = points[i];
                }
            } else {
                if (minY > points[i]) {
                    minY = points[i];
                }
                if (maxY < points[i]) {
                    maxY = points[i];
                }
            }
        }
        width = maxX - minX;
        height = maxY - minY;
    }

    /**
     * Returns false while no points are set. Each edge that a rightward ray from (x, y) crosses
     * flips the result. For the square 0..4, the point (2, 2) crosses only the right edge and
     * returns true.
     */
    public boolean contains(float x, float y) {
        boolean result = false;
        if (points != null) {
            int size = points.length / 2;
            // Even-odd ray casting over the polygon edges
            for (int i = 0, j = size - 1; i < size; j = i++) {
                // The half-open test lets exactly one endpoint lie at or below y, so the edge's
                // two y values differ and the division below never divides by zero. Horizontal
                // edges are skipped.
                if ((points[i * 2 + 1] <= y && y < points[j * 2 + 1]) || (points[j * 2 + 1] <= y && y < points[i * 2 + 1])) {
                    if (x < (points[j * 2] - points[i * 2]) * (y - points[i * 2 + 1]) / (points[j * 2 + 1] - points[i * 2 + 1]) + points[i * 2]) {
                        result = !result;
                    }
                }
            }
        }
        return result;
    }

    public Map<UUID, float[]> getAnchorPoints() {
        return anchorPoints;
    }

    public float getHeight() {
        return height;
    }

    public float[] getPoints() {
        return points;
    }

    /**
     * Points are mapped from their current positions, so the turns accumulate while rotation
     * records only the last argument: two rotate(30) calls leave the outline turned 60 degrees
     * with rotation at 30.
     */
    public void rotate(float degree) {
        rotation = degree;
        matrix.setRotate(degree, pivotX, pivotY);
        // Modifies the array in place, so an array obtained earlier from getPoints sees the new
        // coordinates.
        matrix.mapPoints(points);
        if (anchorPoints != null && !anchorPoints.isEmpty()) {
            for (Map.Entry<UUID, float[]> entry : anchorPoints.entrySet()) {
                matrix.mapPoints(entry.getValue());
            }
        }
        updateBounds();
    }

    public void setRect(float left, float top, float right, float bottom) {
        points = new float[]{left, top, right, top, right, bottom, left, bottom};
        rotation = 0;
        updateBounds();
    }

    /**
     * Uses the same vertex order as setRect (top-left, top-right, bottom-right, bottom-left), but
     * leaves the bounds fields and rotation as they were.
     */
    public void setFromRect(RectF rect) {
        points = new float[8];
        points[0] = rect.left;
        points[1] = rect.top;
        points[2] = rect.right;
        points[3] = rect.top;
        points[4] = rect.right;
        points[5] = rect.bottom;
        points[6] = rect.left;
        points[7] = rect.bottom;
    }

    /**
     * Replaces any previous map. When a UUID repeats, the later point wins, and each point is
     * copied into a new array.
     */
    public void setAnchorPoints(List<Pair<UUID, PointF>> objects) {
        anchorPoints = new HashMap<>();
        for (int i = 0; i < objects.size(); i++) {
            anchorPoints.put(objects.get(i).getFirst(), new float[]{objects.get(i).getSecond().x, objects.get(i).getSecond().y});
        }
    }

    public void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    /**
     * Builds a new RectF from the cached bounds on each call.
     */
    public RectF getBoundsRect() {
        return new RectF(minX, minY, maxX, maxY);
    }

    public float getWidth() {
        return width;
    }
}
