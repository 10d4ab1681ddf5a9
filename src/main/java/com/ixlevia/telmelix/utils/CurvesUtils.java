/*
 * Turns a list of control points into a denser polyline along a Catmull-Rom spline.
 * interpolateCurve pads the points with one extra point at each end and slides a four-point window
 * along them. For each window, interpolateSegment samples the span between the two middle points,
 * and interpolateLagrange evaluates one coordinate at a parameter from the window's knots. Knot
 * spacing follows CatmullRomType, and each shared segment endpoint is kept only once.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.CurvePoint;

import java.util.ArrayList;
import java.util.List;

public class CurvesUtils {

    /**
     * Интерполяция Катмулла-Рома (схема Барри-Голдмана) значений values с узлами timeValues в точке t.
     */
    public static float interpolateLagrange(float[] values, float[] timeValues, float t) {
        // Each level blends neighbouring values linearly by t: a1 to a3 span adjacent knots, b1
        // and b2 span two knot gaps, and the last step spans k[1] to k[2]. Equal neighbouring
        // knots divide by zero and give non-finite results.
        float[] p = values;
        float[] k = timeValues;

        float a1 = p[0] * (k[1] - t) / (k[1] - k[0]) + p[1] * (t - k[0]) / (k[1] - k[0]);
        float a2 = p[1] * (k[2] - t) / (k[2] - k[1]) + p[2] * (t - k[1]) / (k[2] - k[1]);
        float a3 = p[2] * (k[3] - t) / (k[3] - k[2]) + p[3] * (t - k[2]) / (k[3] - k[2]);

        float b1 = a1 * (k[2] - t) / (k[2] - k[0]) + a2 * (t - k[0]) / (k[2] - k[0]);
        float b2 = a2 * (k[3] - t) / (k[3] - k[1]) + a3 * (t - k[1]) / (k[3] - k[1]);

        return b1 * (k[2] - t) / (k[2] - k[1]) + b2 * (t - k[1]) / (k[2] - k[1]);
    }

    public static List<CurvePoint> interpolateSegment(List<CurvePoint> curvePoints,
                                                      int startControlPointId,
                                                      int totalControlPointCount,
                                                      CatmullRomType catmullRomType) {
        List<CurvePoint> result = new ArrayList<>();

        float[] xValues = new float[4];
        float[] yValues = new float[4];
        float[] timeValues = new float[4];

        // startControlPointId + 3 must be a valid index. The knots start uniform at 0, 1, 2 and 3.
        for (int k = 0; k < 4; ++k) {
            xValues[k] = curvePoints.get(startControlPointId + k).x;
            yValues[k] = curvePoints.get(startControlPointId + k).y;
            timeValues[k] = k;
        }

        float start, end;
        // Chordal knots advance by the distance between consecutive points, and Centripetal knots
        // by its square root (the 0.25 power of the squared distance). For example, points (0,0)
        // and (3,4) add 5 for Chordal or about 2.24 for Centripetal.
        if (!catmullRomType.equals(CatmullRomType.Uniform)) {
            float timeSum = 0;
            for (int k = 1; k < timeValues.length; k++) {
                float dx = xValues[k] - xValues[k - 1];
                float dy = yValues[k] - yValues[k - 1];
                if (catmullRomType.equals(CatmullRomType.Centripetal)) {
                    timeSum = (float) (timeSum + Math.pow(dx * dx + dy * dy, 0.25));
                } else {
                    timeSum = (float) (timeSum + Math.pow(dx * dx + dy * dy, 0.5));
                }
                timeValues[k] = timeSum;
            }

            start = timeValues[1];
            end = timeValues[2];

        } else {

            start = 1;
            end = 2;
        }

        // totalControlPointCount is the number of points returned, endpoints included. With 4, t
        // takes the values one third and two thirds of the way from start to end, and the segment
        // returns 4 points.
        int middlePointsCount = totalControlPointCount - 1;

        result.add(curvePoints.get(startControlPointId + 1));

        for (int k = 1; k < middlePointsCount; k++) {
            float t = start + k * (end - start) / middlePointsCount;

            float x = interpolateLagrange(xValues, timeValues, t);
            float y = interpolateLagrange(yValues, timeValues, t);

            result.add(new CurvePoint(x, y));
        }

        result.add(curvePoints.get(startControlPointId + 2));

        return result;
    }

    public static List<CurvePoint> interpolateCurve(
            List<CurvePoint> curvePoints, int segmentPointCount, CatmullRomType catmullRomType) {
        List<CurvePoint> inputPoints = new ArrayList<>();
        for (CurvePoint point : curvePoints) {
            inputPoints.add(point.copy());
        }

        // Fewer than three points are returned as copies without interpolation.
        if (inputPoints.size() < 3) {
            return inputPoints;
        }

        if (segmentPointCount < 2) {
            segmentPointCount = 2;
        }

        // For a closed curve, the code wraps around by prepending the point before the last and
        // appending the second point, so A,B,C,A' becomes C,A,B,C,A',B and gives three segments.
        // The second point is copied before the insert at index 0 shifts the indices.
        if (inputPoints.get(0).intersects2D(inputPoints.get(inputPoints.size() - 1))) {
            CurvePoint secondPointCopy = inputPoints.get(1).copy();

            inputPoints.add(0, inputPoints.get(inputPoints.size() - 2).copy());
            inputPoints.add(secondPointCopy);
        } else {
            // For an open curve, the first and last steps are mirrored outward. For example,
            // P0=(0,0) and P1=(1,2) add (-1,-2) before P0.
            float dx0 = inputPoints.get(1).x - inputPoints.get(0).x;
            float dy0 = inputPoints.get(1).y - inputPoints.get(0).y;

            CurvePoint startExtraPoint = new CurvePoint(inputPoints.get(0).x - dx0, inputPoints.get(0).y - dy0);

            float dxn = inputPoints.get(inputPoints.size() - 1).x - inputPoints.get(inputPoints.size() - 2).x;
            float dyn = inputPoints.get(inputPoints.size() - 1).y - inputPoints.get(inputPoints.size() - 2).y;

            CurvePoint endExtraPoint = new CurvePoint(
                    inputPoints.get(inputPoints.size() - 1).x + dxn, inputPoints.get(inputPoints.size() - 1).y + dyn);

            inputPoints.add(0, startExtraPoint);
            inputPoints.add(endExtraPoint);
        }

        List<CurvePoint> result = new ArrayList<>();
        for (int i = 0; i < (inputPoints.size() - 3); i++) {
            List<CurvePoint> segment = interpolateSegment(
                    inputPoints, i, segmentPointCount, catmullRomType);

            // Each segment starts with the previous segment's last point, so that duplicate is
            // dropped. n padded points yield (n-3)*(segmentPointCount-1)+1 points.
            if (result.size() > 0) {
                segment.remove(0);
            }

            result.addAll(segment);
        }

        return result;
    }

    /**
     * Selects how interpolateSegment spaces the knots.
     */
    public enum CatmullRomType {
        Uniform,
        Chordal,
        Centripetal
    }
}
