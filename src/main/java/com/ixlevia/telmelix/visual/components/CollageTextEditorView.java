/*
 * Hosts a single EditorTextComponent and presents it as a text item: nearly every getter and
 * setter forwards to the component, and onDraw paints the CenteringGuide and then the component.
 * The view observes the component and invalidates on every notification, so its changes reach the
 * screen without explicit redraw calls. Touches go to the component; when it accepts one,
 * snapshots from createTextItem are reported to a HistoryItemListener, which is the hosting
 * Context if it implements that interface. Keyboard input arrives through a raw input connection
 * and onKeyPreIme.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.CenteringGuide;
import com.ixlevia.telmelix.utils.history.TextHistoryItem;
import com.ixlevia.posters.history.BaseHistoryItem;

import java.util.Observable;
import java.util.Observer;

import app.history.HistoryStack;

import kotlin.Unit;


import app.callbacks.TextItemSource;

public class CollageTextEditorView extends View implements Observer, Component, TextItemSource<BaseHistoryItem> {

    private EditorTextComponent component;
    private HistoryStack.HistoryItemListener<BaseHistoryItem> listener;
    /**
     * Draws the guide lines under the text and snaps the text bounds to them when a drag ends.
     */
    private final CenteringGuide frameRenderer = new CenteringGuide();
    /**
     * touchDownTime and isTouchActive span one gesture: both are set on ACTION_DOWN, and
     * isTouchActive is cleared on ACTION_UP.
     */
    private long touchDownTime;
    private boolean isTouchActive;

    private class DeleteAwareInputConnection extends BaseInputConnection {

        public DeleteAwareInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            int delta = beforeLength - afterLength;
            if (Math.abs(delta) > 0) {
                setOutlineSize(Math.abs(delta));
            }
            // Returning true reports the request to the input method as handled.
            return true;
        }
    }

    public CollageTextEditorView(Context context) {
        super(context);
        init();
    }

    public CollageTextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollageTextEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The component gets the id known at construction; onAttachedToWindow refreshes it. Being
     * focusable in touch mode lets the view take focus and receive key events.
     */
    private void init() {
        component = new EditorTextComponent(getContext(), getId());
        component.addObserver(this);
        setFocusableInTouchMode(true);
        invalidate();
    }

    public EditorTextComponent getComponent() {
        return component;
    }

    /** Frees the text's layout and observers when the collage lets the view go. */
    public void release() {
        component.release();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Snap callback for frameRenderer: passes the offsets to component.onSizeChanged, the same
     * call centerComponent uses, and returns Unit as the callback type requires.
     */
    private Unit moveComponent(Float x, Float y) {
        component.onSizeChanged(x, y);
        return Unit.INSTANCE;
    }

    /**
     * Both notify helpers do nothing while no listener is set, that is, before attach, after
     * detach, or when the Context does not implement the interface.
     */
    private void notifyItemAdded(BaseHistoryItem item) {
        if (listener != null) {
            listener.onItemChanged(item);
        }
    }

    private void notifyItemChanged(BaseHistoryItem item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    public void refresh() {
        component.refreshComponent();
    }

    @Override
    public void draw(Bitmap bitmap, int[] packedPremultipliedColorARGB, Object mutablePaint) {
        component.renderToBitmap(bitmap, packedPremultipliedColorARGB, mutablePaint);
    }

    /**
     * Only TextHistoryItem snapshots are applied, with drawOnly and isUndoRedo true and firstClick
     * false; other item types are ignored.
     */
    public void applyHistoryItem(BaseHistoryItem historyItem) {
        if (historyItem instanceof TextHistoryItem) {
            setCookie(((TextHistoryItem)historyItem).getTextCookie(), true, false, true);
        }
    }

    public void setCookie(TextCookie cookie, boolean drawOnly, boolean firstClick, boolean isUndoRedo) {
        TextCookie _cookie = new TextCookie(cookie);
        _cookie.setUniqueId(component.getUniqueId());
        component.applyCookie(cookie, drawOnly, firstClick, isUndoRedo);
    }

    public void setOutlineSize(int size) {
        component.applyOutlineSize(size);
    }

    public int getBackgroundColor() {
        return component.getTextBackgroundColor();
    }

    public int getBorderColor() {
        return component.getTextBorderColor();
    }

    public float getBorderSize() {
        return component.getMinTextSize2();
    }

    @Override
    public ComponentType getComponentType() {
        return component.getTextComponentType();
    }

    @Override
    public Object getCookie() {
        return component.getCookie();
    }

    public int getGlowAlpha() {
        return component.getTextGlowAlpha();
    }

    public int getGlowColor() {
        return component.getTextGlowColor();
    }

    public int getGlowSize() {
        return component.getTextGlowSize();
    }

    public float getLetterSpacing() {
        return component.getBaselineOffset2();
    }

    public int getMaskId() {
        return component.getTextMaskId();
    }

    public float getRotateAngle() {
        return component.getLeading2();
    }

    public String getText() {
        return component.getText2();
    }

    public int getTextColor() {
        return component.getStrokeColor();
    }

    public int getTextureId() {
        return component.getTextColorIndex();
    }

    public void updateFrame(Rect edge) {
        frameRenderer.setBounds(edge);
    }

    public void setBounds(Rect bounds) {
        component.setEditorBounds(bounds);
        component.updateBounds();
    }

    /**
     * Wraps the component's current cookie with the given tag; onTouchEvent always passes
     * "COMMON".
     */
    @Override
    public BaseHistoryItem createTextItem(String text) {
        return new TextHistoryItem(text, true, component.getCookie());
    }

    /**
     * Reports the component's selection, not the View's own selected state.
     */
    @Override
    public boolean isSelected() {
        return component.isComponentSelected();
    }

    public void restoreItem(BaseHistoryItem historyItem) {
        applyHistoryItem(historyItem);
    }

    /**
     * An item with a parent is applied through that parent, so the parent's text state is
     * restored. If the parent is not a TextHistoryItem, nothing changes.
     */
    public void applyItem(BaseHistoryItem item) {
        if (item.getParent() == null) {
            applyHistoryItem(item);
        } else {
            applyHistoryItem(item.getParent());
        }
    }

    public void setComponentSize(int width, int height) {
        if (component != null) {
            component.setOffset(width, height);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        component.setViewId(getId());
        // The listener is taken only when the hosting Context implements the interface; the
        // generic type argument is not checked by the cast.
        if (getContext() instanceof HistoryStack.HistoryItemListener) {
            listener = (HistoryStack.HistoryItemListener<BaseHistoryItem>) getContext();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        DeleteAwareInputConnection inputConnection =
                new DeleteAwareInputConnection(this, false);
        editorInfo.actionLabel = null;
        // TYPE_NULL makes the input method send plain key events instead of composing text, and
        // those events reach onKeyPreIme.
        editorInfo.inputType = EditorInfo.TYPE_NULL;
        editorInfo.imeOptions = EditorInfo.IME_ACTION_NEXT;
        return inputConnection;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The component is deselected before detaching, and the listener is dropped so this view
        // no longer references the Context.
        component.setSelected(false);
        super.onDetachedFromWindow();
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The guide is drawn first so the text appears above it.
        frameRenderer.draw(canvas);
        component.draw(canvas);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        component.handleKeyPreIme(keyCode, event);
        // The component sees every key before the input method, but the event is not consumed
        // here; the result still comes from super.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            // handleTouchMove runs only when handleTouchDown declines the event; either one
            // accepting makes the whole gesture active.
            isTouchActive = component.handleTouchDown(event) || component.handleTouchMove(event);

            if (isTouchActive) {
                // A snapshot is sent before the change begins, unless the text is being edited or
                // selected.
                if (!component.isTextEditing() && !component.isTextSelecting()) {
                    notifyItemAdded(createTextItem("COMMON"));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The grid is hidden on every ACTION_UP, whether or not this view took the gesture.
            GridPainter.hideGrid();
        }

        if (isTouchActive) {
            // Every event of an active gesture, including the down and move events, goes to
            // handleTouchUp, and its result is returned.
            boolean result = component.handleTouchUp(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only gestures longer than 200 ms snap and record a second snapshot; a 150 ms tap
                // does neither.
                if (System.currentTimeMillis() - touchDownTime > 200) {
                    frameRenderer.applySnap(component.getTextBounds2(), this::moveComponent);
                    if (!component.isTextEditing() && !component.isTextSelecting()) {
                        notifyItemChanged(createTextItem("COMMON"));
                    }
                }
                isTouchActive = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                RectF textRect = component.getTextBounds2();
                // Keeps the guide in step with the moving text so it can show alignment during the
                // drag.
                frameRenderer.updateSnapFromRectF(textRect);
            }
            return result;
        }
        // Returning false for inactive gestures lets the touches fall through to the views
        // beneath.
        return false;
    }

    public void onSelectionChanged() {
        component.updateSelection();
    }

    public void centerComponent() {
        RectF bounds = component.getTextBounds2();
        float delta = Math.min(bounds.width() / 2, bounds.height() / 2);
        float x = bounds.right + delta > getWidth() && bounds.left - delta > 0 ? -delta : 0;
        if (bounds.left + delta < getWidth()) {
            x = delta;
        }
        float y = bounds.top + delta < getHeight() ? delta : 0;
        if (bounds.bottom + delta > getHeight() && bounds.top - delta > 0) {
            y = -delta;
        }

        component.onSizeChanged(x, y);
    }

    /**
     * Overridden to colour the text background; the View's own background is not changed.
     */
    @Override
    public void setBackgroundColor(int color) {
        component.setTextBackgroundColor(color);
    }

    public void setBorderColor(int color) {
        component.applyColor(color);
    }

    public void setBorderSize(float size) {
        component.applySpacing(size);
    }

    public void setContainerBounds(Rect edge) {
        component.setEditorBounds(edge);
    }

    public void setGlowAlpha(int alpha) {
        component.setTextGlowAlpha(alpha);
    }

    public void setGlowColor(int color) {
        component.setTextGlowColor(color);
    }

    public void setGlowSize(int size) {
        component.setTextGlowSize(size);
    }

    public void setLetterSpacing(float spacing) {
        component.applyTextSize(spacing, true);
    }

    public void setMask(int mask) {
        component.setTextMask(mask, true);
    }

    public void setOnTextClickListener(TextEditorListener listener) {
        if (component != null) {
            component.setOnTextClickListener(listener);
        }
    }

    public void setRotateAngle(float angle) {
        component.setAngle(angle);
    }

    /** Turns the text 90 degrees clockwise. */
    public void rotate() {
        setRotateAngle((getRotateAngle() + 90f) % 360f);
    }

    @Override
    public void setSelected(boolean selected) {
        component.setMirrored(selected);
    }

    public void setText(String text) {
        component.setComponentText(text);
    }

    public void setTextColor(int color) {
        // The colour state is reset before the new colour is applied, except while the text is
        // being edited.
        if (!component.isTextEditing()) {
            component.resetColorState();
        }
        component.applyTextColor(color);
    }

    public void setTextSize(float size) {
        component.applyFontSize(size);
    }

    public void setTextureId(int textureId) {
        component.setShadowIndex(textureId);
    }

    public void setTouchEnabled(boolean enable) {
        component.setTouchEnabled(enable);
    }

    @Override
    public void update(Observable observable, Object o) {
        invalidate();
    }
}
