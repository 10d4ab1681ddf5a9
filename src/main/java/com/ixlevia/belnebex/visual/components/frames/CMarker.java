/*
 * Models one marker on a frame editor: a point that can be dragged along the axes it is enabled
 * for, and that reshapes the areas holding it or its linked markers. Touch input arrives through
 * the gesture listener base. onScroll hit-tests, onTouchDown records the start point, and
 * onTouchUp applies the new position and drags dependent markers along through moveLinkedMarkers.
 * It then checks area sizes and other markers, and undoes all of it through revertMove when a
 * check fails. savePosition and commitPosition form a one-slot undo, and the areas touching the
 * marker are cached in areaCache. setEditor must run before any touch, draw or getAreas call,
 * since these use editor directly.
 */
package com.ixlevia.belnebex.visual.components.frames;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.belnebex.visual.components.ObdevoEditorView;
import app.obdevo.ObdevoGestureListener;
import app.frames.layout.LayoutFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class CMarker extends ObdevoGestureListener implements Parcelable {
    /**
     * Loaded once per class from the app context and shared by every marker; each marker sets the
     * same intrinsic bounds on them.
     */
    private final static Drawable horizontalArrowIcon = ContextCompat.getDrawable(AppCore.getAppContext(), R.drawable.ic_marker_h_arrows);
    private final static Drawable verticalArrowIcon = ContextCompat.getDrawable(AppCore.getAppContext(), R.drawable.ic_marker_v_arrows);
    private final static Drawable circleIcon = ContextCompat.getDrawable(AppCore.getAppContext(), R.drawable.ic_marker_circle);

    private FrameRenderer editor;

    /**
     * Comes from the static counter in the normal constructor; the Parcel constructor restores the
     * written id instead.
     */
    private int markerId;
    private float posX;
    private float posY;
    private boolean horizontal;
    private boolean vertical;

    /**
     * One-slot undo: savePosition fills these and sets hasPendingMove, and commitPosition copies
     * them back into posX/posY. A second savePosition overwrites the first.
     */
    private float savedX;
    private float savedY;
    private boolean hasPendingMove;

    /**
     * Position at touch down, used by collidesWithMarkerAt as the start of the swept range.
     */
    private float downX;
    private float downY;

    /**
     * Filled only by addLinkedMarker and used only to find areas in getAreas and detachFromAreas;
     * it is not parceled.
     */
    private List<CMarker> linkedMarkers;

    // Если две области соеденины по этому марку
    private boolean horizontalDependent;
    /**
     * When another marker moves along an axis from this marker's exact coordinate, this flag makes
     * this marker follow it in moveLinkedMarkers.
     */
    private boolean verticalDependent;

    /**
     * Size and centering offsets of the chosen icon, recomputed by updateDrawable.
     */
    private Drawable currentDrawable;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    /**
     * Areas that contain this marker or a linked one, built lazily by getAreas and reset to null
     * by detachFromAreas.
     */
    private Vector<CArea> areaCache;

    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public CMarker(float x, float y, boolean isHorizontal, boolean isVertical) {
        this(x, y, isHorizontal, isVertical, false, false);
    }

    public CMarker(float x, float y, boolean isHorizontal, boolean isVertical, boolean isDepHorizontal, boolean isDepVertical) {
        // incrementAndGet makes the first id 1 and keeps ids distinct across threads.
        markerId = idCounter.incrementAndGet();
        linkedMarkers = new ArrayList<CMarker>();

        posX = x;
        posY = y;

        horizontal = isHorizontal;
        vertical = isVertical;
        hasPendingMove = false;

        horizontalDependent = isDepHorizontal;
        verticalDependent = isDepVertical;

        // If neither axis is set and the layout index is not 1, currentDrawable stays null, so
        // onScroll returns false and draw does nothing.
        updateDrawable();
    }

    protected CMarker(Parcel in) {
        markerId = in.readInt();
        posX = in.readFloat();
        posY = in.readFloat();
        horizontal = in.readByte() == 1;
        vertical = in.readByte() == 1;
        horizontalDependent = in.readByte() == 1;
        verticalDependent = in.readByte() == 1;
        linkedMarkers = new ArrayList<>();
        updateDrawable();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Despite the name, this restores the position saved by savePosition; revertMove and
     * moveLinkedMarkers use it as the undo step.
     */
    public void commitPosition() {
        if (hasPendingMove) {
            posX = savedX;
            posY = savedY;
            hasPendingMove = false;
        }
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void clearPendingMove() {
        hasPendingMove = false;
    }

    public void savePosition() {
        savedX = posX;
        savedY = posY;
        hasPendingMove = true;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        updateDrawable();
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        updateDrawable();
    }

    public void setEditor(FrameRenderer editor) {
        this.editor = editor;
    }

    /**
     * When no branch matches, for example after setHorizontal(false) on a horizontal-only marker,
     * the previous icon is kept. draw still skips the marker, because both flags are false.
     */
    public void updateDrawable() {
        if (LayoutFactory.getInstance().getIndex() == 1) {
            currentDrawable = circleIcon;
        } else if (horizontal && vertical) {
            currentDrawable = circleIcon;
        } else if (horizontal) {
            currentDrawable = horizontalArrowIcon;
        } else if (vertical) {
            currentDrawable = verticalArrowIcon;
        }

        if (currentDrawable != null) {
            width = currentDrawable.getIntrinsicWidth();
            height = currentDrawable.getIntrinsicHeight();
            currentDrawable.setBounds(0, 0, width, height);

            // These offsets center the icon on the point; a 48-pixel icon gets an offset of -24.
            offsetX = -width / 2;
            offsetY = -height / 2;
        }
    }

    @Override
    public boolean onScroll(float x, float y) {
        if (currentDrawable == null) {
            return false;
        }

        float touchX = x;
        float touchY = y;
        float checkZoneX = editor.normalizeX(width / 2f * 2f);
        float checkZoneY = editor.normalizeY(height / 2f * 2f);

        return (touchX >= posX - checkZoneX) && (touchX <= posX + checkZoneX) &&
                (touchY >= posY - checkZoneY) && (touchY <= posY + checkZoneY) &&
                (horizontal || vertical);
    }

    @Override
    public void attachEditorView(ObdevoEditorView view) { }

    @Override
    public void onTouchDown(MotionEvent me) {
        downX = posX;
        downY = posY;
    }

    @Override
    public void onTouchUp(MotionEvent me) {
        if (editor.isMarkersVisible()) {
            // Converts the touch pixel into the editor's position units relative to the frame
            // origin; an axis that is not enabled keeps its current value.
            float newPosX = horizontal ? editor.normalizeX(me.getX() - editor.getFrameLeft()) : posX;
            float newPosY = vertical ? editor.normalizeY(me.getY() - editor.getFrameTop()) : posY;

            // Saving before assigning is what lets revertMove undo the move and lets
            // moveLinkedMarkers find dependents by the old coordinate in savedX/savedY.
            savePosition();

            // Clamps enabled axes to [0.025, 0.975]; a drop at x 1.2 lands at 0.975, and one at
            // -0.1 lands at 0.025.
            float margin = 0.0250f;
            if (horizontal) {
                newPosX = Math.min(Math.max(margin, newPosX), 1 - margin);
            }

            if (vertical) {
                newPosY = Math.min(Math.max(margin, newPosY), 1 - margin);
            }

            posX = newPosX;
            posY = newPosY;
            
            // Dependents move before the checks below, so the size test sees the reshaped areas;
            // areaCache is non-null afterwards because this call runs getAreas.
            moveLinkedMarkers(true, newPosX, newPosY);

            float checkZoneX = editor.normalizeX(width) * 2f;
            float checkZoneY = editor.normalizeY(height) * 2f;

            // pow(sqrt(s), 2) gives back s, the sum of the squared check zones. Any area whose
            // bounds width or height is below that value rejects the move.
            float diag = (float)Math.pow(Math.sqrt((checkZoneX * checkZoneX + checkZoneY * checkZoneY)), 2);
            List<CArea> areas = editor.getAreas();
            int num = areas.size();
            // With layout index 1, the new point may lie only inside areas already attached to
            // this marker. Landing in any other area reverts the move.
            boolean checkTriangle = LayoutFactory.getInstance().getIndex() == 1;
            for (int i = 0; i < num; i++) {
                CArea area = areas.get(i);
                if (checkTriangle && area.onScroll(posX, posY)) {
                    boolean allowed = false;
                    for (int j = 0, size = areaCache.size(); j < size; j++) {
                        if (area == areaCache.get(j)) {
                            allowed = true;
                            break;
                        }
                    }
                    if (!allowed) {
                        revertMove();
                        return;
                    }
                }
                if (Float.compare(area.getBounds().width(), diag) < 0 || Float.compare(area.getBounds().height(), diag) < 0) {
                    revertMove();
                    return;
                }
            }

            // Tests the path from the touch-down point to the new position against other markers
            // on the same line.
            if (collidesWithMarkerAt(this, downX, downY)) {
                revertMove();
                return;
            }

            // Listeners hear only about moves that passed every check.
            editor.notifyListener();
        }
    }

    /**
     * Linked markers revert first, because they are matched against this marker's savedX/savedY,
     * which commitPosition leaves in place. The areas are then rebuilt for the restored shape.
     */
    private void revertMove() {
        moveLinkedMarkers(false, savedX, savedY);
        commitPosition();
        refreshAreas();
    }

    /**
     * For a horizontal marker, a hit is another horizontal marker on the line Y = savedY whose X
     * lies strictly between the two X values. Moving from x 0.2 to 0.6 at y 0.5 hits a marker at
     * (0.4, 0.5) but not one at (0.6, 0.5). The horizontal branch wins when both flags are set, so
     * the vertical test runs only against markers that are not horizontal.
     */
    private boolean collidesWithMarkerAt(CMarker currentMarker, float newPosX, float newPosY) {
        List<CMarker> markers = editor.getMarkers();

        float minX = Math.min(currentMarker.posX, newPosX);
        float maxX = Math.max(currentMarker.posX, newPosX);
        float minY = Math.min(currentMarker.posY, newPosY);
        float maxY = Math.max(currentMarker.posY, newPosY);

        for (int i = 0; i < markers.size(); i++) {
            CMarker marker = markers.get(i);
            if (marker == currentMarker) {
                continue;
            }
            if (horizontal && marker.horizontal) {
                if (Float.compare(savedY, marker.posY) == 0 && Float.compare(marker.posX, minX) > 0 && Float.compare(marker.posX, maxX) < 0) {
                    return true;
                }
            } else if (vertical && marker.vertical) {
                if (Float.compare(savedX, marker.posX) == 0 && Float.compare(marker.posY, minY) > 0 && Float.compare(marker.posY, maxY) < 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of collidesWithMarkerAt. For a horizontal marker, it looks for horizontal markers on
     * X = savedX whose Y lies strictly between savedY and newPosY, skipping this marker and
     * except. The callers pass the dependent marker's own point.
     */
    private boolean collidesWithOther(CMarker except, float newPosX, float newPosY) {
        List<CMarker> markers = editor.getMarkers();

        float minX = Math.min(savedX, newPosX);
        float maxX = Math.max(savedX, newPosX);
        float minY = Math.min(savedY, newPosY);
        float maxY = Math.max(savedY, newPosY);

        boolean collides = false;
        for (int i = 0; i < markers.size(); i++) {
            CMarker marker = markers.get(i);
            if (marker == this || marker == except) {
                continue;
            }
            if (horizontal && marker.horizontal) {
                if (Float.compare(savedX, marker.posX) == 0 && Float.compare(marker.posY, minY) > 0 && Float.compare(marker.posY, maxY) < 0) {
                    collides = true;
                    break;
                }
            } else if (vertical && marker.vertical) {
                if (Float.compare(savedY, marker.posY) == 0 && Float.compare(marker.posX, minX) > 0 && Float.compare(marker.posX, maxX) < 0) {
                    collides = true;
                    break;
                }
            }
        }

        return collides;
    }

    @Override
    public void onTouchMove(MotionEvent me) {

    }

    public void addLinkedMarker(CMarker marker) {
        linkedMarkers.add(marker);
    }

    /**
     * Works on a copy of the cache, so mergeAreas can append without changing areaCache. Because
     * size() is read on every pass, the appended areas are scanned too, and the move spreads
     * through chained areas. In move mode, a dependent on X = savedX gets posX = newX: moving from
     * 0.3 to 0.5 takes (0.3, 0.8) to (0.5, 0.8). After that, its posX no longer equals savedX, so
     * later visits skip it.
     */
    public void moveLinkedMarkers(boolean isMoving, float newX, float newY) {
        Vector<CArea> areas = new Vector<CArea>(getAreas());
        for (int i = 0; i < areas.size(); i++) {
            Vector<CMarker> markers = areas.get(i).markers;
            for (int j = 0; j < markers.size(); j++) {
                CMarker marker = markers.get(j);
                if (marker == this) {
                    continue;
                }
                if (isMoving) {
                    if (horizontal && marker.horizontalDependent
                            && Float.compare(marker.posX, savedX) == 0
                            && !collidesWithOther(marker, marker.posX, marker.posY)
                            && !isAtSavedPosition(marker.posX, marker.posY)) {
                        // двигаем пересекающиеся по Y маркеры
                        marker.savePosition();
                        marker.posX = newX;
                        marker.refreshAreas();
                        mergeAreas(areas, marker);
                    } else if (vertical && marker.verticalDependent
                            && Float.compare(marker.posY, savedY) == 0
                            && !collidesWithOther(marker, marker.posX, marker.posY)
                            && !isAtSavedPosition(marker.posX, marker.posY)) {
                        // двигаем пересекающиеся по X маркеры
                        marker.savePosition();
                        marker.posY = newY;
                        marker.refreshAreas();
                        mergeAreas(areas, marker);
                    }
                } else {
                    // Undo mode matches by the dependent's saved coordinate and restores it with
                    // commitPosition.
                    if (horizontal && marker.horizontalDependent
                            && Float.compare(marker.savedX, savedX) == 0
                            && !collidesWithOther(marker, marker.savedX, marker.savedY)
                            && !isAtSavedPosition(marker.savedX, marker.savedY)) {
                        marker.commitPosition();
                        marker.refreshAreas();
                        mergeAreas(areas, marker);
                    } else if (vertical && marker.verticalDependent
                            && Float.compare(marker.savedY, savedY) == 0
                            && !collidesWithOther(marker, marker.savedX, marker.savedY)
                            && !isAtSavedPosition(marker.savedX, marker.savedY)) {
                        marker.commitPosition();
                        marker.refreshAreas();
                        mergeAreas(areas, marker);
                    }
                }
            }
        }
        // This marker's own areas are rebuilt last, after every dependent has settled.
        refreshAreas();
    }

    /**
     * Appends the moved marker's areas that are not yet listed, so the outer loop in
     * moveLinkedMarkers also visits their markers.
     */
    private void mergeAreas(Vector<CArea> areas, CMarker currentMarker) {
        Vector<CArea> markerAreas = currentMarker.getAreas();
        for (int i = markerAreas.size() - 1; i >= 0; i--) {
            if (!areas.contains(markerAreas.get(i))) {
                areas.add(markerAreas.get(i));
            }
        }
    }

    /**
     * A marker exactly on the frame edge, at 0 or 1, is drawn one margin inward; any other
     * position gets no shift.
     */
    private float getAnchorOffsetX() {
        if (Float.compare(posX, 0f) == 0) {
            return editor.getMarginX();
        } else if (Float.compare(posX, 1f) == 0) {
            return -editor.getMarginX();
        }
        return 0f;
    }

    /**
     * Same rule as getAnchorOffsetX, applied to posY.
     */
    private float getAnchorOffsetY() {
        if (Float.compare(posY, 0f) == 0) {
            return editor.getMarginX();
        } else if (Float.compare(posY, 1f) == 0) {
            return -editor.getMarginX();
        }
        return 0f;
    }

    /**
     * Each cached area is flagged for redraw and has its shape and outline paths rebuilt from the
     * current marker positions.
     */
    private void refreshAreas() {
        Vector<CArea> areas = getAreas();
        int num = areas.size();
        for (int i = 0; i < num; i++) {
            CArea area = areas.get(i);
            area.setNeedsRedraw(true);
            area.refreshShapePath();
            area.updateOutlinePath();
        }
    }

    /**
     * Exact float match against this marker's saved point.
     */
    private boolean isAtSavedPosition(float newPosX, float newPosY) {
        return Float.compare(newPosX, savedX) == 0 && Float.compare(newPosY, savedY) == 0;
    }

    public void draw(Canvas canvas) {
        if (!horizontal && !vertical) {
            return;
        }

        if (currentDrawable != null) {
            canvas.save();
            // The icon bounds start at (0,0), so the translation alone places it: frame origin,
            // plus scaled position, plus centering offset, plus edge shift. save and restore keep
            // the translation from leaking to later drawing.
            canvas.translate(
                    editor.getFrameLeft() + editor.scaleWidth(posX) + offsetX + getAnchorOffsetX(),
                    editor.getFrameTop() + editor.scaleHeight(posY) + offsetY + getAnchorOffsetY());
            currentDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clears the area cache of every marker in any area holding a linked marker, so their next
     * getAreas call rebuilds it. Without an editor, this does nothing.
     */
    public void detachFromAreas() {
        if (editor == null) {
            return;
        }

        List<CArea> areas = editor.getAreas();
        int num = areas.size();

        for (int i = 0; i < num; i++) {
            CArea area = areas.get(i);
            if (!area.containsAnyMarker(linkedMarkers)) {
                continue;
            }

            for (int j = area.markers.size() - 1; j >= 0; j--) {
                area.markers.get(j).areaCache = null;
            }
        }

        areaCache = null;
    }

    /** Drops the marker's ties to its renderer once the renderer lets its markers go. */
    public void release() {
        // This must run before editor is cleared, because detachFromAreas reads the editor's
        // areas.
        detachFromAreas();
        editor = null;
    }

    public int getMarkerId() {
        return markerId;
    }

    /**
     * Needs editor to be non-null. The result stays cached until detachFromAreas clears it, so
     * areas added later are missed until then.
     */
    public Vector<CArea> getAreas() {
        if (areaCache == null) {
            areaCache = new Vector<>();
            List<CArea> areas = editor.getAreas();
            int num = areas.size();
            for (int i = 0; i < num; i++) {
                CArea bounds = areas.get(i);
                if (bounds.containsMarker(this) || bounds.containsAnyMarker(linkedMarkers)) {
                    areaCache.add(bounds);
                }
            }
        }
        return areaCache;
    }

    @Override
    public String toString() {
        return "[" + posX + " ; " + posY + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(markerId);
        dest.writeFloat(posX);
        dest.writeFloat(posY);
        dest.writeByte((byte) (horizontal ? 1 : 0));
        dest.writeByte((byte) (vertical ? 1 : 0));
        dest.writeByte((byte) (horizontalDependent ? 1 : 0));
        dest.writeByte((byte) (verticalDependent ? 1 : 0));
    }

    public static final Parcelable.Creator<CMarker> CREATOR = new Creator<CMarker>() {
        @Override
        public CMarker createFromParcel(Parcel in) {
            return new CMarker(in);
        }
        @Override
        public CMarker[] newArray(int size) {
            return new CMarker[size];
        }
    };

    /**
     * Exact float equality on both coordinates; null or an object of another runtime class,
     * subclasses included, gives false.
     */
    public boolean isSamePosition(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Float.compare(getPosX(), ((CMarker) obj).getPosX()) == 0 && Float.compare(getPosY(), ((CMarker) obj).getPosY()) == 0;
    }
}
