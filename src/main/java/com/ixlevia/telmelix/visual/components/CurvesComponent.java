/*
 * Implements an Android View that edits four tone curves, chosen by channel numbers 1 to 4 and
 * drawn in white, red, green and blue, over a dashed grid of thirds. Each channel keeps a list of
 * control points in view pixels and a polyline interpolated from them with CurvesUtils, and
 * activePoints aliases the edited channel's list so touch edits change it in place. setup must run
 * after layout, because it builds bounds and corner points from the view size, then loads points
 * from a float cookie or a default diagonal; getCookie writes them back in the same 0–255 format.
 * Touch down selects or inserts a point, move drags it and up records an undo entry, and each step
 * is reported to the host context as a CurvesEditListener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CurvePoint;
import com.ixlevia.telmelix.data.CurvePoints;
import com.ixlevia.telmelix.utils.CurvesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CurvesComponent extends View {
	/**
	 * Channel being edited: 1 is the white curve, 2 red, 3 green and 4 blue, matching the switches
	 * below; any other value leaves activePoints and currentCurve unchanged in switchChannel.
	 */
	private int activeChannel = 1;
    /**
     * Undo entries tag a point list with its channel, and the top entry is the current state, so
     * undo needs at least two. Redo holds the entries popped by undo and is cleared by every new
     * save.
     */
    private ArrayList<CurvePoints> undoHistory;
    private ArrayList<CurvePoints> redoHistory;
	
	/**
	 * Control points per channel in view pixels; insertPoint and movePoint keep them in x order,
	 * and the first and last are the end points of the curve.
	 */
	private List<CurvePoint> masterPoints;
	private List<CurvePoint> redPoints;
	private List<CurvePoint> greenPoints;
	private List<CurvePoint> bluePoints;
	
	/**
	 * Interpolated polylines drawn for each channel, rebuilt from the matching point list whenever
	 * it changes.
	 */
	private List<CurvePoint> masterCurve;
	private List<CurvePoint> redCurve;
	private List<CurvePoint> greenCurve;
	private List<CurvePoint> blueCurve;
	
	/**
	 * Polyline of the active channel; onDraw draws it with shadow and handles, and isNearCurve
	 * hit-tests touches against it.
	 */
	private List<CurvePoint> currentCurve;
	
	/**
	 * Alias of the active channel's point list, not a copy, so inserting, moving or removing here
	 * edits that channel directly.
	 */
	private List<CurvePoint> activePoints;

	/**
	 * Copy of the cookie passed to setup, or null for the default diagonal; saveState rebuilds a
	 * channel's starting points from it.
	 */
	private float[] initialCookie;
	
	private int pointRadius;
    
    /**
     * Hit distance in pixels, ten stroke widths; point picking uses twice this radius and curve
     * picking uses it as the allowed detour. It is read from the application's resources when the
     * class loads.
     */
    private final static int touchTolerance = PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.cp_paint_stroke) * 10;
    private int brushWidth;
    
    /**
     * Drawing area in view pixels, the full view after setup; all cookie coordinates are scaled
     * against it.
     */
    private Rect bounds;

    private Paint guidePaint;
    private Paint curvePaint;
    private Paint shadowPaint;
    private Paint pointPaint;
    private Paint selectedPointPaint;
    private Paint dashPaint;
    private Paint masterPaint;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint bluePaint;
	
	/**
	 * Corners of bounds, null until setup runs, and onDraw draws nothing while any of them is
	 * null. Each default channel starts from copies of bottomLeft and topRight, the rising
	 * diagonal.
	 */
	private CurvePoint topLeft;
	private CurvePoint topRight;
	private CurvePoint bottomLeft;
	private CurvePoint bottomRight;

    /**
     * Shared by every path drawn in onDraw and drawCurve, so it is reset before each use.
     */
    private final Path curvePath = new Path();

    /**
     * Callbacks to the host: changed after edits, undo and redo; point removed after removePoint;
     * touched on every touch down.
     */
    public interface CurvesEditListener {
        void onCurvesChanged();
        void onPointRemoved();
        void onCurvesTouched();
    }

    private CurvesEditListener listener;

    public CurvesComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        initialize(context);
	}

	public CurvesComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

        initialize(context);
	}

    private void initialize(Context context) {
        bounds = new Rect();

        activePoints = new ArrayList<>();
        masterPoints = new ArrayList<>();
        redPoints = new ArrayList<>();
        greenPoints = new ArrayList<>();
        bluePoints = new ArrayList<>();

        masterCurve = new ArrayList<>();
        redCurve = new ArrayList<>();
        greenCurve = new ArrayList<>();
        blueCurve = new ArrayList<>();

        undoHistory = new ArrayList<>();
        redoHistory = new ArrayList<>();

        // The hosting Context must implement CurvesEditListener, or this cast throws
        // ClassCastException when the view is created.
        listener = (CurvesEditListener) context;
        brushWidth = context.getResources().getDimensionPixelSize(R.dimen.cp_paint_stroke) * 3;
        pointRadius = context.getResources().getDimensionPixelSize(R.dimen.cp_paint_stroke) * 6;

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(brushWidth / 3f);
        guidePaint.setColor(0xffffffff);

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(brushWidth);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(brushWidth);
        // The OUTER blur draws only the glow outside the stroke, giving the active curve a halo
        // with a radius of brushWidth.
        shadowPaint.setMaskFilter(new BlurMaskFilter(brushWidth, BlurMaskFilter.Blur.OUTER));
        shadowPaint.setColor(getResources().getColor(R.color.button_color_normal));

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(brushWidth);

        selectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPointPaint.setStyle(Paint.Style.FILL);
        selectedPointPaint.setStrokeWidth(brushWidth);
        selectedPointPaint.setColor(getResources().getColor(R.color.button_color_normal));

        masterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        masterPaint.setStyle(Paint.Style.STROKE);
        masterPaint.setStrokeWidth(brushWidth / 1.5f);
        masterPaint.setColor(0xffffffff);
        masterPaint.setAlpha(160);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(brushWidth / 1.5f);
        redPaint.setColor(0xffff0000);
        redPaint.setAlpha(160);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(brushWidth / 1.5f);
        greenPaint.setColor(0xff00ff00);
        greenPaint.setAlpha(160);

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(brushWidth / 1.5f);
        bluePaint.setColor(0xff0000ff);
        bluePaint.setAlpha(160);

        int dashSize = getResources().getDimensionPixelSize(R.dimen.cp_dash_size);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { dashSize, dashSize }, 0));
        dashPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.cp_dash_thickness));

        // BlurMaskFilter is not drawn under hardware acceleration, so the view renders in software
        // for the shadow to appear.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

	public int getActiveChannel() {
		return activeChannel;
	}
	
	/**
	 * Index of the selected point in activePoints, or -1 when none is selected.
	 */
	private int selectedIndex = -1;
	
	public void setup(int channel, float[] cookie, boolean notify) {
        // Uses the current view size, so calling this before layout gives an empty rect and
        // collapses every point onto the origin.
        bounds = new Rect(0, 0, getWidth(), getHeight());

        activeChannel = channel;
        topLeft = new CurvePoint(bounds.left, bounds.top);
        topRight = new CurvePoint(bounds.right, bounds.top);
        bottomLeft = new CurvePoint(bounds.left, bounds.bottom);
        bottomRight = new CurvePoint(bounds.right, bounds.bottom);

        // The clone keeps later changes to the caller's array from altering the starting points
        // used for undo.
        initialCookie = cookie == null ? null : cookie.clone();
        if (cookie != null) {
        	loadControlPoints(cookie);
        }
        else {
        	masterPoints.clear();
        	redPoints.clear();
        	greenPoints.clear();
        	bluePoints.clear();
        	masterPoints.add(bottomLeft.copy());
        	masterPoints.add(topRight.copy());
        	redPoints.add(bottomLeft.copy());
        	redPoints.add(topRight.copy());
        	greenPoints.add(bottomLeft.copy());
        	greenPoints.add(topRight.copy());
        	bluePoints.add(bottomLeft.copy());
        	bluePoints.add(topRight.copy());

            masterCurve = CurvesUtils.interpolateCurve(masterPoints, 50, CurvesUtils.CatmullRomType.Chordal);
            redCurve = CurvesUtils.interpolateCurve(redPoints, 50, CurvesUtils.CatmullRomType.Chordal);
            greenCurve = CurvesUtils.interpolateCurve(greenPoints, 50, CurvesUtils.CatmullRomType.Chordal);
            blueCurve = CurvesUtils.interpolateCurve(bluePoints, 50, CurvesUtils.CatmullRomType.Chordal);
        }

        // Points activePoints and currentCurve at the chosen channel and clears the selection,
        // since setChannel passes true.
        setChannel(activeChannel);
        if (notify) {
            listener.onCurvesChanged();
        }
	}
	
	/**
	 * Cookie layout: slots 0 to 3 hold the number of floats used by the master, red, green and
	 * blue channels, two per point, and the x, y pairs follow from slot 4 in that order. With
	 * cookie[0] = 4 and cookie[1] = 6, master reads slots 4 to 7 and red reads slots 8 to 13.
	 */
	private void loadControlPoints(float[] cookie) {
		int before;
		int currentIndex = 4;
		
		before = currentIndex;
		currentIndex = (int) (currentIndex + cookie[0]);
		masterPoints = buildPoints(before, currentIndex, cookie);
		
		before = currentIndex;
		currentIndex = (int) (currentIndex + cookie[1]);
		redPoints = buildPoints(before, currentIndex, cookie);
		
		before = currentIndex;
		currentIndex = (int) (currentIndex + cookie[2]);
		greenPoints = buildPoints(before, currentIndex, cookie);
		
		before = currentIndex;
		currentIndex = (int) (currentIndex + cookie[3]);
		bluePoints = buildPoints(before, currentIndex, cookie);

        masterCurve = CurvesUtils.interpolateCurve(masterPoints, 50, CurvesUtils.CatmullRomType.Chordal);
        redCurve = CurvesUtils.interpolateCurve(redPoints, 50, CurvesUtils.CatmullRomType.Chordal);
        greenCurve = CurvesUtils.interpolateCurve(greenPoints, 50, CurvesUtils.CatmullRomType.Chordal);
        blueCurve = CurvesUtils.interpolateCurve(bluePoints, 50, CurvesUtils.CatmullRomType.Chordal);
	}
	
	/**
	 * Reads the x, y pairs in slots from to to−1 and maps each 0–255 value into bounds, flipping y
	 * so 0 is the bottom edge and 255 the top. With bounds 510 by 300, the pair 127, 128 gives x =
	 * 510·127/255 = 254 and y = 300·127/255 ≈ 149.4.
	 */
	private List<CurvePoint> buildPoints(int from, int to, float[] cookie) {
		List<CurvePoint> result = new ArrayList<>();
		int bw = bounds.width();
		int bh = bounds.height();
		for (int i = from; i < to; i += 2) {
			float x = bounds.left + (bw * cookie[i]) / 255f;
			float y = bounds.top + (bh * (255 - cookie[i + 1])) / 255f;
			CurvePoint point = new CurvePoint(x, y);
			result.add(point);
		}
		
		return result;
	}

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Draws an inactive channel as a thin translucent line; the active channel returns at once
     * because onDraw paints it afterwards in its own style. Two horizontal lines, from the left
     * edge to the first point and from the last point to the right edge, carry the curve across
     * the full width.
     */
    private void drawCurve(int channel, Canvas canvas) {
        if (activeChannel == channel)
            return;

        Paint paint = null;
        List<CurvePoint> curve = null;
        CurvePoint left = null;
        CurvePoint right = null;

        switch (channel) {
            case 1:
                paint = masterPaint;
                curve = masterCurve;
                left = masterPoints.get(0);
                right = masterPoints.get(masterPoints.size() - 1);
                break;
            case 2:
                paint = redPaint;
                curve = redCurve;
                left = redPoints.get(0);
                right = redPoints.get(redPoints.size() - 1);
                break;
            case 3:
                paint = greenPaint;
                curve = greenCurve;
                left = greenPoints.get(0);
                right = greenPoints.get(greenPoints.size() - 1);
                break;
            case 4:
                paint = bluePaint;
                curve = blueCurve;
                left = bluePoints.get(0);
                right = bluePoints.get(bluePoints.size() - 1);
                break;
        }

        // A null curve is reached only for a channel number outside 1 to 4.
        if (curve == null) return;

        boolean moveTo = true;
        curvePath.reset();
        for (CurvePoint point : curve) {
            if (moveTo) {
                curvePath.moveTo(point.x, point.y);
                moveTo = false;
            }
            else {
                curvePath.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(curvePath, paint);
        if (left != null && right != null) {
            canvas.drawLine(topLeft.x, left.y, left.x, left.y, paint);
            canvas.drawLine(right.x, right.y, topRight.x, right.y, paint);
        }
    }

    /**
     * Draws two horizontal and two vertical dashed lines at one and two thirds of the area,
     * shifted by addOffset pixels.
     */
    private void drawGrid(Canvas canvas, float horizontalStep, float verticalStep, float addOffset) {
        canvas.drawLine(topLeft.x, topLeft.y + verticalStep + addOffset, topRight.x, topLeft.y + verticalStep + addOffset, dashPaint);
        canvas.drawLine(topLeft.x, topLeft.y + verticalStep * 2 + addOffset, topRight.x, topLeft.y + verticalStep * 2 + addOffset, dashPaint);

        canvas.drawLine(topLeft.x + horizontalStep + addOffset, topLeft.y, topLeft.x + horizontalStep + addOffset, bottomLeft.y, dashPaint);
        canvas.drawLine(topLeft.x + horizontalStep * 2 + addOffset, topLeft.y, topLeft.x + horizontalStep * 2 + addOffset, bottomLeft.y, dashPaint);
    }

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // Nothing is drawn until setup has created the corner points.
        if (bottomLeft == null || bottomRight == null || topLeft == null || topRight == null)
        	return;
		// Thirds of the area's height and width, used as the grid spacing.
		float vstep = (bottomLeft.y - topLeft.y) / 3f;
        float hstep = (topRight.x - topLeft.x) / 3f;

        // The grid is drawn twice, black and then white one pixel up and to the left, so each dash
        // shows as a white line with a black edge.
        dashPaint.setColor(Color.BLACK);
        drawGrid(canvas, hstep, vstep, 0);
        dashPaint.setColor(Color.WHITE);
        drawGrid(canvas, hstep, vstep, -1);

        // Inactive channels are drawn first, under the active one; drawCurve skips activeChannel.
        drawCurve(1, canvas);
        drawCurve(2, canvas);
        drawCurve(3, canvas);
        drawCurve(4, canvas);

        if (currentCurve != null) {
	        boolean moveTo = true;
            curvePath.reset();
	        for (CurvePoint point : currentCurve) {
	        	if (moveTo) {
	        		curvePath.moveTo(point.x, point.y);
	        		moveTo = false;
	        	}
	        	else {
	        		curvePath.lineTo(point.x, point.y);
	        	}
	        }
	        // The shadow goes first so the curve stroke covers the inside of the blurred halo.
	        canvas.drawPath(curvePath, shadowPaint);
	        canvas.drawPath(curvePath, curvePaint);

            // Handles and edge extensions need at least two points; the extension lines use the
            // active channel's curvePaint color.
            final int activePointsSize = activePoints.size();
	        if (activePointsSize > 1) {
	            CurvePoint firstPoint = activePoints.get(0);
	            CurvePoint lastPoint = activePoints.get(activePointsSize - 1);

	            if (topLeft != null && topRight != null) {
	                canvas.drawLine(topLeft.x, firstPoint.y, firstPoint.x, firstPoint.y, curvePaint);
	                canvas.drawLine(lastPoint.x, lastPoint.y, topRight.x, lastPoint.y, curvePaint);

	                int index = 0;
	                for (CurvePoint point : activePoints) {
	                    // Each handle is a filled circle of pointRadius, six stroke widths, in the
	                    // channel color, or in the highlight color when its position matches
	                    // selectedIndex.
	                    if (selectedIndex > 0 && selectedIndex <= activePointsSize - 1 && selectedIndex == index++) {
	                        canvas.drawCircle(point.x, point.y, pointRadius, selectedPointPaint);
	                    }
	                    else {
	                        canvas.drawCircle(point.x, point.y, pointRadius, pointPaint);
	                    }
	                }
	            }
	        }
        }
	}

    /**
     * Returns the index of the last point within twice touchTolerance of the touch, so when
     * handles overlap the later one wins; returns -1 when none is near.
     */
    private int findPointIndex(float x, float y) {
        int index = 0;
        int foundPointIndex = -1;
        for (CurvePoint point : activePoints) {
            if (distance(x, y, point.x, point.y) <= touchTolerance * 2)
                foundPointIndex = index;
            index++;
        }

        return foundPointIndex;
    }

    /**
     * Orders points by ascending x and ignores y.
     */
    private static int compareByX(CurvePoint cp1, CurvePoint cp2) {
        return (int) (cp1.x - cp2.x);
    }

    private final Comparator<CurvePoint> pointComparator = (o1, o2) -> compareByX(o1, o2);

    /**
     * Adds the point at index and re-sorts by x, so the given index only matters before the sort;
     * returns the new point's position after sorting, as found by indexOf.
     */
    private int insertPoint(int index, float x, float y) {
        CurvePoint point = new CurvePoint(x, y);
        activePoints.add(index, point);
        Collections.sort(activePoints, pointComparator);

        return activePoints.indexOf(point);
    }

    /**
     * Treats a touch as on the segment when a path through it adds at most touchTolerance to the
     * segment length, by the triangle inequality. For the segment (0,0) to (100,0) and a touch at
     * (50,10), each leg is about 50.99, so the detour is about 1.98.
     */
    public static boolean isOnSegment(float px, float py, CurvePoint i, CurvePoint f) {
        return Math.abs(distance(f.x, f.y, i.x, i.y) - (distance(i.x, i.y, px, py) + distance(f.x, f.y, px, py))) <= touchTolerance;
    }

    /**
     * True when the touch lies near any segment of the active polyline; with fewer than two
     * polyline points the loop never runs and the result is false.
     */
    private boolean isNearCurve(float x, float y) {
        boolean canSelect = false;
        for (int i = 0; i < currentCurve.size() - 1; i++) {
            if (isOnSegment(x, y, currentCurve.get(i), currentCurve.get(i + 1))) {
                canSelect = true;
                break;
            }
        }

        return canSelect;
    }

    /**
     * Returns whether the gesture is taken: a touch on a handle selects it, a touch near the curve
     * inserts a point there, and anything else returns false. Returning false from ACTION_DOWN
     * makes Android stop sending that gesture's move and up events to the view.
     */
    private boolean handleTouchDown(float x, float y) {
        boolean pushed = false;

        // Kept so that a miss leaves the former selection in place, and removePoint can still act
        // on it.
        int prevIndex = selectedIndex;
        selectedIndex = findPointIndex(x, y);

        if (selectedIndex != -1 || isNearCurve(x, y)) {
            if (selectedIndex == -1) { // insert new point
                int foundPointIndex = -1;
                int index = 0;
                for (CurvePoint point : activePoints) {
                    if (point.x == x)
                        foundPointIndex = index;
                    index++;
                }
                // With no point at exactly this x, the loop takes the last point lying to the
                // right; insertPoint's sort then moves the new point to its x position, so this
                // index is only a slot before sorting.
                if (foundPointIndex == -1) {
                    index = 0;
                    for (CurvePoint point : activePoints) {
                        if (point.x > x)
                            foundPointIndex = index;
                        index++;
                    }
                }
                // When no point lies at or right of the touch, foundPointIndex stays -1 and
                // nothing is inserted.
                if (foundPointIndex != -1) {
                    pushed = true;
                    selectedIndex = insertPoint(foundPointIndex, x, y);
                    updateCurve();
                    invalidate();
                }
            } else {
                pushed = true;
            }
        }

        if (prevIndex != -1 && selectedIndex == -1) {
            selectedIndex = prevIndex;
        }

        // Fires on every touch down, hit or miss.
        listener.onCurvesTouched();

        return pushed;
    }

    /**
     * Removal needs a selected point other than the first and more than two points in the channel.
     */
    public boolean canRemovePoint() {
        return (selectedIndex > 0 && selectedIndex <= activePoints.size() - 1 && activePoints.size() > 2);
    }

    public void removePoint() {
        if (canRemovePoint()) {
            // When the last point is selected, the one before it is removed instead, so the right
            // end point stays.
            if (selectedIndex >= activePoints.size() - 1) {
                selectedIndex = activePoints.size() - 2;
            }

            activePoints.remove(selectedIndex);

            // The selection is then cleared when two points remain, or moved back one if it now
            // sits on the last point. With four points and index 3 selected, index 2 is removed
            // and the selection ends on index 1.
            if (activePoints.size() == 2) {
                selectedIndex = -1;
            } else if (selectedIndex == activePoints.size() - 1) {
                selectedIndex--;
            }

            saveState();
            updateCurve();
            listener.onPointRemoved();
            listener.onCurvesChanged();
            invalidate();
        }
    }
    
    /**
     * Drags the selected point to the touch, but leaves it in place when the touch passes the x of
     * either neighbor, so the x order holds without re-sorting; the curve is still rebuilt and
     * redrawn in that case.
     */
    private void movePoint(float x, float y) {
        if (selectedIndex == -1)
        	return;
        
        int rSize = activePoints.size();
        if (rSize > 2) {
            if (selectedIndex > 0 && activePoints.get(selectedIndex - 1).x > x) {
                updateCurve();
                invalidate();
                return;
            }
            else if (selectedIndex < rSize - 1 && activePoints.get(selectedIndex + 1).x < x) {
                updateCurve();
                invalidate();
                return;
            }
        }

        // Clamps the position into bounds: first at least the top-left corner, then at most the
        // bottom-right.
        x = Math.max(x, topLeft.x);
        y = Math.max(y, topLeft.y);

        if (x > bottomRight.x) {
            x = Math.min(x, bottomRight.x);
        }

        if (y > bottomRight.y) {
            y = Math.min(y, bottomRight.y);
        }

        // End points are also kept at least one pixel from their inner neighbor in x, which
        // matters with two points, where the neighbor checks above are skipped. With points at x 0
        // and 100, dragging the first to x 150 places it at x 99.
        if (selectedIndex == 0 || selectedIndex == rSize - 1) {
            if (selectedIndex == 0) {
                CurvePoint p = activePoints.get(selectedIndex);
                CurvePoint r = activePoints.get(selectedIndex + 1);
                p.set(x > r.x ? r.x - 1 : x, y);
            }
            else {
                CurvePoint p = activePoints.get(selectedIndex - 1);
                CurvePoint r = activePoints.get(selectedIndex);
                r.set(x < p.x ? p.x + 1 : x, y);
            }
        }
        else {
            activePoints.get(selectedIndex).set(x, y);
        }
        
        updateCurve();
        invalidate();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are truncated to whole pixels before hit-testing.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return handleTouchDown(x, y);

            case MotionEvent.ACTION_MOVE:
                movePoint(x, y);
                listener.onCurvesChanged();
                break;

            case MotionEvent.ACTION_UP:
                // A finished drag or tap on a point records the active channel's points for undo.
                if (selectedIndex != -1) {
                    saveState();
                }
                listener.onCurvesChanged();
                break;
        }

        return true;
	}
	
	/**
	 * Rebuilds only the active channel's polyline after its points changed, and points
	 * currentCurve at it.
	 */
	private void updateCurve() {
		switch(activeChannel) {
		case 1:
			masterCurve = CurvesUtils.interpolateCurve(masterPoints, 50, CurvesUtils.CatmullRomType.Chordal);
			currentCurve = masterCurve;
			break;
		case 2:
			redCurve = CurvesUtils.interpolateCurve(redPoints, 50, CurvesUtils.CatmullRomType.Chordal);
			currentCurve = redCurve;
			break;
		case 3:
			greenCurve = CurvesUtils.interpolateCurve(greenPoints, 50, CurvesUtils.CatmullRomType.Chordal);
			currentCurve = greenCurve;
			break;
		case 4:
			blueCurve = CurvesUtils.interpolateCurve(bluePoints, 50, CurvesUtils.CatmullRomType.Chordal);
			currentCurve = blueCurve;
			break;
		}
	}
	
	/**
	 * Inverse of buildPoints: stores each point as x, y in 0–255 with y flipped, truncated to
	 * whole numbers. With bounds 510 by 300, the point (255, 150) gives x = (int) 127.5 = 127 and
	 * y = 255 − (int) 127.5 = 128, so a load and save round trip can shift a point by up to one
	 * step. Returns the next free slot.
	 */
	private int writePoints(final int initialOffset, float[] cookie, List<CurvePoint> points) {
        int index = initialOffset;
        int bw = bounds.width();
        int bh = bounds.height();
        for (CurvePoint p : points) {
        	cookie[index++] = (int) (255 * (p.x - bounds.left) / bw);
        	cookie[index++] = 255 - (int) (255 * (p.y - bounds.top) / bh);
        }
        
        return index;
	}
	
	/**
	 * Returns null when any channel has no points; otherwise each header slot holds twice that
	 * channel's point count, matching what loadControlPoints reads.
	 */
	public float[] getCookie() {
        if (masterPoints.isEmpty() || redPoints.isEmpty() || greenPoints.isEmpty() || bluePoints.isEmpty())
        	return null;

		// Total points over all channels; each takes two floats after the four header slots.
		int size = masterPoints.size() + redPoints.size() + greenPoints.size() + bluePoints.size();
		// Инициализируем размерности
		float[] cookie = new float[4 + size*2];
		cookie[0] = masterPoints.size()*2;
		cookie[1] = redPoints.size()*2;
		cookie[2] = greenPoints.size()*2;
		cookie[3] = bluePoints.size()*2;
		// Заполняем точками
        int currentIndex = 4;
        currentIndex = writePoints(currentIndex, cookie, masterPoints);
        currentIndex = writePoints(currentIndex, cookie, redPoints);
        currentIndex = writePoints(currentIndex, cookie, greenPoints);
		writePoints(currentIndex, cookie, bluePoints);

		
		return cookie;
	}

	/**
	 * Switches the edited channel and clears the selection.
	 */
	public void setChannel(int channelNumber) {
		switchChannel(channelNumber, true);
	}

    /**
     * Pushes an undo entry for the active channel and drops any redo entries, since a new edit
     * ends the redo chain.
     */
    private void saveState() {
        if (!redoHistory.isEmpty()) {
            redoHistory.clear();
        }

        // The cast requires activePoints to be an ArrayList. The entry keeps the channel as its curve
        // id and the selected point's index in its second slot.
        CurvePoints previousPoint = new CurvePoints(activeChannel, selectedIndex, (ArrayList<CurvePoint>) activePoints);
        // Checks whether this channel already has an entry in the history.
        boolean isFirstTime = true;
        for (CurvePoints cp : undoHistory) {
            if (cp.getCurveId() == activeChannel) {
                isFirstTime = false;
                break;
            }
        }

        // The first save for a channel first pushes its starting points (the loaded curve, or the
        // diagonal), so undo can return that channel to its starting state.
        if (isFirstTime) {
            ArrayList<CurvePoint> defaultPoints = new ArrayList<>();
            if (initialCookie != null) {
                int from = 4;
                // Skips the float counts of the channels before this one to find where its pairs
                // start; for channel 3 that is 4 + initialCookie[0] + initialCookie[1].
                for (int i = 0; i < activeChannel - 1; i++) from += (int) initialCookie[i];
                defaultPoints.addAll(buildPoints(from, from + (int) initialCookie[activeChannel - 1], initialCookie));
            } else {
                defaultPoints.add(bottomLeft);
                defaultPoints.add(topRight);
            }

            CurvePoints topLeftPoint = new CurvePoints(activeChannel, -1, defaultPoints);
            undoHistory.add(topLeftPoint);
        }

        undoHistory.add(previousPoint);
    }

    /**
     * Moves the latest redo entry back onto the undo stack and restores its channel's points,
     * switching the view to that channel with the saved selection.
     */
    public void redo() {
        if (!redoHistory.isEmpty()) {
            CurvePoints undoPoint = redoHistory.remove(redoHistory.size() - 1);
            undoHistory.add(undoPoint);

            switch (undoPoint.getCurveId()) {
                case 1:
                    masterPoints = undoPoint.copyPoints();
                    break;

                case 2:
                    redPoints = undoPoint.copyPoints();
                    break;

                case 3:
                    greenPoints = undoPoint.copyPoints();
                    break;

                case 4:
                    bluePoints = undoPoint.copyPoints();
                    break;
            }

            // Passing false keeps selectedIndex, which is set from the entry just after.
            switchChannel(undoPoint.getCurveId(), false);

            selectedIndex = undoPoint.getChannel();
            listener.onCurvesChanged();
            invalidate();
        }
    }

    /**
     * The top undo entry is the current state. It is moved to redo, and the latest earlier entry
     * for the same channel is restored. Only that channel changes, and the view switches to it.
     */
    public void undo() {
        if (canUndo()) {
            CurvePoints redoPoint = undoHistory.remove(undoHistory.size() - 1);
            redoHistory.add(redoPoint);

            // If no earlier entry belongs to the same channel, the new top entry is used, whatever
            // its channel.
            CurvePoints undoPoint = undoHistory.get(undoHistory.size() - 1);
            for (int i = undoHistory.size() - 1; i >= 0; i--) {
                if (undoHistory.get(i).getCurveId() == redoPoint.getCurveId()) {
                    undoPoint = undoHistory.get(i);
                    break;
                }
            }

            switch (undoPoint.getCurveId()) {
                case 1:
                    masterPoints = undoPoint.copyPoints();
                    break;

                case 2:
                    redPoints = undoPoint.copyPoints();
                    break;

                case 3:
                    greenPoints = undoPoint.copyPoints();
                    break;

                case 4:
                    bluePoints = undoPoint.copyPoints();
                    break;
            }

            switchChannel(undoPoint.getCurveId(), false);
            selectedIndex = undoPoint.getChannel();

            listener.onCurvesChanged();
            invalidate();
        }
    }

    private void switchChannel(int channelNumber, boolean doAction) {
        activeChannel = channelNumber;

        switch (activeChannel) {
            case 1:
                curvePaint.setColor(0xffffffff);
                pointPaint.setColor(0xffffffff);
                activePoints = masterPoints;
                masterCurve = CurvesUtils.interpolateCurve(activePoints, 50, CurvesUtils.CatmullRomType.Chordal);
                currentCurve = masterCurve;
                break;

            case 2:
                curvePaint.setColor(0xffff0000);
                pointPaint.setColor(0xffff0000);
                activePoints = redPoints;
                redCurve = CurvesUtils.interpolateCurve(activePoints, 50, CurvesUtils.CatmullRomType.Chordal);
                currentCurve = redCurve;
                break;

            case 3:
                curvePaint.setColor(0xff00ff00);
                pointPaint.setColor(0xff00ff00);
                activePoints = greenPoints;
                greenCurve = CurvesUtils.interpolateCurve(activePoints, 50, CurvesUtils.CatmullRomType.Chordal);
                currentCurve = greenCurve;
                break;

            case 4:
                curvePaint.setColor(0xff0000ff);
                pointPaint.setColor(0xff0000ff);
                activePoints = bluePoints;
                blueCurve = CurvesUtils.interpolateCurve(activePoints, 50, CurvesUtils.CatmullRomType.Chordal);
                currentCurve = blueCurve;
                break;
        }

        if (doAction) {
            selectedIndex = -1;
        }

        invalidate();
    }

    /**
     * One entry is the current state, so undo needs at least one more to go back to.
     */
    public boolean canUndo() {
        return undoHistory.size() > 1;
    }

    public boolean canRedo() {
        return !redoHistory.isEmpty();
    }

    /**
     * Clears both histories and resets every channel to the diagonal, keeping the active channel
     * and not notifying the listener.
     */
    public void reset() {
        undoHistory.clear();
        redoHistory.clear();
        setup(activeChannel, null, false);
    }

    /**
     * True once any entry has been saved or restored.
     */
    public boolean hasHistory() {
        return !redoHistory.isEmpty() || !undoHistory.isEmpty();
    }

    /**
     * Stores the given list itself, not a copy, so later edits here also change the caller's list.
     */
    public void setRedoHistory(ArrayList<CurvePoints> redoHistory) {
        this.redoHistory = redoHistory;
    }

    public void setUndoHistory(ArrayList<CurvePoints> undoHistory) {
        this.undoHistory = undoHistory;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<CurvePoints> getRedoHistory() {
        return redoHistory;
    }

    public ArrayList<CurvePoints> getUndoHistory() {
        return undoHistory;
    }
}
