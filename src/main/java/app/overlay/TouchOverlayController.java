/*
 * Controls one placed element, either a bitmap or a parsed vector picture held in a CookieBundle.
 * It turns touch events into moves, rotations and scales, and it draws the element with its shadow
 * and edit handles. dispatchTouch shifts each event by the drag offset, and handleTouch sends it
 * to the texture editor, the shadow gesture handle, or the down, move and up handlers. Those
 * handlers pick drag, rotate, side-scale or pinch from where the press lands and how many pointers
 * are down. Live state sits in svgCookies, while outlineCookies keeps the offsets and scale
 * captured at a gesture's start so each move applies relative to that start. Offsets are fractions
 * of the view size, and most changes end in notifyChange, which tells Observable listeners whether
 * the last release was a tap on the locked-mode button.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixlevia.telmelix.data.PolygonShape;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.PictureBorderRenderer;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.TransformHandle;
import com.ixlevia.posters.utils.AlignType;
import com.ixlevia.posters.utils.shift.ShiftOffset;
import com.larvalabs.svgandroid.SVGParseException;

import java.util.Observable;
import java.util.UUID;

public class TouchOverlayController extends Observable {
    /**
     * View size in pixels that fractional offsets are multiplied or divided by. updateBounds
     * copies it from the bounds rect; setCookiesFull falls back to the picture size while a
     * dimension is still zero.
     */
    private Point size;

    /**
     * lastX/lastY hold the previous pointer position relative to the origin and serve as one end
     * of each angle delta. pointerDownX/pointerDownY hold the press position; -1 means no
     * single-pointer gesture is running, and that blocks dragging in onTouchMove.
     */
    private float lastX, lastY, pointerDownX, pointerDownY;

    /**
     * Draggable marker that gives the shadow's position. Drags move it from a position saved at
     * press time, and setShadowFromPoint converts its position into shadow ratios.
     */
    private TransformHandle gestureHelper;
    /**
     * Corner hit rectangles in element-local coordinates (touch point minus origin).
     * updateHandleRects rebuilds them from the rotated handle polygon.
     */
    private RectF topLeftHandle;
    private RectF bottomLeftHandle;
    private RectF topRightHandle;
    private RectF bottomRightHandle;

    /**
     * Side handles used for one-axis scaling. A and B drive the horizontal axis and C and D the
     * vertical one, and they are only laid out and hit-tested while scaleHandlesVisible is set.
     */
    private RectF scaleHandleA, scaleHandleB, scaleHandleC, scaleHandleD;

    /**
     * Polygon of the element bounds rotated by the current angle. It serves as the hit area for
     * the element body and as the source of the corner points.
     */
    private PolygonShape handleMatrix;

    /**
     * Top-left of the view rect given to setBounds. It is subtracted from every touch coordinate
     * and added back when returning view positions.
     */
    private int originX, originY;

    /**
     * rotateMode and scaleMode are chosen on press and cleared on release. locked swaps the corner
     * roles (see hitsTopHandles and related checks), controlsLocked is only read by buildFlags,
     * and adjustScale is passed through to computeScale.
     */
    private boolean rotateMode, scaleMode, horizontalScale, verticalScale, locked, controlsLocked, adjustScale = true, hideControls = false, awaitingShadow;

    /**
     * Width of the handle bitmap. It sizes every corner hit rect.
     */
    private int handleSize;

    /**
     * Pointer ids for the first and second finger; -1 means none is tracked.
     */
    private int secondaryPointerId = -1, primaryPointerId = -1;

    private Point center;

    /**
     * Size of the last rect passed to setBounds. Zero means unknown, and updateBounds then leaves
     * size untouched.
     */
    private int boundsWidth, boundsHeight;

    /**
     * When true the grid appears as soon as a finger goes down; when false it appears only once a
     * move counts as moved.
     */
    public boolean sticky = true;

    /**
     * Rendered shadow image. A non-null value means a shadow is drawn, and it is the guard for
     * rotateClockwise, rotateCounterClockwise and refreshShadowPosition.
     */
    private Bitmap shadowBitmap;

    /**
     * Read by both setCookies paths when a bundle arrives with stored offsets: false replaces them
     * with centered ones, true keeps them.
     */
    private boolean centerOnLoad = true;

    private Matrix matrix;

    /**
     * firstMove is set on every press and on each new second finger, so the next move only records
     * a baseline instead of applying a jump. pressedOnButton marks a press on the locked-mode
     * button, during which moves are ignored.
     */
    private boolean firstMove, pressedOnButton, outlineEnabled = true;

    /**
     * initialDistance and initialDistanceY are the pointer-to-pivot distance at the start of a
     * one-finger scale. initialDistance2 is the finger spacing at the start of a pinch.
     */
    private float initialDistance, initialDistanceY, initialDistance2;
    /**
     * Fixed point of a one-side scale, set by selectScaleHandle to the center of the handle
     * opposite the one pressed.
     */
    private float pivotX = 0, pivotY = 0;

    /**
     * tapped is true only for the notifyChange inside onTouchUp, so observers receive it once per
     * qualifying release.
     */
    private boolean moved, tapped, scaleHandlesVisible, snapEnabled = false, autoFit = false;

    private UUID uuid = UUID.randomUUID();

    /**
     * Left and top of the clip rectangle that applyShift tests the element against.
     */
    private int clipX, clipY;
    private boolean textMode;
    /**
     * While a color is picked from the image, the element neither takes touches nor draws its controls.
     */
    private boolean colorPickMode;
    /**
     * Created on demand by setTextureId or setTextureBlend. While textMode is set, touches and
     * drawing go to it instead of this controller.
     */
    private TextureTransformController textureEditor;

    /**
     * Shared rect that computeBounds fills in place. getBounds returns this same object, so
     * callers see it change on the next recompute.
     */
    private RectF bounds;
    /**
     * Outline offsets saved by applyShift when asked to, and put back once by restoreOffsets.
     */
    private float savedLeftOffset, savedTopOffset;
    private boolean offsetsSaved;

    /**
     * Starts as an empty bundle with no svgCookies, so hasCookies is false and most setters do
     * nothing until setCookies or setCookiesNoReset runs.
     */
    private CookieBundle cookies = new CookieBundle(0, "", "");
    private boolean active;

    /**
     * Pixel shift added to incoming touches and subtracted from the draw position. The next drag
     * or shift folds it into the outline offsets and resets it to zero.
     */
    private int dragOffsetX, dragOffsetY;

    /**
     * View rect in parent coordinates, passed to drawCookieLayers. It is set by updateBounds, or
     * once by setCookiesFull while still empty.
     */
    private final Rect clipBounds = new Rect();

    public TouchOverlayController(Context context) {
        init(context);
    }

    /**
     * Only an ACTION_MOVE carrying at least two batched samples can count. The first and last
     * historical samples are compared, and a 2-pixel change on either axis is enough: x from 10 to
     * 12 returns true, x from 10 to 11.5 with y unchanged returns false.
     */
    private boolean hasMoved(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() >= 2) {
            float dx = Math.abs(event.getHistoricalX(0) - event.getHistoricalX(event.getHistorySize() - 1));
            float dy = Math.abs(event.getHistoricalY(0) - event.getHistoricalY(event.getHistorySize() - 1));
            return (dx >= 2 || dy >= 2);
        }
        return false;
    }

    /**
     * Hit test against the four corner rects after moving the point into element-local
     * coordinates. Callers refresh the rects first.
     */
    private boolean hitsCornerHandles(MotionEvent event) {
        float x = event.getX() - originX;
        float y = event.getY() - originY;
        return topLeftHandle.contains(x, y) || topRightHandle.contains(x, y) || bottomRightHandle.contains(x, y) || bottomLeftHandle.contains(x, y);
    }


    private boolean hitsScaleHandles(MotionEvent event) {
        // Hidden side handles keep stale rectangles, so they are ignored here rather than
        // hit-tested.
        if (!scaleHandlesVisible) return false;
        float x = event.getX() - originX;
        float y = event.getY() - originY;

        return scaleHandleA.contains(x, y) || scaleHandleB.contains(x, y) || scaleHandleC.contains(x, y) || scaleHandleD.contains(x, y);
    }


    private void startRotate() {
        rotateMode = true;

        notifyChange();
    }

    /**
     * Rotates the element around its current center by the angle swept between the previous and
     * current pointer positions, and turns the shadow handle by the same amount.
     */
    private void rotateWithPointer(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(primaryPointerId);
        if (pointerIndex == -1) return;

        // Clearing moved keeps buildFlags choosing the flag value with controls while rotating,
        // although onTouchMove has just set it.
        moved = false;
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
        float x = event.getX(pointerIndex) - originX;
        float y = event.getY(pointerIndex) - originY;
        float pivotX = bounds.centerX();
        float pivotY = bounds.centerY();
        // The first move after a press only stores the baseline; applying a delta from the press
        // point would make the element jump.
        if (firstMove) {
            firstMove = false;
        } else {
            // The delta comes from the previous point and pivot against the current point and
            // pivot, and the gesture handle is rotated around the same bounds so the shadow marker
            // follows.
            float deltaAngle = EffectTransformUtils.computeAngleDelta(lastX, lastY, anchorX, anchorY, x, y, pivotX, pivotY);
            cookies.svgCookies.incAngle(deltaAngle);
            gestureHelper.rotate(deltaAngle, originX, originY, bounds);
        }

        lastX = x;
        lastY = y;
        anchorX = pivotX;
        anchorY = pivotY;
        notifyChange();
    }


    private void startScale() {
        scaleMode = true;
        horizontalScale = true;
        verticalScale = true;

        notifyChange();
    }

    /**
     * Scales along one or both axes from how far the pointer is from the pivot, relative to the
     * distance when the drag began. The scale captured in outlineCookies on the first move is the
     * base, so repeated moves do not compound.
     */
    private void scaleWithPointer(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(primaryPointerId);
        if (pointerIndex == -1) return;
        moved = false;
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);

        float x = event.getX(pointerIndex) - originX;
        float y = event.getY(pointerIndex) - originY;

        // A corner press (both axes) scales about the element center; a side handle scales about
        // the opposite handle, which recenterOn keeps in place.
        float pivotX = horizontalScale && verticalScale ? bounds.centerX() : this.pivotX;
        float pivotY = horizontalScale && verticalScale ? bounds.centerY() : this.pivotY;

        float dx = x - pivotX;
        float dy = y - pivotY;
        float distance = (float)Math.sqrt(dx * dx + dy * dy);

        if (firstMove) {
            firstMove = false;
            initialDistance = distance;
            initialDistanceY = distance;
            // Snapshot of the scale at gesture start; every later computeScale call measures
            // against it.
            cookies.outlineCookies.setScaleX(cookies.svgCookies.getScaleX());
            cookies.outlineCookies.setScaleY(cookies.svgCookies.getScaleY());
        } else {
            if (initialDistance != 0 && horizontalScale) {
                // With only one axis active, distance and start distance are both halved, which
                // keeps their ratio but halves their values. For example, 150 and 100 become 75
                // and 50.
                float scale = EffectTransformUtils.computeScale(distance / (verticalScale ? 1 : 2),
                        initialDistance / (verticalScale ? 1 : 2), cookies.outlineCookies.getScaleX(), adjustScale);
                cookies.svgCookies.setScaleX(scale);
                // this.pivotX/pivotY sit in the opposite handle, so the handle that contains it is
                // the one to hold still while the width changes.
                if (scaleHandleB.contains(this.pivotX, this.pivotY)) {
                    recenterOn(scaleHandleB);
                } else if (scaleHandleA.contains(this.pivotX, this.pivotY)) {
                    recenterOn(scaleHandleA);
                }
            }

            if (initialDistanceY != 0 && verticalScale) {
                float scale = EffectTransformUtils.computeScale(distance / (horizontalScale ? 1 : 2),
                        initialDistanceY / (horizontalScale ? 1 : 2), cookies.outlineCookies.getScaleY(), adjustScale);
                cookies.svgCookies.setScaleY(scale);
                if (scaleHandleC.contains(this.pivotX, this.pivotY)) {
                    recenterOn(scaleHandleC);
                } else if (scaleHandleD.contains(this.pivotX, this.pivotY)) {
                    recenterOn(scaleHandleD);
                }
            }
        }

        // The shadow ratios are relative to the bounds, so the marker is re-placed from them after
        // the size changes.
        updateShadowHandle();

        lastX = x;
        lastY = y;
        // Stored as the new center after scaling, for a rotate or pinch that follows without a
        // fresh press.
        anchorX = bounds.centerX();
        anchorY = bounds.centerY();
        updateTexture();
        notifyChange();
    }

    /**
     * Two-finger rotate and uniform scale. The angle follows the line between the fingers, and the
     * scale follows their spacing divided by the spacing when the second finger landed.
     */
    private void pinchGesture(MotionEvent event) {
        int idA = event.findPointerIndex(primaryPointerId);
        int idB = event.findPointerIndex(secondaryPointerId);
        // Either finger may have left without a matching event yet; without both indices nothing
        // can be measured.
        if (idA == -1 || idB == -1) {
            return;
        }

        float x1 = event.getX(idA) - originX;
        float y1 = event.getY(idA) - originY;

        float x2 = event.getX(idB) - originX;
        float y2 = event.getY(idB) - originY;


        float dx = x1 - x2;
        float dy = y1 - y2;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (firstMove) {
            firstMove = false;
            initialDistance2 = distance;
            cookies.outlineCookies.setScaleX(cookies.svgCookies.getScaleX());
            cookies.outlineCookies.setScaleY(cookies.svgCookies.getScaleY());
        } else {
            // anchorX/anchorY hold the second finger's previous position, so the delta is the turn
            // of the finger-to-finger line between two events.
            float deltaAngle = EffectTransformUtils.computeAngleDelta(lastX, lastY, anchorX, anchorY, x1, y1, x2, y2);
            cookies.svgCookies.incAngle(deltaAngle);
            gestureHelper.rotate(deltaAngle, originX, originY, bounds);

            // Zero when both fingers started on the same spot; scaling is skipped rather than
            // dividing by it.
            if (initialDistance2 != 0) {
                float scaleX = EffectTransformUtils.computeScale(distance, initialDistance2, cookies.outlineCookies.getScaleX(), adjustScale);
                float scaleY = EffectTransformUtils.computeScale(distance, initialDistance2, cookies.outlineCookies.getScaleY(), adjustScale);
                cookies.svgCookies.setScaleX(scaleX);
                cookies.svgCookies.setScaleY(scaleY);
            }
            notifyChange();
            // fitToRect reads the bounds, so they are recomputed after the new angle and scale.
            EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
            EffectTransformUtils.fitToRect(cookies.svgCookies, bounds);
        }

        updateShadowHandle();

        // Both finger positions are stored as the baseline for the next pinch event.
        lastX = x1;
        lastY = y1;
        anchorX = x2;
        anchorY = y2;
        updateTexture();
        notifyChange();
    }
    /**
     * A second finger went down. lastX/lastY come from the first pointer (index 0), and the new
     * finger's id comes from the action index.
     */
    private void beginPinch(MotionEvent event) {
        lastX = event.getX() - originX;
        lastY = event.getY() - originY;
        secondaryPointerId = event.getPointerId(event.getActionIndex());
        firstMove = true;
        // Setting the press position to -1 stops onTouchMove from dragging with the remaining
        // finger after the pinch; dragging needs a fresh press.
        pointerDownY = pointerDownX = -1;
    }
    private void endPinch() {
        // The primary id stays, but pointerDownX is still -1, so one finger left on screen neither
        // pinches nor drags.
        secondaryPointerId = -1;
        moved = false;
        notifyChange();
    }
    /**
     * Recomputes bounds, then the rotated handle polygon and the hit rects. Hit tests and handle
     * readers call it first because the rects otherwise reflect the previous layout.
     */
    private void refreshHandles() {
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
        handleMatrix.setFromRect(bounds);
        handleMatrix.setPivot(bounds.centerX(), bounds.centerY());
        handleMatrix.rotate(cookies.svgCookies.getAngle());
        updateHandleRects(handleMatrix);
    }

    /**
     * Decides the axis and the fixed point from the side handle pressed. A or B scale horizontally
     * with the pivot at the other one's center, and C or D do the same vertically. If rects
     * overlap, the later checks win, D last.
     */
    private void selectScaleHandle(float x, float y) {
        horizontalScale = scaleHandleA.contains(x, y) || scaleHandleB.contains(x, y);
        verticalScale = scaleHandleC.contains(x, y) || scaleHandleD.contains(x, y);
        scaleMode = true;
        if (scaleHandleA.contains(x, y)) {
            pivotX = scaleHandleB.centerX();
            pivotY = scaleHandleB.centerY();
        }
        if (scaleHandleB.contains(x, y)) {
            pivotX = scaleHandleA.centerX();
            pivotY = scaleHandleA.centerY();
        }

        if (scaleHandleC.contains(x, y)) {
            pivotX = scaleHandleD.centerX();
            pivotY = scaleHandleD.centerY();
        }

        if (scaleHandleD.contains(x, y)) {
            pivotX = scaleHandleC.centerX();
            pivotY = scaleHandleC.centerY();
        }
        notifyChange();
    }
    /**
     * Moves the element by the pixel distance from the press point, converted to a fraction of the
     * view and added to the offset saved at press time. With size.x 1000, press at 200, pointer at
     * 300 and outline left 0.1, the new left offset is 0.2.
     */
    private void dragWithPointer(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(primaryPointerId);
        if (pointerIndex == -1) return;
        // A pending drag offset is folded in once: the event, the saved outline offset and the
        // press point all shift by it, so the element does not jump when the offset resets to
        // zero.
        if (dragOffsetY != 0 || dragOffsetX != 0) {
            event.offsetLocation(-dragOffsetX, -dragOffsetY);
            cookies.outlineCookies.setLeftOffset(cookies.outlineCookies.getLeftOffset() - (float) dragOffsetX / size.x);
            cookies.outlineCookies.setTopOffset(cookies.outlineCookies.getTopOffset() - (float) dragOffsetY / size.y);
            pointerDownX -= dragOffsetX;
            pointerDownY -= dragOffsetY;

            dragOffsetY = 0;
            dragOffsetX = 0;
        }

        float x = event.getX(pointerIndex) - originX;
        float y = event.getY(pointerIndex) - originY;

        float newLeft = (x - pointerDownX) / size.x + cookies.outlineCookies.getLeftOffset();
        float newTop = (y - pointerDownY) / size.y + cookies.outlineCookies.getTopOffset();

        // The shadow marker moves by the same pixel delta from the position saved at press time.
        gestureHelper.moveToSaved(x - pointerDownX, y - pointerDownY);
        gestureHelper.moveHandleToSaved(x - pointerDownX, y - pointerDownY);

        cookies.svgCookies.setLeftOffset(newLeft);
        cookies.svgCookies.setTopOffset(newTop);

        // Recomputing ratios from a moved marker would be meaningless while the gesture handle is
        // inactive, so they only change when it is active.
        if (gestureHelper.isActive()) {
            setShadowFromPoint(gestureHelper.getPosition());
        }
        notifyChange();
    }

    /**
     * Only vector pictures have a preview rect. With a texture selected the texture editor takes
     * the rect; otherwise its width and height are stored in the cookies.
     */
    private void updatePreviewRect() {
        if (hasCookies() && cookies.svgDocument != null) {
            RectF rect = EffectTransformUtils.computeRect(cookies.svgCookies, size.x, size.y, cookies.relativeWidth, cookies.relativeHeight);
            if (textureEditor != null && cookies.svgCookies.getTextureId() > 0) {
                textureEditor.setPreviewRect(rect, size.x, size.y);
            } else {
                cookies.svgCookies.setPreviewPictRectWidth(rect.width());
                cookies.svgCookies.setPreviewPictRectHeight(rect.height());
            }
        }
    }


    /**
     * Chooses the gesture from where the press lands and returns whether it touched the element or
     * one of its handles.
     */
    private boolean onTouchDown(MotionEvent event) {
        anchorX = event.getX() - originX;
        anchorY = event.getY() - originY;
        primaryPointerId = event.getPointerId(0);
        secondaryPointerId = -1;
        firstMove = true;

        // Hit rects and the shadow marker's saved positions must reflect the current layout before
        // the checks below and before any drag moves relative to them.
        refreshHandles();
        gestureHelper.savePosition();
        gestureHelper.saveHandlePosition();

        // Unlocked, the two left corners scale and the two right corners rotate. Locked, only
        // bottom-left scales, bottom-right rotates, and top-left becomes a button that only reacts
        // on release.
        if (hitsBottomHandles(anchorX, anchorY)) {
            startScale();
        } else if (hitsTopHandles(anchorX, anchorY)) {
            startRotate();
        } else if (hitsScaleHandles(event)) {
            selectScaleHandle(anchorX, anchorY);
        } else if (hitsRotateHandle(anchorX, anchorY)) {
            pressedOnButton = true;
        } else {
            scaleMode = false;
        }

        pointerDownX = anchorX;
        pointerDownY = anchorY;
        if (sticky) {
            GridPainter.showGrid();
        }

        notifyChange();
        // touchesContent and touchesOutline add the drag offset themselves, so it is taken off
        // first to avoid adding it twice. It is put back so dispatchTouch's own subtraction
        // restores the original event.
        event.offsetLocation(-dragOffsetX, -dragOffsetY);
        boolean hit = touchesContent(event) || touchesOutline(event);
        event.offsetLocation(dragOffsetX, dragOffsetY);
        return hit;
    }


    private void updateTexture() {
        if (hasCookies() && cookies.svgDocument != null && textureEditor != null && cookies.svgCookies.getTextureId() > 0) {
            textureEditor.refreshTexture();
        }
    }

    /**
     * Ignores touches while inactive or color picking. In texture mode the editor handles them;
     * otherwise the shadow handle gets first claim. Only ACTION_DOWN can report a miss, and every
     * other action is treated as consumed.
     */
    private boolean handleTouch(MotionEvent event) {
        if (!active || colorPickMode) {
            return false;
        }
        if (textMode) {
            return textureEditor.onTouch(this, event);
        }
        if (handleGestureTouch(event)) {
            return true;
        }
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                beginPinch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                endPinch();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }

        return true;
    }

    /**
     * Moves during a button press are ignored so the release can still count as a tap.
     */
    private void onTouchMove(MotionEvent event) {
        if (pressedOnButton) {
            return;
        }
        // A press counts as moved once it outlasts the tap timeout or once batched samples show
        // real motion.
        moved = event.getEventTime() - event.getDownTime() > ViewConfiguration.getTapTimeout() || hasMoved(event);
        if (!sticky && moved) {
            GridPainter.showGrid();
        }
        // A pinch needs both pointers and is skipped during scale mode. In that case, or with one
        // pointer, the press point must still be set for rotate, scale or drag to run.
        if (primaryPointerId != -1 && secondaryPointerId != -1 && !scaleMode) {
            pinchGesture(event);
        } else if (pointerDownX != -1 && pointerDownY != -1) {
            if (rotateMode) {
                rotateWithPointer(event);
            } else if (scaleMode) {
                scaleWithPointer(event);
            } else {
                dragWithPointer(event);
            }
        }
    }

    /**
     * Commits the gesture: the live offsets become the outline baseline for the next drag, and all
     * mode flags clear. active is cleared too, so touches are ignored until setActive(true) is
     * called again.
     */
    private void onTouchUp(MotionEvent event) {
        primaryPointerId = -1;
        pointerDownX = -1;
        pointerDownY = -1;
        
        float offsetX = cookies.svgCookies.getLeftOffset();
        float offsetY = cookies.svgCookies.getTopOffset();
        cookies.outlineCookies.setLeftOffset(offsetX);
        cookies.outlineCookies.setTopOffset(offsetY);
        if (scaleMode) {
            updatePreviewRect();
        }

        active = false;
        scaleMode = false;
        rotateMode = false;
        moved = false;
        horizontalScale = false;
        verticalScale = false;

        // A tap is reported only when the press started on the locked-mode button and ends inside
        // it.
        if (pressedOnButton) {
            pressedOnButton = false;
            if (hitsRotateHandle(event.getX() - originX, event.getY() - originY)) {
                tapped = true;
            }
        }
        
        GridPainter.hideGrid();
        notifyChange();
        // tapped is reset right after the notification, so no other notifyChange passes true.
        tapped = false;
    }


    /**
     * Only with realign and a bitmap larger than the bounds, the relative size is reset so the
     * element spans half of the shorter view side on both axes. With bounds 1000×2000 this gives
     * width 0.5 and height 0.25, that is 500×500 pixels.
     */
    private void fitShadowScale(Bitmap bitmap, CookieBundle cookies, boolean realign) {
        if (realign && (bitmap.getWidth() > boundsWidth || bitmap.getHeight() > boundsHeight)) {
            if (boundsWidth < boundsHeight) {
                cookies.relativeWidth = 0.5f;
                cookies.relativeHeight = 0.5f * boundsWidth / boundsHeight;
            } else {
                cookies.relativeHeight = 0.5f;
                cookies.relativeWidth = 0.5f * boundsHeight / boundsWidth;
            }
        }
    }

    /**
     * Builds each corner rect around a polygon point, reaching two handle widths outward and half
     * a width inward. With handleSize 40 and the top-left point at (100,100), the rect is
     * (20,20)-(120,120).
     */
    private void updateHandleRects(PolygonShape shape) {
        float[] points = shape.getPoints();
        float sizeDiv2 = handleSize / 2f;
        topLeftHandle.set(points[0] - handleSize * 2, points[1] - handleSize * 2, points[0] + sizeDiv2, points[1] + sizeDiv2);
        topRightHandle.set(points[2] - sizeDiv2, points[3] - handleSize * 2, points[2] + handleSize * 2, points[3] + sizeDiv2);

        bottomRightHandle.set(points[6] - handleSize * 2, points[7] - sizeDiv2, points[6] + sizeDiv2, points[7] + handleSize * 2);
        bottomLeftHandle.set(points[4] - sizeDiv2, points[5] - sizeDiv2, points[4] + handleSize * 2, points[5] + handleSize * 2);

        // The side handles are laid out from bounds and angle only when visible; otherwise they
        // keep their previous values.
        if (scaleHandlesVisible) {
            EffectTransformUtils.layoutSideHandles(bounds, cookies.svgCookies.getAngle(), matrix, PictureBorderRenderer.roundRectWidth, PictureBorderRenderer.roundRectLength, scaleHandleA, scaleHandleB, scaleHandleC, scaleHandleD);
        }
    }

    /**
     * Keeps a side handle's center fixed after a scale change. area is one of the side-handle
     * rects that refreshHandles rewrites in place, so its center is read before and after the
     * refresh, and the offsets shift back by the difference as a fraction of the view.
     */
    private void recenterOn(RectF area) {
        float oldX = area.centerX();
        float oldY = area.centerY();
        refreshHandles();
        cookies.svgCookies.setLeftOffset(cookies.svgCookies.getLeftOffset() - (area.centerX() - oldX) / size.x);
        cookies.svgCookies.setTopOffset(cookies.svgCookies.getTopOffset() - (area.centerY() - oldY) / size.y);
        // Refreshed again so the handles match the shifted offsets.
        refreshHandles();
    }

    /**
     * Reused for several purposes: the press point, the previous pivot in rotation, the previous
     * second-finger position in a pinch, and the anchor for shadow-handle drags.
     */
    private float anchorX, anchorY;
    /**
     * Allocates the rects, polygon and points reused on every event. handleSize is taken from the
     * handle bitmap so hit areas match what is drawn.
     */
    private void init(Context context) {
        handleMatrix = new PolygonShape();
        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        bottomRightHandle = new RectF();
        bottomLeftHandle = new RectF();
        scaleHandleA = new RectF();
        scaleHandleB = new RectF();
        scaleHandleC = new RectF();
        scaleHandleD = new RectF();
        bounds = new RectF();
        size = new Point();
        center = new Point();
        matrix = new Matrix();
        Resources res = context.getResources();
        handleSize = BitmapUtils2.getHandleBitmap(res).getWidth();

        gestureHelper = new TransformHandle();
    }

    private void updateBounds() {
        // A zero dimension means setBounds has not run yet; size and clip then keep their values.
        if (boundsWidth != 0 && boundsHeight != 0) {
            size.x = boundsWidth;
            size.y = boundsHeight;
            clipBounds.set(0, 0, boundsWidth, boundsHeight);
            clipBounds.offset(originX, originY);
        }
    }

    /**
     * The button exists only in locked mode and shares the top-left corner rect.
     */
    private boolean hitsRotateHandle(float x, float y) {
        return locked && topLeftHandle.contains(x, y);
    }

    private boolean hitsTopHandles(float x, float y) {
        return !locked ? topRightHandle.contains(x, y) || bottomRightHandle.contains(x, y) : bottomRightHandle.contains(x, y);
    }

    private boolean hitsBottomHandles(float x, float y) {
        return !locked ? topLeftHandle.contains(x, y) || bottomLeftHandle.contains(x, y) : bottomLeftHandle.contains(x, y);
    }

    public int getBorderColor() {
        if (!hasCookies()) {
            return 0;
        }
        return cookies.svgCookies.getBorderColor();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Vector pictures also get the cookies re-applied to the parsed document so the rendered
     * picture picks up the new alpha.
     */
    public void setAlpha(int alpha) {
        if (!hasCookies()) return;
        cookies.svgCookies.setAlpha(alpha);
        if (!cookies.svgCookies.isImage) {
            cookies.svgDocument.applyCookies(cookies.svgCookies);
        }
        notifyChange();
    }
    public int getBorderSize() {
        if (!hasCookies()) {
            return 0;
        }
        return cookies.svgCookies.getBorderSize();
    }
    public boolean isFlippedHorizontal() {
        return cookies != null && cookies.svgCookies != null && cookies.svgCookies.isFlipHorizontal;
    }

    public void setShadowAlpha(int alpha) {
        if (!hasCookies()) return;
        cookies.svgCookies.setShadowAlpha(alpha);
        notifyChange();
    }
    public int getNewColor() {
        if (!hasCookies()) return 0;
        return cookies.svgCookies.getNewColor();
    }

    public boolean isFlippedVertical() {
        return cookies != null && cookies.svgCookies != null && cookies.svgCookies.isFlipVertical;
    }

    public void setAwaitingShadow(boolean awaitingShadow) {
        this.awaitingShadow = awaitingShadow;
    }
    /**
     * For a bundle not marked loaded (set only by setCookiesWithBitmap) whose document has bounds,
     * the document bounds are normalized by the picture size and mapped into the draw rect.
     * Picture width 200 with bounds 50..150 gives 0.25..0.75; a draw rect at left 100 and width
     * 400 gives 200..400.
     */
    public RectF getTextureRect() {
        RectF drawRect = getBounds();
        if (!cookies.loaded && cookies.svgDocument.getBounds() != null ) {
            float width = drawRect.width();
            float height = drawRect.height();
            RectF textureRect = cookies.svgDocument.getBounds();
            RectF textureTarget = new RectF(textureRect);
            textureTarget.set(textureTarget.left / cookies.svgDocument.getPicture().getWidth(),
                    textureTarget.top / cookies.svgDocument.getPicture().getHeight(),
                    textureTarget.right / cookies.svgDocument.getPicture().getWidth(),
                    textureTarget.bottom / cookies.svgDocument.getPicture().getHeight());
            float left = drawRect.left + width * textureTarget.left;
            float top = drawRect.top + height * textureTarget.top;
            float right = drawRect.left + width * textureTarget.right;
            float bottom = drawRect.top + height * textureTarget.bottom;
            return new RectF(left, top, right, bottom);
        }
        return drawRect;
    }
    public boolean isImage() {
        return cookies != null && cookies.svgCookies != null && cookies.svgCookies.isImage;
    }

    public void setShadowColor(int shadowColor) {
        if (!hasCookies()) return;
        cookies.svgCookies.setShadowColor(shadowColor);
        // The shadow image is re-rendered with the new color, reusing the current bitmap.
        shadowBitmap = StickerRenderer.drawShadowInto(cookies, shadowBitmap, getShadowSize(), shadowColor);
        notifyChange();
    }
    /**
     * Returns a copy of the live cookies with the source fields attached. The relative width and
     * height travel as X and Y, which the setCookies paths read back when a bundle arrives without
     * a relative size.
     */
    public SvgCookies toCookies() {
        SvgCookies result = new SvgCookies(cookies.svgCookies);
        result.setFilePath(cookies.filePath);
        if (cookies.uri != null) {
            result.setUri(Uri.parse(cookies.uri));
        }
        result.setResId(cookies.resId);

        result.setId(cookies.id);
        result.setX(cookies.relativeWidth);
        result.setY(cookies.relativeHeight);
        return result;
    }

    public boolean isGestureActive() {
        return gestureHelper.isActive();
    }
    /**
     * Re-renders the shadow bitmap at the new size. Unlike most setters it has no hasCookies check
     * and does not notify observers.
     */
    public void setShadowSize(int size) {
        cookies.svgCookies.setShadowSize(size);
        shadowBitmap = StickerRenderer.drawShadowInto(cookies, shadowBitmap, size, getShadowColor());
    }

    public void setShadowXRatio(float x) {
        if (!hasCookies()) return;
        cookies.svgCookies.setShadowXRatio(x);
    }
    public void setShadowYRatio(float y) {
        if (!hasCookies()) return;
        cookies.svgCookies.setShadowYRatio(y);
    }
    public int getGlowAlpha() {
        return hasCookies() ? cookies.svgCookies.getGlowAlpha() : 255;
    }
    public boolean isTextMode() {
        return textMode;
    }
    public int getGlowColor() {
        return hasCookies() ? cookies.svgCookies.getGlowColor() : 0;
    }
    /**
     * The drag offset is added for the test and removed again, so the caller's event is left as it
     * was. In texture mode any point counts as inside.
     */
    public boolean touchesContent(MotionEvent event) {
        if (!hasCookies()) {
            return false;
        }
        event.offsetLocation(dragOffsetX, dragOffsetY);
        boolean result = false;
        float x = event.getX() - originX;
        float y = event.getY() - originY;
        refreshHandles();
        if (textMode || handleMatrix.contains(x, y)) {
            result = true;
        }
        event.offsetLocation(-dragOffsetX, -dragOffsetY);

        return result;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public float getGlowSize() {
        return hasCookies() ? cookies.svgCookies.getGlowSize() : 0;
    }

    /**
     * Counts as a hit when outline handles are enabled and a corner or visible side handle is
     * pressed, or when the shadow handle claims the event. The shadow handle may record a press as
     * a side effect.
     */
    public boolean touchesOutline(MotionEvent event) {
        event.offsetLocation(dragOffsetX, dragOffsetY);
        refreshHandles();
        boolean result = outlineEnabled && (hitsCornerHandles(event) || hitsScaleHandles(event)) || handleGestureTouch(event);
        event.offsetLocation(-dragOffsetX, -dragOffsetY);

        return result;
    }


    public void setScaleHandlesVisible(boolean scaleHandlesVisible) {
        // Observers are notified only when the value actually changes.
        if (this.scaleHandlesVisible != scaleHandlesVisible) {
            this.scaleHandlesVisible = scaleHandlesVisible;
            notifyChange();
        }
    }


    public void setClip(int clipX, int clipY) {
        this.clipX = clipX;
        this.clipY = clipY;
    }

    public PointF getPivotPoint() {
        return gestureHelper.getPosition();
    }
    public float getLeftOffset() {
        return cookies == null || cookies.outlineCookies == null ? 0 : cookies.outlineCookies.getLeftOffset();
    }
    /**
     * Lets the shadow marker take an event before element gestures while the handle is active.
     * Only a single-pointer press that lands on it, and moves and releases while it is held, are
     * consumed.
     */
    public boolean handleGestureTouch(MotionEvent event) {
        int pointerIndex;
        if (gestureHelper.isActive()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a single-pointer press is checked. isTouched then reports whether this
                    // press or an earlier one grabbed the marker.
                    if (event.getPointerCount() == 1) {
                        gestureHelper.checkTouch(event);
                    }
                    if (gestureHelper.isTouched()) {
                        anchorX = event.getX() - originX;
                        anchorY = event.getY() - originY;
                        primaryPointerId = event.getPointerId(0);

                        gestureHelper.savePosition();
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (gestureHelper.isTouched()) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && gestureHelper.isTouched()) {
                        int id = event.findPointerIndex(primaryPointerId);
                        // If the tracked pointer is gone, tracking falls back to the first pointer
                        // so the drag continues.
                        if (id < 0) {
                            primaryPointerId = event.getPointerId(0);
                            pointerIndex = 0;
                        } else {
                            pointerIndex = id;
                        }
                        float x = (event.getX(pointerIndex) - originX);
                        float y = (event.getY(pointerIndex) - originY);
                        // The marker moves by the pointer's distance from the press point,
                        // starting at the position saved on press. The new position becomes the
                        // shadow ratios.
                        gestureHelper.moveToSaved(x - anchorX, y - anchorY);
                        setShadowFromPoint(gestureHelper.getPosition());
                        notifyChange();
                        return true;
                    }
                    break;

            }

        }
        return false;
    }

    /**
     * Expects textureEditor to exist already, since setTextureId or setTextureBlend creates it.
     */
    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
        textureEditor.setEditMode(textMode);
        notifyChange();
    }
    public float getTopOffset() {
        return cookies == null || cookies.outlineCookies == null ? 0 : cookies.outlineCookies.getTopOffset();
    }
    public float getTextureScaleX() {
        return hasCookies() ? cookies.svgCookies.getTextureScaleX() : 1;
    }
    /**
     * Returns the shared polygon after a refresh; later refreshes change it in place.
     */
    public PolygonShape getTransform() {
        refreshHandles();
        return handleMatrix;
    }

    public boolean hasCookies() {
        return cookies != null && cookies.svgCookies != null;
    }

    public void setTextureScaleX(float scaleX) {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.setTextureScaleX(scaleX);
    }

    public void setTextureScaleY(float scaleY) {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.setTextureScaleY(scaleY);
    }
    public float getTransformWidth() {
        refreshHandles();
        return handleMatrix.width;
    }
    public void setTextureTranslateX(float textureTranslateX) {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.setTextureTranslateX(textureTranslateX);
    }
    public float getTransformHeight() {
        refreshHandles();
        return handleMatrix.height;
    }
    public void setTextureTranslateY(float textureTranslateY) {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.setTextureTranslateY(textureTranslateY);
    }
    public void setDragOffsetY(int dragOffsetY) {
        this.dragOffsetY = dragOffsetY;
        notifyChange();
    }
    public float getTransformRotation() {
        refreshHandles();
        return handleMatrix.rotation;
    }
    /**
     * Places the element's top-left at the given view pixels. It first sets the plain fraction,
     * measures where computeRect puts the left and top, and subtracts the miss. For a 1000-pixel
     * view and left 100, the offset starts at 0.1; if the rect lands at 120, it becomes 0.08.
     */
    public void setPosition(float left, float top) {
        if (!hasCookies()) {
            return;
        }

        int viewWidth = size.x;
        int viewHeight = size.y;

        SvgCookies svgCookies = cookies.svgCookies;

        float offsetX = left / viewWidth; // Normalized value
        float offsetY = top / viewHeight; // Normalized value

        svgCookies.setLeftOffset(offsetX);
        svgCookies.setTopOffset(offsetY);

        RectF bounds = EffectTransformUtils.computeRect(svgCookies, viewWidth, viewHeight, svgCookies.getX(), svgCookies.getY());

        // Calculate the actual offset
        float distX = bounds.left - left;
        float distY = bounds.top - top;

        // Subtract the offset from the left/top offset set by user.
        offsetX -= distX / viewWidth;
        offsetY -= distY / viewHeight;
        svgCookies.setLeftOffset(offsetX);
        svgCookies.setTopOffset(offsetY);
        cookies.outlineCookies.setLeftOffset(offsetX);
        cookies.outlineCookies.setTopOffset(offsetY);
        notifyChange();
    }
    public int getAlpha() {
        return hasCookies() ? cookies.svgCookies.getAlpha() : 255;
    }
    public float getScaleX() {
        return hasCookies() ? cookies.svgCookies.getScaleX() : 1;
    }
    /**
     * Moves the element by a shift unless that would leave it mostly outside the clip rectangle.
     * With calculateOffset the outline offsets are saved first so restoreOffsets can undo the
     * shift.
     */
    public void applyShift(ShiftOffset shift, boolean calculateOffset) {
        if (calculateOffset) {
            savedLeftOffset = cookies.outlineCookies.getLeftOffset();
            savedTopOffset = cookies.outlineCookies.getTopOffset();
            offsetsSaved = true;
        }

        float shiftX;
        float shiftY;
        // Clip rect in the same pixel space as getBounds, running from clipX/clipY to the bounds
        // size.
        RectF clipRect = new RectF(clipX, clipY, boundsWidth, boundsHeight);
        shiftX = shift.getX();
        shiftY = shift.getY();

        RectF rectF = new RectF(getBounds());
        boolean intersect = RectF.intersects(clipRect, rectF);
        // An element already fully outside the clip is not shifted at all.
        if (!intersect) return;

        // A pending drag offset is folded into the baseline, as in dragWithPointer.
        if (dragOffsetY != 0 || dragOffsetX != 0) {
            cookies.outlineCookies.setLeftOffset(cookies.outlineCookies.getLeftOffset() - (float) dragOffsetX / size.x);
            cookies.outlineCookies.setTopOffset(cookies.outlineCookies.getTopOffset() - (float) dragOffsetY / size.y);
            pointerDownX -= (float) dragOffsetX;
            pointerDownY -= (float) dragOffsetY;

            dragOffsetY = 0;
            dragOffsetX = 0;
        }

        float x = cookies.svgCookies.getLeftOffset() + shiftX;
        float y = cookies.svgCookies.getTopOffset() + shiftY;

        // An axis with zero shift keeps its current offset; only a non-zero shift gets a
        // recomputed value.
        float newLeft = shiftX != 0 ? (x - pointerDownX) / size.x + cookies.outlineCookies.getLeftOffset() : cookies.svgCookies.getLeftOffset();
        float newTop = shiftY != 0 ? (y - pointerDownY) / size.y + cookies.outlineCookies.getTopOffset() : cookies.svgCookies.getTopOffset();

        rectF.offset(shiftX, shiftY);

        // Overlap of the shifted bounds and the clip; a negative side means no overlap, and that
        // counts as zero area below.
        RectF intOverlay = new RectF(
                        Math.max(clipRect.left, rectF.left),
                        Math.max(clipRect.top, rectF.top),
                        Math.min(clipRect.right, rectF.right),
                        Math.min(clipRect.bottom, rectF.bottom)
        );


        // Calculate Object Area
        float objectArea = rectF.width() * rectF.height();

        // Calculate Intersection Area
        float intersectionArea = Math.max(0f, intOverlay.width()) * Math.max(0f, intOverlay.height());


        // Skip the shift if less than a fifth of the object stays inside the clip rectangle
        if (intersectionArea < objectArea / 5) {
            return;
        }


        gestureHelper.moveToSaved(x - pointerDownX, y - pointerDownY);
        gestureHelper.moveHandleToSaved(x - pointerDownX, y - pointerDownY);

        cookies.svgCookies.setLeftOffset(newLeft);
        cookies.svgCookies.setTopOffset(newTop);

        if (gestureHelper.isActive()) {
            setShadowFromPoint(gestureHelper.getPosition());
        }
        // The result becomes the new outline baseline so the next drag starts from it.
        float offsetX = cookies.svgCookies.getLeftOffset();
        float offsetY = cookies.svgCookies.getTopOffset();
        cookies.outlineCookies.setLeftOffset(offsetX);
        cookies.outlineCookies.setTopOffset(offsetY);

        updatePreviewRect();
        notifyChange();
    }
    public float getScaleY() {
        return hasCookies() ? cookies.svgCookies.getScaleY() : 1;
    }

    /**
     * Moves by pixels, converted to fractions of the view: dx 50 on a 1000-pixel width adds 0.05.
     * The outline offsets follow, and an existing shadow marker moves by the same pixel distance.
     */
    public void moveBy(float dx, float dy) {
        if (!hasCookies()) {
            return;
        }
        float leftOffset = cookies.svgCookies.getLeftOffset();
        float px = dx / size.x;
        leftOffset += px;
        cookies.svgCookies.setLeftOffset(leftOffset);
        float topOffset = cookies.svgCookies.getTopOffset();
        float py = dy / size.y;
        topOffset += py;
        cookies.svgCookies.setTopOffset(topOffset);
        cookies.outlineCookies.setLeftOffset(cookies.svgCookies.getLeftOffset());
        cookies.outlineCookies.setTopOffset(cookies.svgCookies.getTopOffset());

        if (cookies.svgCookies.hasShadow()) {
            setAwaitingShadow(true);
            refreshHandles();
            gestureHelper.savePosition();
            gestureHelper.moveToSaved(dx, dy);
            setShadowFromPoint(gestureHelper.getPosition());
        }
        notifyChange();
    }
    public int getShadowAlpha() {
        return hasCookies() ? cookies.svgCookies.getShadowAlpha() : 255;
    }
    public int getShadowColor() {
        return hasCookies() ? cookies.svgCookies.getShadowColor() : -16777216;
    }


    /**
     * Recomputes the shadow ratios from the marker's current position after a layout change.
     * Without a shadow bitmap it does nothing.
     */
    public void refreshShadowPosition() {
        if (shadowBitmap == null) return;
        refreshHandles();
        setShadowFromPoint(gestureHelper.getPosition());
        notifyChange();
    }
    public Pair<Float, Float> computeShadowOffset(RectF bounds) {
        return StickerRenderer.computeShadowOffset(bounds, cookies, cookies.svgCookies.getShadowXRatio(), cookies.svgCookies.getShadowYRatio());
    }
    public int getShadowSize() {
        return cookies.svgCookies.getShadowSize();
    }
    public float getShadowXRatio() {
        return hasCookies() ? cookies.svgCookies.getShadowXRatio() : 0;
    }
    /**
     * Public entry for touches. The drag offset is added while the event is handled and removed
     * afterwards, so the caller's event is left as it was.
     */
    public boolean dispatchTouch(MotionEvent event) {
        event.offsetLocation(dragOffsetX, dragOffsetY);
        boolean result = handleTouch(event);
        event.offsetLocation(-dragOffsetX, -dragOffsetY);
        return result;
    }
    public float getShadowYRatio() {
        return hasCookies() ? cookies.svgCookies.getShadowYRatio() : 0;
    }
    /**
     * getBottom, getLeft and getRight recompute bounds and return them in view coordinates by
     * adding the origin.
     */
    public float getBottom() {
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
        return bounds.bottom + originY;
    }
    /**
     * Sets the left offset so the element is centered: a relative width of 0.4 gives 0.3. The
     * locals named cookies and gestureHelper hold svgCookies and outlineCookies and hide the
     * fields.
     */
    public void centerHorizontally() {
        if (!hasCookies()) {
            return;
        }
        SvgCookies cookies = this.cookies.svgCookies;
        SvgCookies gestureHelper = this.cookies.outlineCookies;
        float offset = (1 - this.cookies.relativeWidth) / 2;
        float newOffset = offset * size.x / size.x;
        cookies.setLeftOffset(newOffset);
        gestureHelper.setLeftOffset(newOffset);
        notifyChange();
    }
    /**
     * Draw position excludes the drag offset, matching draw and drawWithFlags.
     */
    public RectF getDrawRect() {
        int x = originX - dragOffsetX;
        int y = originY - dragOffsetY;
        return StickerRenderer.computeStickerRect(x, y, size.x, size.y, cookies);
    }
    /**
     * Same as centerHorizontally but for the top offset and relative height.
     */
    public void centerVertically() {
        if (!hasCookies()) {
            return;
        }
        SvgCookies cookies = this.cookies.svgCookies;
        SvgCookies gestureHelper = this.cookies.outlineCookies;
        float offset = (1 - this.cookies.relativeHeight) / 2;
        float newOffset = offset * size.y / size.y;

        cookies.setTopOffset(newOffset);
        gestureHelper.setTopOffset(newOffset);
        notifyChange();
    }
    public int getCookieId() {
        return cookies.id;
    }
    /**
     * Resets the element to its natural size relative to the view. A 300-pixel bitmap on a
     * 1200-pixel view gives 0.25. For a picture, pictureScale also becomes the picture size over
     * the document bounds, or 1 when there are none.
     */
    public void resetToBitmap() {
        if (!hasCookies()) return;
        updateBounds();
        if (cookies.svgCookies.isImage) {
            Bitmap bitmap = cookies.getBitmap(0);
            if (bitmap != null) {
                cookies.relativeWidth = bitmap.getWidth() / (float)size.x;
                cookies.relativeHeight = bitmap.getHeight() / (float)size.y;
            }
        } else {
            Picture picture = cookies.svgDocument.getPicture();
            if (cookies.svgDocument.hasBounds()) {
                cookies.pictureScaleX = picture.getWidth() / cookies.svgDocument.getBounds().width();
                cookies.pictureScaleY = picture.getHeight() / cookies.svgDocument.getBounds().height();
            } else {
                cookies.pictureScaleX = 1;
                cookies.pictureScaleY = 1;
            }
            cookies.relativeWidth = picture.getWidth() / (float)size.x;
            cookies.relativeHeight = picture.getHeight() / (float)size.y;

        }

        EffectTransformUtils.applyDefaults(cookies);
        updatePreviewRect();
        notifyChange();
    }
    /**
     * Sets the top or left offset so an edge or center of the element lines up with the grid rect.
     * It reads bounds and handleMatrix as last computed and does not refresh them.
     */
    public void alignTo(RectF gridRect, AlignType alignType) {
        if (!hasCookies()) return;
        SvgCookies cookies = this.cookies.svgCookies;
        SvgCookies gestureHelper = this.cookies.outlineCookies;
        // Offsets are fractions of the view size
        Float oldLeftOffset = null;
        Float oldTopOffset;
        switch (alignType) {
            case TOP_TO_TOP: {
                float freeSpace = (1.0f - this.cookies.relativeHeight) / 2.0f;
                int height = size.y;
                oldTopOffset = (freeSpace * height - (height / 2.0f - gridRect.top - bounds.height() / 2.0f)
                        + (handleMatrix.height - bounds.height()) / 2.0f) / size.y;
                break;
            }
            case TOP_TO_BOTTOM: {
                float freeSpace = (1.0f - this.cookies.relativeHeight) / 2.0f;
                int height = size.y;
                oldTopOffset = (freeSpace * height - (height / 2.0f - gridRect.bottom - bounds.height() / 2.0f)
                        + (handleMatrix.height - bounds.height()) / 2.0f) / size.y;
                break;
            }
            case BOTTOM_TO_BOTTOM: {
                float freeSpace = (1.0f - this.cookies.relativeHeight) / 2.0f;
                int height = size.y;
                oldTopOffset = (freeSpace * height - (height / 2.0f - gridRect.bottom + bounds.height() / 2.0f)
                        - (handleMatrix.height - bounds.height()) / 2.0f) / size.y;
                break;
            }
            case BOTTOM_TO_TOP: {
                float freeSpace = (1.0f - this.cookies.relativeHeight) / 2.0f;
                int height = size.y;
                oldTopOffset = (freeSpace * height - (height / 2.0f - gridRect.top + bounds.height() / 2.0f)
                        - (handleMatrix.height - bounds.height()) / 2.0f) / size.y;
                break;
            }
            case LEFT_TO_LEFT: {
                float freeSpace = (1.0f - this.cookies.relativeWidth) / 2.0f;
                int width = size.x;
                oldLeftOffset = (freeSpace * width - (width / 2.0f - gridRect.left - bounds.width() / 2.0f)
                        + (handleMatrix.width - bounds.width()) / 2.0f) / size.x;
                oldTopOffset = null;
                break;
            }
            case LEFT_TO_RIGHT: {
                float freeSpace = (1.0f - this.cookies.relativeWidth) / 2.0f;
                int width = size.x;
                oldLeftOffset = (freeSpace * width - (width / 2.0f - gridRect.right - bounds.width() / 2.0f)
                        + (handleMatrix.width - bounds.width()) / 2.0f) / size.x;
                oldTopOffset = null;
                break;
            }
            case RIGHT_TO_RIGHT: {
                float freeSpace = (1.0f - this.cookies.relativeWidth) / 2.0f;
                int width = size.x;
                oldLeftOffset = (freeSpace * width - (width / 2.0f - gridRect.right + bounds.width() / 2.0f)
                        - (handleMatrix.width - bounds.width()) / 2.0f) / size.x;
                oldTopOffset = null;
                break;
            }
            case RIGHT_TO_LEFT: {
                float freeSpace = (1.0f - this.cookies.relativeWidth) / 2.0f;
                int width = size.x;
                oldLeftOffset = (freeSpace * width - (width / 2.0f - gridRect.left + bounds.width() / 2.0f)
                        - (handleMatrix.width - bounds.width()) / 2.0f) / size.x;
                oldTopOffset = null;
                break;
            }
            // Example: relative height 0.2, view height 1000 and grid centerY 600 give freeSpace
            // 0.4 and an offset of (400 - (500 - 600)) / 1000 = 0.5. The element then spans 0.5 to
            // 0.7 with its center at 600 pixels.
            case VERTICAL_CENTER: {
                float freeSpace = (1.0f - this.cookies.relativeHeight) / 2.0f;
                int height = size.y;
                oldTopOffset = (freeSpace * height - (height / 2.0f - gridRect.centerY())) / size.y;
                break;
            }
            case HORIZONTAL_CENTER: {
                float freeSpace = (1.0f - this.cookies.relativeWidth) / 2.0f;
                int width = size.x;
                oldLeftOffset = (freeSpace * width - (width / 2.0f - gridRect.centerX())) / size.x;
                oldTopOffset = null;
                break;
            }
            // An alignment not handled here changes neither offset; observers are still notified.
            default:
                oldTopOffset = null;
                break;
        }
        // Live and outline offsets move together so a later drag starts from the aligned spot.
        if (oldLeftOffset != null) {
            cookies.setLeftOffset(oldLeftOffset);
            gestureHelper.setLeftOffset(oldLeftOffset);
        }
        if (oldTopOffset != null) {
            cookies.setTopOffset(oldTopOffset);
            gestureHelper.setTopOffset(oldTopOffset);
        }

        notifyChange();
    }
    public float getLeft() {
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
        return bounds.left + originX;
    }
    /**
     * Inverse of updateShadowHandle. The marker point is rotated back by the element angle, and
     * each ratio is its distance from the bounds center over the bounds size. Center x 200, point
     * x 170 and width 300 give 0.1; positive means left of or above the center.
     */
    public void setShadowFromPoint(PointF touch) {
        RectF bounds = getBounds();
        PointF point = gestureHelper.rotatePointInverse(touch, -cookies.svgCookies.getAngle(), originX, originY, this.bounds);
        float xRatio = (this.bounds.centerX() - point.x) / bounds.width();
        cookies.svgCookies.setShadowXRatio(xRatio);
        float yRatio = (this.bounds.centerY() - point.y) / bounds.height();
        cookies.svgCookies.setShadowYRatio(yRatio);
    }
    public void apply(SvgCookies source) {
        applyCookies(source, false);
    }
    public RectF getBounds() {
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
        return bounds;
    }
    public void resetDragOffset() {
        dragOffsetY = 0;
        dragOffsetX = 0;
        notifyChange();
    }


    /**
     * Copies the given cookies into both the live and outline sets. Bundles not marked loaded also
     * re-apply them to the document and texture. Depending on the source's shadow flag, the shadow
     * is created, re-rendered or cleared.
     */
    public void applyCookies(SvgCookies svgCookies, boolean deep) {
        if (!hasCookies()) return;
        if (svgCookies == null) return;
        cookies.svgCookies.copy(svgCookies, deep);
        cookies.outlineCookies.copy(svgCookies, deep);
        if (!cookies.loaded) {
            cookies.svgDocument.applyCookies(cookies.svgCookies);
            setTextureId(cookies.svgCookies.getTextureId(), cookies.svgCookies);
        }
        if (svgCookies.hasShadow()) {
            if (shadowBitmap == null) {
                createShadow();
            } else {
                shadowBitmap = StickerRenderer.drawShadowInto(cookies, shadowBitmap, svgCookies.getShadowSize(), svgCookies.getShadowColor());
            }
        } else {
            clearShadow();
        }
        notifyChange();
    }


    public float getRight() {
        EffectTransformUtils.computeBounds(cookies, size.x, size.y, bounds);
        return bounds.right + originX;
    }
    public void refreshTextureEditor() {
        if (!hasCookies() || cookies.svgDocument == null || textureEditor == null) {
            return;
        }
        textureEditor.reset();
        notifyChange();
    }
    /**
     * Copies only style into the live cookies; offsets, scale and the outline baseline are left as
     * they are.
     */
    public void applyStyle(SvgCookies svgCookies) {
        if (!hasCookies() || svgCookies == null) {
            return;
        }
        cookies.svgCookies.copyStyle(svgCookies);
        if (!cookies.loaded) {
            cookies.svgDocument.applyCookies(cookies.svgCookies);
            setTextureId(cookies.svgCookies.getTextureId(), cookies.svgCookies);
        }
        notifyChange();
    }
    public int getClipX() {
       return clipX;
    }
    /**
     * Needs a shadow bitmap. It refreshes bounds and passes them with the current angle to the
     * marker's updateRotation; the element's own angle is unchanged.
     */
    public void rotateClockwise() {
        if (shadowBitmap == null) return;
        refreshHandles();
        gestureHelper.updateRotation(bounds, originX, originY, cookies.svgCookies.getAngle());
    }
    /**
     * Creates the texture editor on first use. With no editor yet, id -1 does nothing.
     */
    public void setTextureId(int textureId, SvgCookies svgCookies) {
        if (!hasCookies() || cookies.svgDocument == null) return;
        if (textureEditor == null) {
            if (textureId == -1) {
                return;
            } else {
                textureEditor = new TextureTransformController(cookies, size.x, size.y);
            }
        }
        textureEditor.setEffect(textureId, svgCookies);
        notifyChange();
    }
    public int getClipY() {
        return clipY;
    }


    /**
     * Needs a shadow bitmap; re-initializes the marker from the current bounds and angle.
     */
    public void rotateCounterClockwise() {
        if (shadowBitmap == null) return;
        refreshHandles();
        gestureHelper.init(bounds, cookies.svgCookies.getAngle());
    }
    public void setTextureBlend(int textureId, boolean blendType) {
        if (!hasCookies() || cookies.svgDocument == null) return;
        if (textureEditor == null) {
            if (textureId == -1) {
                return;
            } else {
                textureEditor = new TextureTransformController(cookies, size.x, size.y);
            }
        }

        textureEditor.setPreset(textureId, blendType);
        notifyChange();
    }
    public CookieBundle getCookies() {
        return cookies;
    }
    /**
     * Turning snapping off also deactivates the gesture handle; turning it on does not activate
     * it.
     */
    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
        if (!snapEnabled && gestureHelper.isActive()) {
            gestureHelper.setActive(false);
        }
    }
    public int getTextureId() {
        return hasCookies() && cookies.svgDocument != null ? cookies.svgCookies.getTextureId() : -1;
    }
    public void setCenterOnLoad(boolean centerOnLoad) {
        this.centerOnLoad = centerOnLoad;
    }
    public float getTextureScaleY() {
        return hasCookies() ? cookies.svgCookies.getTextureScaleY() : 1;
    }
    public void setAngle(float angle) {
        if (!hasCookies()) return;
        cookies.svgCookies.setAngle(angle);
        notifyChange();
    }
    /**
     * Places the marker from the stored ratios: center minus ratio times size, then rotated
     * forward by the element angle. Center 200, ratio 0.1 and width 300 give x 170 before
     * rotation.
     */
    public void updateShadowHandle() {
        RectF bounds = getBounds();
        PointF shadowPoint = new PointF();
        shadowPoint.x = this.bounds.centerX() - (cookies.svgCookies.getShadowXRatio() * bounds.width());
        shadowPoint.y = this.bounds.centerY() - (cookies.svgCookies.getShadowYRatio() * bounds.height());
        gestureHelper.setPosition(gestureHelper.rotatePointForward(shadowPoint, cookies.svgCookies.getAngle(), originX, originY, this.bounds));
    }
    public float getTextureTranslateX() {
        return hasCookies() ? cookies.svgCookies.getTextureTranslateX() : 0;
    }
    public void setBorder(int borderSize, int borderColor) {
        if (!hasCookies()) return;
        if (!cookies.svgCookies.isImage) {
            cookies.svgDocument.setBorder(borderSize, borderColor);
        }
        cookies.svgCookies.setBorder(borderSize, borderColor);
        notifyChange();
    }
    /**
     * Stores the view size and origin only; size and clipBounds follow the next time updateBounds
     * runs.
     */
    public void setBounds(Rect rect) {
        if (rect == null) return;
        int width = rect.width();
        int height = rect.height();
        if (boundsWidth != width || boundsHeight != height) {
            boundsWidth = width;
            boundsHeight = height;
        }
        center.x = boundsWidth / 2;
        center.y = boundsHeight / 2;

        originX = rect.left;
        originY = rect.top;
    }
    /**
     * Resets shadow placement and size to defaults, marks the shadow off and drops the bitmap.
     */
    public void clearShadow() {
        cookies.svgCookies.setShadowXRatio(0);
        cookies.svgCookies.setShadowYRatio(0);
        cookies.svgCookies.setShadowSize(SvgCookies.SHADOW_SIZE_DEFAULT);
        cookies.svgCookies.setHasShadow(false);
        clearShadowBitmap();
    }

    public float getTextureTranslateY() {
        return hasCookies() ? cookies.svgCookies.getTextureTranslateY() : 0;
    }
    /**
     * Images are left unchanged and no notification is sent; pictures re-apply cookies to the
     * document.
     */
    public void setNewColor(int newColor) throws SVGParseException {
        if (!hasCookies()) return;
        if (!cookies.svgCookies.isImage) {
            cookies.svgCookies.setNewColor(newColor);
            cookies.svgDocument.applyCookies(cookies.svgCookies);
            notifyChange();
        }
    }


    /**
     * Works once per saved pair; afterwards the flag is cleared and repeat calls return early.
     */
    public void restoreOffsets() {
        if (!offsetsSaved) return;
        cookies.svgCookies.setLeftOffset(savedLeftOffset);
        cookies.outlineCookies.setLeftOffset(savedLeftOffset);
        cookies.svgCookies.setTopOffset(savedTopOffset);
        cookies.outlineCookies.setTopOffset(savedTopOffset);
        savedLeftOffset = 0;
        savedTopOffset = 0;
        offsetsSaved = false;
        notifyChange();
    }
    public UUID getUuid() {
        return uuid;
    }

    public void setHideControls(boolean hideControls) {
        this.hideControls = hideControls;
        notifyChange();
    }

    public void setColorPickMode(boolean colorPickMode) {
        this.colorPickMode = colorPickMode;
        notifyChange();
    }

    /**
     * Leaves the editing states an options screen turns on: texture editing and the side scale
     * handles.
     */
    public void finishEditing() {
        if (textMode) {
            setTextMode(false);
        }
        setScaleHandlesVisible(false);
    }

    /**
     * Drops every editing state, color picking included, before the element is handed over.
     */
    public void resetState() {
        // Cleared without notifyChange. Observers hear of it only if finishEditing changes text
        // mode or the side handles.
        colorPickMode = false;
        finishEditing();
    }
    /**
     * Draws in a fixed order: shadow (skipped in texture mode), then content, then the shadow
     * marker. Every layer is placed at origin plus parent offset minus drag offset. showOutline
     * and highlighted become buildFlags' border and shadow inputs.
     */
    public void draw(Canvas canvas, int parentX, int parentY, boolean showOutline, boolean highlighted) {
        if (!hasCookies()) {
            return;
        }
        if (shadowBitmap != null && !textMode) {
            int x = originX + parentX - dragOffsetX;
            int y = originY + parentY - dragOffsetY;
            StickerRenderer.drawShadowBitmap(canvas, x, y, size.x, size.y, cookies, shadowBitmap, cookies.svgCookies.getShadowXRatio(), cookies.svgCookies.getShadowYRatio(), highlighted);
        }
        int flags = buildFlags(showOutline, highlighted, false, false);

        // Images go through drawCookieLayers with clipBounds, texture mode through the texture
        // editor, and pictures through drawPicture.
        if (cookies.svgCookies.isImage) {
            int left = originX + parentX - dragOffsetX;
            int top = originY + parentY - dragOffsetY;
            StickerRenderer.drawCookieLayers(canvas, left, top, size.x, size.y, cookies, flags, clipBounds);
        } else if (textMode) {
            textureEditor.draw(canvas, originX + parentX - dragOffsetX, originY + parentY - dragOffsetY, size.x, size.y);
        } else {
            int left = originX + parentX - dragOffsetX;
            int top = originY + parentY - dragOffsetY;
            StickerRenderer.drawPicture(canvas, left, top, size.x, size.y, cookies, flags);
        }
        // The marker is hidden while controls are hidden or a color is being picked.
        if (gestureHelper.isActive() && !hideControls && !colorPickMode) {
            gestureHelper.draw(canvas);
        }
    }
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }
    /**
     * Same layering as draw, but images use drawCookie without the clip, and all four inputs reach
     * buildFlags.
     */
    public void drawWithFlags(Canvas canvas, int parentX, int parentY, boolean isText, boolean isHighlighted, boolean defaultFlag, boolean condition) {
        if (!hasCookies()) return;
        if (shadowBitmap != null && !textMode) {
            int x = originX + parentX - dragOffsetX;
            int y = originY + parentY - dragOffsetY;
            StickerRenderer.drawShadowBitmap(canvas, x, y, size.x, size.y, cookies, shadowBitmap, cookies.svgCookies.getShadowXRatio(), cookies.svgCookies.getShadowYRatio(), isHighlighted);
        }
        int flags = buildFlags(isText, isHighlighted, defaultFlag, condition);
        if (cookies.svgCookies.isImage) {
            int x = originX + parentX - dragOffsetX;
            int y = originY + parentY - dragOffsetY;
            StickerRenderer.drawCookie(canvas, x, y, size.x, size.y, cookies, flags);
        } else if (textMode) {
            textureEditor.draw(canvas, originX + parentX - dragOffsetX, originY + parentY - dragOffsetY, size.x, size.y);
        } else {
            int x = originX + parentX - dragOffsetX;
            int y = originY + parentY - dragOffsetY;
            StickerRenderer.drawPicture(canvas, x, y, size.x, size.y, cookies, flags);
        }
        if (gestureHelper.isActive() && !hideControls && !colorPickMode) {
            gestureHelper.draw(canvas);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    /**
     * Draws the frame around the last computed bounds, rotated by the element angle, and turns the
     * canvas back afterwards.
     */
    public void drawRotated(Canvas canvas) {
        canvas.rotate(getAngle(), bounds.centerX(), bounds.centerY());
        StickerRenderer.drawFrame(canvas, bounds, false, false, false, false, false);
        canvas.rotate(-getAngle(), bounds.centerX(), bounds.centerY());
    }

    // Builds the drawing flag mask passed to the renderer
    private int buildFlags(boolean withBorder, boolean withShadow, boolean withOverlay, boolean withScale) {
        // Without border, overlay or scale the result stays 16. Otherwise scale gives 144, and
        // overlay or an unmoved element with visible controls gives 17. Example: border only,
        // unmoved, outline enabled, side handles hidden and nothing locked gives 17 | 4 = 21.
        int flag = 16;
        if (withBorder || withOverlay || withScale) {
            if (withScale) {
                flag = 144;
            } else if (withOverlay || !moved && !hideControls && !colorPickMode) {
                flag = 17;
            }
            if (withOverlay) {
                if (withBorder && !controlsLocked) {
                    flag |= 0x200;
                }
                flag |= 0x100;
            }

            // This bit is added only while no shadow bitmap exists.
            if (withShadow && shadowBitmap == null) {
                flag |= 8;
            }

            if (!withOverlay && scaleHandlesVisible && outlineEnabled && !controlsLocked) {
                flag |= 2;
            }

            if (!withOverlay && outlineEnabled && !controlsLocked) {
                flag |= 4;
            }

            if (locked && !controlsLocked) {
                flag |= 0x400;
            }

            if (controlsLocked) {
                flag |= 0x800;
            }
        }
        return flag;
    }
    /**
     * Loads a bitmap-backed bundle with defaults applied and no realignment.
     */
    public void setCookies(CookieBundle cookieBundle) {
        setCookiesWithBitmap(cookieBundle, true, false);
    }

    public void setOutlineEnabled(boolean outlineEnabled) {
        this.outlineEnabled = outlineEnabled;
    }
    public void createShadow() {
        createShadowAt(null);
    }
    /**
     * Loads a bitmap-backed bundle and marks it loaded. Without a bitmap it returns after storing
     * the bundle, before outline cookies are created. Missing cookies are created and marked as
     * images.
     */
    public void setCookiesWithBitmap(CookieBundle cookieBundle, boolean applyDefaults, boolean realign) {
        this.cookies = cookieBundle;
        cookieBundle.loaded = true;
        cookieBundle.pictureScaleX = 1;
        cookieBundle.pictureScaleY = 1;
        final Bitmap bitmap = cookieBundle.getBitmap(0);
        if (bitmap == null) {
            return;
        }
        // Called before and after the relative size is filled in; with realign the second call
        // overrides a size taken from the bitmap.
        fitShadowScale(bitmap, cookieBundle, realign);
        updateBounds();
        boolean fill = cookieBundle.svgCookies == null;
        cookieBundle.outlineCookies = new SvgCookies(cookieBundle.id);
        if (fill) {
            cookieBundle.svgCookies = new SvgCookies(cookieBundle.id);
        }

        // A relative width of 0 means unset. It is taken from the bitmap over the view size, or
        // from the X/Y values that toCookies stores.
        if (Float.compare(cookieBundle.relativeWidth, 0) == 0) {
            if (fill || Float.compare(cookieBundle.svgCookies.getX(), 0) == 0) {
                cookieBundle.relativeWidth = bitmap.getWidth() / (float)size.x;
                cookieBundle.relativeHeight = bitmap.getHeight() / (float)size.y;
            } else {
                cookieBundle.relativeWidth = cookieBundle.svgCookies.getX();
                cookieBundle.relativeHeight = cookieBundle.svgCookies.getY();
            }
        }
        fitShadowScale(bitmap, cookieBundle, realign);

        if (applyDefaults) {
            cookieBundle.svgCookies.setDiff(2);
            cookieBundle.outlineCookies.setDiff(2);

            EffectTransformUtils.applyDefaults(cookieBundle);
        }
        // Both offsets equal to Float.MIN_VALUE means no position was stored, so the element is
        // centered: relative width 0.4 gives 0.3.
        if (fill || Float.compare(cookieBundle.svgCookies.getLeftOffset(), Float.MIN_VALUE) == 0 &&
                Float.compare(cookieBundle.svgCookies.getTopOffset(), Float.MIN_VALUE) == 0) {
            cookieBundle.svgCookies.isImage = true;
            cookieBundle.outlineCookies.isImage = true;
            float leftOffset = (1 - cookieBundle.relativeWidth) / 2;
            float topOffset = (1 - cookieBundle.relativeHeight) / 2;
            cookieBundle.outlineCookies.setLeftOffset(leftOffset);
            cookieBundle.outlineCookies.setTopOffset(topOffset);
            cookieBundle.svgCookies.setLeftOffset(leftOffset);
            cookieBundle.svgCookies.setTopOffset(topOffset);
        } else {

            if (!centerOnLoad) {
                float leftOffset = (1 - cookieBundle.relativeWidth) / 2;
                float topOffset = (1 - cookieBundle.relativeHeight) / 2;
                cookieBundle.svgCookies.setLeftOffset(leftOffset);
                cookieBundle.svgCookies.setTopOffset(topOffset);
            }
            cookieBundle.outlineCookies.setLeftOffset(cookieBundle.svgCookies.getLeftOffset());
            cookieBundle.outlineCookies.setTopOffset(cookieBundle.svgCookies.getTopOffset());
        }
        // applyCookies copies the live cookies into the outline set and sets up or clears the
        // shadow.
        applyCookies(cookieBundle.svgCookies, false);
    }
    /**
     * Sets each scale to 1 plus the relative size, e.g. 0.5 gives 1.5, and puts the offsets at
     * 0.25.
     */
    public void resetScale() {
        if (!hasCookies()) return;
        cookies.svgCookies.setScaleX(1 + cookies.relativeWidth);
        cookies.svgCookies.setScaleY(1 + cookies.relativeHeight);
        cookies.svgCookies.setLeftOffset(.25f);
        cookies.svgCookies.setTopOffset(.25f);
        notifyChange();
    }
    /**
     * On first creation the marker is placed from the stored ratios or at the given point, the
     * bitmap is rendered, and the ratios are read back from the marker so a given point is kept.
     * If a shadow already exists, only the marker is re-placed.
     */
    public void createShadowAt(PointF shadowPos) {
        if (shadowBitmap == null) {
            refreshHandles();
            if (shadowPos == null) {
                updateShadowHandle();
            } else {
                gestureHelper.setPosition(shadowPos);
            }
            shadowBitmap = StickerRenderer.createShadowBitmap(cookies, cookies.svgCookies.getShadowSize(), cookies.svgCookies.getShadowColor());
            cookies.svgCookies.setHasShadow(true);
            setShadowFromPoint(gestureHelper.getPosition());
        } else {
            updateShadowHandle();
        }
        notifyChange();
    }

    /**
     * Loads a picture-backed bundle with defaults applied and no realignment.
     */
    public void setCookiesNoReset(CookieBundle cookieBundle) {
        setCookiesFull(cookieBundle, true, false);
    }
    public void setFlipHorizontal(boolean flipHorizontal) {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.isFlipHorizontal = flipHorizontal;
    }

    public void flipHorizontal() {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.flipHorizontal();
        notifyChange();
    }
    /**
     * Picture-backed version of setCookiesWithBitmap and needs svgDocument. It also falls back to
     * the picture size for a zero view size and sets clipBounds once while empty, and it does not
     * mark the bundle loaded, so applyCookies later re-applies to the document.
     */
    public void setCookiesFull(CookieBundle cookieBundle, boolean applyDefaults, boolean realign) {
        this.cookies = cookieBundle;
        updateBounds();
        final Picture picture = cookieBundle.svgDocument.getPicture();
        if (cookieBundle.svgDocument.hasBounds()) {
            cookieBundle.pictureScaleX = picture.getWidth() / cookieBundle.svgDocument.getBounds().width();
            cookieBundle.pictureScaleY = picture.getHeight() / cookieBundle.svgDocument.getBounds().height();
        } else {
            cookieBundle.pictureScaleX = 1;
            cookieBundle.pictureScaleY = 1;
        }
        // Same half-of-the-shorter-side resize as fitShadowScale, measured against the picture.
        if (realign && (picture.getWidth() > boundsWidth || picture.getHeight() > boundsHeight)) {
            if (boundsWidth < boundsHeight) {
                cookieBundle.relativeWidth = 0.5f;
                cookieBundle.relativeHeight = 0.5f * boundsWidth / boundsHeight;
            } else {
                cookieBundle.relativeHeight = 0.5f;
                cookieBundle.relativeWidth = 0.5f * boundsHeight / boundsWidth;
            }
        }
        boolean fill = cookieBundle.svgCookies == null;

        cookieBundle.outlineCookies = new SvgCookies(cookieBundle.id);
        if (fill) {
            cookieBundle.svgCookies = new SvgCookies(cookieBundle.id);
        }

        if (this.size.x == 0) {
            size.x = picture.getWidth();
        }

        if (this.size.y == 0) {
            size.y = picture.getHeight();
        }
        if (clipBounds.isEmpty()) {
            clipBounds.set(0, 0, size.x, size.y);
            clipBounds.offset(originX, originY);
        }

        if (Float.compare(cookieBundle.relativeWidth, 0) == 0) {
            if (fill || Float.compare(cookieBundle.svgCookies.getX(), 0) == 0) {
                cookieBundle.relativeWidth = picture.getWidth() / (float)size.x;
                cookieBundle.relativeHeight = picture.getHeight() / (float)size.y;
            } else {
                cookieBundle.relativeWidth = cookieBundle.svgCookies.getX();
                cookieBundle.relativeHeight = cookieBundle.svgCookies.getY();
            }
        }

        if (applyDefaults) {
            cookieBundle.svgCookies.setDiff(2);
            cookieBundle.outlineCookies.setDiff(2);

            EffectTransformUtils.applyDefaults(cookieBundle);
        }

        if (fill || Float.compare(cookieBundle.svgCookies.getLeftOffset(), Float.MIN_VALUE) == 0 &&
                Float.compare(cookieBundle.svgCookies.getTopOffset(), Float.MIN_VALUE) == 0) {

            float leftOffset = (1 - cookieBundle.relativeWidth) / 2;
            float topOffset = (1 - cookieBundle.relativeHeight) / 2;
            cookieBundle.outlineCookies.setLeftOffset(leftOffset);
            cookieBundle.outlineCookies.setTopOffset(topOffset);
            cookieBundle.svgCookies.setLeftOffset(leftOffset);
            cookieBundle.svgCookies.setTopOffset(topOffset);
        } else {

            if (!centerOnLoad) {
                float leftOffset = (1 - cookieBundle.relativeWidth) / 2;
                float topOffset = (1 - cookieBundle.relativeHeight) / 2;
                cookieBundle.svgCookies.setLeftOffset(leftOffset);
                cookieBundle.svgCookies.setTopOffset(topOffset);
            }
            cookieBundle.outlineCookies.setLeftOffset(cookieBundle.svgCookies.getLeftOffset());
            cookieBundle.outlineCookies.setTopOffset(cookieBundle.svgCookies.getTopOffset());
        }
        applyCookies(cookieBundle.svgCookies, false);
        updatePreviewRect();
    }
    public void setFlipVertical(boolean flipVertical) {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.isFlipVertical = flipVertical;
    }

    public void flipVertical() {
        if (!hasCookies()) {
            return;
        }
        cookies.svgCookies.flipVertical();
        notifyChange();
    }

    /**
     * Observers receive tapped as the argument: true only during onTouchUp's tap on the
     * locked-mode button.
     */
    public void notifyChange() {
        setChanged();
        notifyObservers(tapped);
    }

    /**
     * For pictures the glow alpha is also pushed to the document's brush as its shadow alpha.
     */
    public void setGlowAlpha(int glowAlpha) {
        if (!hasCookies()) return;
        if (!cookies.svgCookies.isImage) {
            cookies.svgDocument.getBrush().setShadowAlpha(glowAlpha);
        }
        cookies.svgCookies.setGlowAlpha(glowAlpha);
        notifyChange();
    }
    /**
     * Drops only the rendered images. Unlike clearShadow it leaves the shadow flag, ratios and
     * size as they are.
     */
    public void removeShadow() {
        shadowBitmap = null;
        if (textureEditor != null) {
            textureEditor.clearBitmap();
        }
    }
    public boolean isSnapEnabled() {
        return snapEnabled;
    }
    /**
     * Pictures also get the glow color on the document; the cookies keep it for both kinds.
     */
    public void setGlowColor(int glowColor) {
        if (!hasCookies()) {
            return;
        }
        if (!cookies.svgCookies.isImage) {
            cookies.svgDocument.setGlowColor(glowColor);
        }
        cookies.svgCookies.setGlowColor(glowColor);
        notifyChange();
    }

    public void clearShadowBitmap() {
        shadowBitmap = null;
    }

    public boolean isAutoFit() {
        return autoFit;
    }

    /**
     * Pictures also get the glow size on the document; the cookies keep it for both kinds.
     */
    public void setGlowSize(float glowSize) {
        if (!hasCookies()) {
            return;
        }
        if (!cookies.svgCookies.isImage) {
            cookies.svgDocument.setGlowSize(glowSize);
        }
        cookies.svgCookies.setGlowSize(glowSize);
        notifyChange();
    }

    public float getAngle() {
        return hasCookies() ? cookies.svgCookies.getAngle() : 0;
    }

    /**
     * Turns the shadow marker on or off; while off, handleGestureTouch passes every event on.
     */
    public void setGestureEnabled(boolean gestureEnabled) {
        gestureHelper.setActive(gestureEnabled);
    }
    public int getOriginX() {
        return originX;
    }


    public void setAdjustScale(boolean adjustScale) {
        this.adjustScale=adjustScale;
    }


    public int getOriginY() {
        return originY;
    }

    /**
     * Stored until the next drag or shift folds it into the offsets; observers redraw at once.
     */
    public void setDragOffsetX(int dragOffsetX) {
        this.dragOffsetX = dragOffsetX;
        notifyChange();
    }
}
