/*
 * Stacks several TextEditorView layers in one FrameLayout so a picture can carry more than one
 * block of text, and forwards editing calls to whichever layer is current. The views list mirrors
 * the child order: index 0 is the bottom layer and holds the image drawable, the last entry is
 * drawn on top, and currentIndex picks the layer that gets the key, change and selection
 * listeners. A touch brings the layer under it to the top. A new layer copies the image and
 * settings from the existing layers once layout has run. restoreCookies grows or shrinks the stack
 * to match a saved MultiTextCookie, then applies one TextCookie per layer, and swap listeners hear
 * of each change of current layer.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixlevia.lib.R;
import com.ixlevia.telmelix.listeners.OnLayoutDoneListener;
import com.ixlevia.telmelix.listeners.OnTextChangedListener;
import com.ixlevia.telmelix.listeners.OnTextSelectedListener;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.TextHistory;
import com.ixlevia.telmelix.utils.history.HistoryManager.HistoryListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements OnLayoutDoneListener so it can pass itself to addTextView and count layers that
 * finish their first layout during a restore.
 */
public class MultiTextEditorView extends FrameLayout implements OnLayoutDoneListener {
    /**
     * prev is null when the change comes from adding, removing or restoring layers; after a touch
     * swap it is the layer just below the new top, passed even when that layer was just removed
     * for being empty.
     */
    public interface OnViewSwapListener {
        void onViewSwapped(TextEditorView prev, TextEditorView current);
    }

    /**
     * Must stay in the same order as the FrameLayout children, so any move or removal updates
     * both; hit testing, drawing order and the image owned by index 0 all rely on the two
     * matching.
     */
    List<TextEditorView> views = new ArrayList<>();
    /**
     * -1 until initView adds the first layer. addTextView and removeLastTextView step it together
     * with the list, so starting from the top it stays on the top layer; the delegates below index
     * views with it and do no bounds check.
     */
    int currentIndex = -1;
    private OnViewSwapListener swapListener;
    /**
     * Key, change and selection listeners are remembered here so refreshViews can move them onto
     * whichever layer becomes current.
     */
    private OnTextChangedListener changeListener;
    private OnTextSelectedListener selectionListener;
    private TextHistory history;
    private View.OnKeyListener keyListener;
    /**
     * Handed to the renderer of each layer added after it is set, and called by
     * removeLastTextView, which does not check it for null.
     */
    private HistoryListener historyListener;
    /**
     * Saved by restoreCookies so onRestoreComplete can apply it once all added layers are laid
     * out.
     */
    private MultiTextCookie cookie;
    /**
     * Counts layers still waiting for their first layout during a restore; onRestoreComplete
     * applies the saved cookie when it reaches zero.
     */
    private int pendingCount = 0;
    /**
     * Flags passed to applyCookie by onRestoreComplete; restoreCookies sets skipLayout to false
     * and restoring to true.
     */
    private boolean skipLayout;
    private boolean restoring;

    public MultiTextEditorView(Context context) {
        super(context);
        initView();
    }

    public MultiTextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultiTextEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MultiTextEditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Calls super.setBackgroundColor because this class's override forwards to the current layer,
     * and no layer exists yet. The first addTextView call moves currentIndex from -1 to 0 and,
     * with the list empty, skips the history and image setup.
     */
    private void initView() {
        super.setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), R.attr.editorBackgroundColor));
        addTextView(null, false);
    }

    private void notifyViewSwapped(TextEditorView prev, TextEditorView current) {
        if (swapListener != null) {
            swapListener.onViewSwapped(prev, current);
        }
    }

    /**
     * Always returns false, so the touch still reaches the children; interception only reorders
     * layers. A touch inside the current layer changes nothing. Otherwise layers are tested from
     * the top down, so the highest layer under the finger wins.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        TextEditorView currentView = views.get(currentIndex);

        if (currentView.hitTest(event)) {
            return false;
        }

        // Bring the touched text view to the front and make it the current one
        for (int i = views.size() - 1; i >= 0; i--) {
            TextEditorView textEditorView = views.get(i);

            if (textEditorView.hitTest(event)) {
                if (views.size() > 1) {
                    TextEditorView from = null;
                    // Example: with layers A,B,C and A touched, the list becomes B,C,A, so B has
                    // to take the picture before A moves.
                    if (i == 0) {
                        // The first view holds the image; hand it over to the next one
                        TextEditorView textEditorView1 = views.get(0);
                        Drawable drawable = textEditorView1.getDrawable();
                        TextEditorView textEditorView2 = views.get(1);
                        textEditorView2.setImageDrawable(drawable);
                        textEditorView1.setImageDrawable(null);
                    }

                    // Moves the layer to the end of both the list and the child order.
                    // currentIndex is not changed, so if it pointed at the top it now names the
                    // touched layer.
                    TextEditorView to = views.remove(i);
                    views.add(to);
                    bringChildToFront(to);
                    // Before KitKat, bringChildToFront must be followed by a relayout and redraw
                    // to take effect.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        requestLayout();
                        invalidate();
                    }
                    to.onMovedToFront();
                    // Moves listeners and the active flag to the new current layer.
                    refreshViews();

                    // views[size-2] is the layer just below the new top, normally the one that was
                    // on top before the touch.
                    if (views.size() >= 2) {
                        from = views.get(views.size() - 2);
                    }
                    if (from != null) {
                        // Drop the previous view if it has no text
                        if (from.getText().isEmpty()) {
                            // An empty layer at index 0 still owns the image, so the picture
                            // passes up to the next layer before it goes.
                            if (views.get(0) == from) {
                                views.get(1).setImageDrawable(from.getDrawable());
                                from.setImageDrawable(null);
                            }
                            removeView(from);
                            views.remove(from);
                            // Removing a layer below the top shifts the top down one place, hence
                            // the decrement; the renderer also leaves the undo history when one is
                            // set.
                            currentIndex--;
                            if (history != null) {
                                history.removeRenderer(from.getRenderer());
                            }
                        }
                    }
                    notifyViewSwapped(from, to);
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (views.size() > 0) {
            TextEditorView view = views.get(views.size() - 1);
            view.invalidate();
        }
    }

    /**
     * Creates a transparent full-size layer on top and makes it current. Any layer after the first
     * copies the history listener and rotation from the current layer, optionally its TextCookie,
     * registers its renderer with history, which must already be set, and takes the image size and
     * bitmap from layer 0, whose drawable must be a BitmapDrawable or null. These are applied
     * after the first layout in which this container has a non-zero size.
     */
    public final void addTextView(final OnLayoutDoneListener listener, boolean restoreCookie) {
        final TextEditorView view = new TextEditorView(getContext());
        view.setBackgroundResource(android.R.color.transparent);
        view.prepare();

        if (views.size() > 0) {
            final TextEditorView currentTextEditor = views.get(currentIndex);
            view.getRenderer().setHistoryListener(historyListener);
            view.setTextRotation(currentTextEditor.getRotationState());

            // Read now, from the layer that is current before the new one is added.
            final TextCookie copiedCookie = restoreCookie ? currentTextEditor.getTextCookie() : null;
            history.addRenderer(view.getRenderer());

            final TextEditorView firstEditor = views.get(0);
            final int savedWidth = firstEditor.imageWidth, savedHeight = firstEditor.imageHeight;
            Drawable drawable = firstEditor.getDrawable();
            final Bitmap bitmap = drawable != null ? ((BitmapDrawable) drawable).getBitmap() : null;
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layouts with zero width or height are ignored and the listener stays
                    // registered, so the setup runs once, on the first real size.
                    if (getWidth() > 0 && getHeight() > 0) {
                        // removeOnGlobalLayoutListener exists from API 16 on; older releases only
                        // offer removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            MultiTextEditorView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            MultiTextEditorView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Each new layer uses layer 0's image size and bitmap, so all layers share
                        // one image frame.
                        view.setImageSize(savedWidth, savedHeight);
                        view.setSourceBitmap(bitmap);
                        view.prepareLayout();
                        view.applyLayout();
                        view.invalidate();
                        // Posted so the cookie, listener.onRestoreComplete and the swap notice run
                        // after this layout pass has finished.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (copiedCookie != null) {
                                    view.applyCookie(copiedCookie, false, true);
                                }
                                if (listener != null) {
                                    listener.onRestoreComplete();
                                }
                                notifyViewSwapped(null, view);
                            }
                        });
                    }
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

        // The list add, the increment and refreshViews must come in this order, since refreshViews
        // reads currentIndex to choose the active layer.
        super.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        views.add(view);
        currentIndex++;
        refreshViews();
        // Only the very first layer is announced here; later layers announce themselves from the
        // posted runnable once laid out.
        if (views.size() == 1) {
            notifyViewSwapped(null, views.get(currentIndex));
        }
    }

    /**
     * Removes the top layer but never the last remaining one, and moves currentIndex down with it.
     * Layer 0's image is never touched, because with two or more children the removed layer is
     * never index 0.
     */
    public final void removeLastTextView() {
        if (getChildCount() == 1) {
            return;
        }

        removeViewAt(getChildCount() - 1);
        TextEditorView view = views.remove(views.size() - 1);
        currentIndex--;
        refreshViews();
        notifyViewSwapped(null, views.get(currentIndex));
        historyListener.onHistoryChanged();

        if (history != null) {
            history.removeRenderer(view.getRenderer());
        }
    }

    /**
     * Re-runs the three listener setters with their stored values so only the current layer holds
     * listeners, then marks only that layer active; it is needed after any change to currentIndex
     * or to the list.
     */
    public final void refreshViews() {
        setOnKeyListener(keyListener);
        setChangeListener(changeListener);
        setSelectionListener(selectionListener);

        for (int i = 0; i < views.size(); i++) {
            boolean focusable = currentIndex == i;
            TextEditorView view = views.get(i);
            view.setActive(focusable);
        }
    }


    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Does no range check and no refresh: the value must stay within 0 to views.size()-1, and
     * listeners and active flags stay where they were until refreshViews runs.
     */
    public final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Like most methods below, acts on the current layer only.
     */
    public final void resetText() {
        views.get(currentIndex).resetText();
    }

    public final void setText(String s) {
        views.get(currentIndex).setText(s);
    }

    public final void setTextSize(int size) {
        views.get(currentIndex).setTextSize(size);
    }

    public final void setOutlineColor(int color) {
        views.get(currentIndex).setOutlineColor(color);
    }

    public final void setDrawType(DrawFigureBgHelper.DrawType drawType) {
        views.get(currentIndex).setDrawType(drawType);
    }

    public final void setTextAlpha(int alpha) {
        views.get(currentIndex).setTextAlpha(alpha);
    }

    /**
     * Overrides View.setOnKeyListener: the listener is stored and, after being cleared from every
     * layer, set only on the current one, so key events reach the active text; the container
     * itself does not keep it.
     */
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
        for (TextEditorView view : views) {
            view.setOnKeyListener(null);
        }
        TextEditorView current = views.get(currentIndex);
        current.setOnKeyListener(keyListener);
    }

    /**
     * Same pattern as setOnKeyListener; the cast on null picks the OnTextSelectedListener overload
     * of the setter.
     */
    public final void setSelectionListener(OnTextSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
        for (TextEditorView view : views) {
            view.setOnTextSelectedListener((OnTextSelectedListener) null);
        }
        views.get(currentIndex).setOnTextSelectedListener(selectionListener);
    }

    public final void setChangeListener(OnTextChangedListener changeListener) {
        this.changeListener = changeListener;
        for (TextEditorView view : views) {
            view.setOnTextChangedListener((OnTextChangedListener)null);
        }
        views.get(currentIndex).setOnTextChangedListener(changeListener);
    }

    public final void setSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * Must be set before a second layer is added, since addTextView registers each new renderer
     * with it.
     */
    public final void setHistory(TextHistory history) {
        this.history = history;
    }

    /**
     * Goes to layer 0, the bottom layer whose image later layers copy when added.
     */
    public final void setBackgroundBitmap(Bitmap bitmap) {
        views.get(0).setBackgroundBitmap(bitmap);
    }

    public final void setBackgroundBitmap(Bitmap bitmap, Runnable runnable) {
        views.get(0).setBackgroundBitmap(bitmap, runnable);
    }

    public final TextRenderer getCurrentTextEditor() {
        return views.get(currentIndex).getRenderer();
    }

    public final Rect getCurrentBounds() {
        return views.get(currentIndex).getBounds();
    }

    public final int getCurrentRotation() {
        return views.get(currentIndex).getTextRotation();
    }

    public final void setTypeface(Typeface tf, int flags) {
        views.get(currentIndex).setTypeface(tf, flags);
    }

    public final int getCurrentLetterSpacing() {
        return views.get(currentIndex).getTextLetterSpacing();
    }

    public final int getCurrentLineSpacing() {
        return views.get(currentIndex).getLineSpacing();
    }

    public final void setCurrentScale(float scale) {
        views.get(currentIndex).setScale(scale);
    }

    public final void setCurrentSkewX(float skewX) {
        views.get(currentIndex).setSkewX(skewX);
    }

    public final int getCurrentPadding() {
        return views.get(currentIndex).getTextPadding();
    }

    public final void setCurrentSkewY(float skewY) {
        views.get(currentIndex).setSkewY(skewY);
    }

    public final void alignCurrentCenter() {
        views.get(currentIndex).alignCenter();
    }

    public final int getCurrentGravity() {
        return views.get(currentIndex).getTextGravity();
    }

    public final void setCurrentGravity(int gravity) {
        views.get(currentIndex).setTextGravity(gravity);
    }

    public final int getCurrentColor() {
        return views.get(currentIndex).getColor();
    }

    public final void setCurrentColor(int c) {
        views.get(currentIndex).setColor(c);
    }

    public final int getCurrentShadow() {
        return views.get(currentIndex).getShadow();
    }

    public final void setCurrentShadow(int depth) {
        views.get(currentIndex).setShadow(depth);
    }

    /**
     * Returns null as soon as any layer has no TextCookie, so no partial snapshot is built;
     * otherwise the cookies are in stack order, bottom first, with the current index.
     */
    public final MultiTextCookie getCookie() {
        List<TextCookie> textCookies = new ArrayList<>();
        for (TextEditorView view : views) {
            TextCookie cookie = view.getTextCookie();
            if (cookie == null) {
                return null;
            }
            textCookies.add(cookie);
        }

        return new MultiTextCookie(textCookies, currentIndex);
    }

    /**
     * Taken from layer 0, the layer holding the image.
     */
    public final Bitmap getPreviewBitmap() {
        return views.get(0).getPreviewBitmap();
    }

    /**
     * Renders every layer's cookie into the same bitmap and dst array, in list order with the
     * bottom layer first.
     */
    public final void applyRenderOptions(Bitmap bitmap, int[] dst) {
        for (TextEditorView view : views) {
            TextRenderer.render(bitmap, dst, view.getTextCookie());
        }
    }

    public final void setCurrentFlag(int value) {
        views.get(currentIndex).setFlag(value);
    }

    public final void setCurrentOpacity(int o) {
        views.get(currentIndex).setOpacity(o);
    }

    public final boolean isCurrentEnabled() {
        return views.get(currentIndex).isTextEnabled();
    }

    public final void setCurrentVisible(boolean visible) {
        views.get(currentIndex).setTextVisible(visible);
    }

    public final void setCurrentLocked(boolean locked) {
        views.get(currentIndex).setLocked(locked);
    }

    public final int getCurrentWidth() {
        return views.get(currentIndex).getTextWidth();
    }

    public final int getCurrentHeight() {
        return views.get(currentIndex).getTextHeight();
    }

    public final int getCurrentMaxWidth() {
        return views.get(currentIndex).getTextMaxWidth();
    }

    public final int getCurrentMinWidth() {
        return views.get(currentIndex).getTextMinWidth();
    }

    public final void setCurrentSelectable(boolean selectable) {
        views.get(currentIndex).setSelectable(selectable);
    }

    public final void clearCurrentSelection() {
        views.get(currentIndex).clearSelection();
    }

    public final void setCurrentRotation(int angle) {
        views.get(currentIndex).setTextRotation(angle);
    }

    public final void setCurrentSpacing(float value) {
        views.get(currentIndex).setSpacing(value);
    }

    public final void undoCurrent() {
        views.get(currentIndex).undo();
    }

    public final void redoCurrent() {
        views.get(currentIndex).redo();
    }

    public final void startCurrentEdit() {
        views.get(currentIndex).startEdit();
    }

    public final void stopCurrentEdit() {
        views.get(currentIndex).stopEdit();
    }

    public final void resetCurrentTransform() {
        views.get(currentIndex).resetTransform();
    }

    public final void resetCurrentStyle() {
        views.get(currentIndex).resetStyle();
    }

    public final void updateCurrentCookie() {
        views.get(currentIndex).updateCookie();
    }

    public final void setCurrentOutline(int outline) {
        views.get(currentIndex).setOutline(outline);
    }

    public final float getCurrentScale() {
        return views.get(currentIndex).getScale();
    }

    public final void flipCurrent() {
        views.get(currentIndex).flip();
    }

    /**
     * Despite its name, checks every layer: true when any layer has content, false only when all
     * of them are empty.
     */
    public final boolean hasCurrentContent() {
        for (TextEditorView view : views) {
            if (view.hasContent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by each layer added in restoreCookies once it is laid out. Example: one layer and a
     * three-entry cookie give pendingCount 2, and the second call brings it to 0. That posts the
     * apply step, which sets layer i from cookie entry i with the restoring and skipLayout flags
     * and then announces the current layer.
     */
    @Override
    public final void onRestoreComplete() {
        pendingCount--;
        if (pendingCount == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (cookie != null) {
                        List<TextCookie> textCookies = cookie.getTextCookies();
                        for (int i = 0; i < textCookies.size(); i++) {
                            TextCookie textCookie = textCookies.get(i);
                            views.get(i).setItalic(false);
                            views.get(i).applyCookie(textCookie, restoring, skipLayout);
                        }
                    }
                    notifyViewSwapped(null, views.get(currentIndex));
                }
            });
        }
    }

    /**
     * Applies to the current layer with layout never skipped.
     */
    public final void applyCookie(TextCookie textCookie, boolean doEffects) {
        views.get(currentIndex).applyCookie(textCookie, doEffects, false);
    }

    public final void setShapeType(DrawFigureBgHelper.ShapeType shapeType) {
        views.get(currentIndex).setShapeType(shapeType);
    }

    public final void setCurrentText(String s) {
        views.get(currentIndex).applyText(s);
    }

    public final void applyCurrentStyle() {
        views.get(currentIndex).applyStyle(1);
    }

    public final void setCurrentAlignment(int a) {
        views.get(currentIndex).setAlignment(a);
    }

    public final int getCurrentBlur() {
        return views.get(currentIndex).getBlur();
    }

    public final DrawFigureBgHelper.ShapeType getCurrentShapeType() {
        return views.get(currentIndex).getShapeType();
    }

    public final float getCurrentCurve() {
        return views.get(currentIndex).getCurve();
    }

    public final float getCurrentStrokeWidth() {
        return views.get(currentIndex).getStrokeWidth();
    }

    public final void setCurrentStrokeWidth(float value) {
        views.get(currentIndex).setStrokeWidth(value);
    }

    public final float getCurrentShadowRadius() {
        return views.get(currentIndex).getShadowRadius();
    }

    public final void setCurrentShadowColor(int color) {
        views.get(currentIndex).setShadowColor(color);
    }

    public final void setCurrentShadowOffset(int offset) {
        views.get(currentIndex).setShadowOffset(offset);
    }

    public final void setCurrentShadowDy(int depthY) {
        views.get(currentIndex).setShadowDy(depthY);
    }

    public final void setCurrentShadowDx(int depthX) {
        views.get(currentIndex).setShadowDx(depthX);
    }

    public final void setCurrentBorder(int width) {
        views.get(currentIndex).setBorder(width);
    }

    public final int getCurrentTextLength() {
        return views.get(currentIndex).getTextLength();
    }

    public final void setCurrentPadding(int p) {
        views.get(currentIndex).setTextPadding(p);
    }

    public final void setCurrentMargin(int m) {
        views.get(currentIndex).setMargin(m);
    }

    public final void setCurrentOffset(float o) {
        views.get(currentIndex).setOffset(o);
    }

    public final void setCurrentAngle(int a) {
        views.get(currentIndex).setAngle(a);
    }

    public final void setCurrentTilt(float t) {
        views.get(currentIndex).setTilt(t);
    }

    public final boolean isCurrentBold() {
        return views.get(currentIndex).isBold();
    }

    public final int getCurrentLines() {
        return views.get(currentIndex).getLines();
    }

    public final DrawFigureBgHelper.DrawType getCurrentDrawType() {
        return views.get(currentIndex).getDrawType();
    }

    /**
     * Overrides View.setBackgroundColor to colour the current layer, not the container, which is
     * why initView goes through super.
     */
    @Override
    public void setBackgroundColor(int color) {
        views.get(currentIndex).setBackgroundColor(color);
    }

    public final int getCurrentSpacingValue() {
        return views.get(currentIndex).getSpacingValue();
    }

    public final void clearCurrentText() {
        views.get(currentIndex).clearText();
    }

    public final String getCurrentTextString() {
        return views.get(currentIndex).getText();
    }

    public final TextWatcher getCurrentWatcher() {
        return views.get(currentIndex).getTextWatcher();
    }

    public final int getCurrentCursor() {
        return views.get(currentIndex).getCursor();
    }

    public final void selectCurrentAll() {
        views.get(currentIndex).selectAll();
    }

    public final void toggleCurrentItalic() {
        views.get(currentIndex).toggleItalic();
    }

    public final void toggleCurrentUnderline() {
        views.get(currentIndex).toggleUnderline();
    }

    public final void toggleCurrentStrike() {
        views.get(currentIndex).toggleStrike();
    }

    public final int getCurrentTextMode() {
        return views.get(currentIndex).getTextMode();
    }

    public final void setCurrentTextMode(int mode) {
        views.get(currentIndex).setTextMode(mode);
    }

    public final int getCurrentLineHeight() {
        return views.get(currentIndex).getLineHeight();
    }

    public final void setCurrentLineHeight(int height) {
        views.get(currentIndex).setLineHeight(height);
    }

    public final int getCurrentBorderWidth() {
        return views.get(currentIndex).getBorderWidth();
    }

    public final void setCurrentBorderWidth(int width) {
        views.get(currentIndex).setBorderWidth(width);
    }

    public final int getCurrentBorderColor() {
        return views.get(currentIndex).getBorderColor();
    }

    public final void setCurrentBorderColor(int color) {
        views.get(currentIndex).setBorderColor(color);
    }

    public final float getCurrentCornerRadius() {
        return views.get(currentIndex).getCornerRadius();
    }

    public final void setCurrentCornerRadius(float radius) {
        views.get(currentIndex).setCornerRadius(radius);
    }

    public final int getCurrentBackgroundAlpha() {
        return views.get(currentIndex).getBackgroundAlpha();
    }

    public final void setCurrentBackgroundAlpha(int alpha) {
        views.get(currentIndex).setBackgroundAlpha(alpha);
    }

    public final int getCurrentBackgroundColor() {
        return views.get(currentIndex).getTextBackgroundColor();
    }

    public final void setCurrentBackgroundColor(int color) {
        views.get(currentIndex).setTextBackgroundColor(color);
    }

    public final float getCurrentBackgroundRadius() {
        return views.get(currentIndex).getBackgroundRadius();
    }

    public final void setCurrentBackgroundRadius(float radius) {
        views.get(currentIndex).setBackgroundRadius(radius);
    }

    public final void resetCurrentBackground() {
        views.get(currentIndex).resetBackground();
    }

    public final void clearCurrentBackground() {
        views.get(currentIndex).clearBackground();
    }

    public final void setCurrentTextColor(int color) {
        views.get(currentIndex).setTextColor(color);
    }

    public final int getCurrentTextColor() {
        return views.get(currentIndex).getTextColor();
    }

    public final void setCurrentFillColor(int color) {
        views.get(currentIndex).setFillColor(color);
    }

    public final void setCurrentFillMode(int mode) {
        views.get(currentIndex).setFillMode(mode);
    }

    public final void clearCurrentShadow() {
        views.get(currentIndex).clearShadow();
    }

    public final void setCurrentUppercase(boolean uppercase) {
        views.get(currentIndex).setUppercase(uppercase);
    }

    public final boolean isCurrentItalic() {
        return views.get(currentIndex).isItalic();
    }

    public final boolean isCurrentUnderline() {
        return views.get(currentIndex).isUnderline();
    }

    public final void setCurrentItalic(boolean italic) {
        views.get(currentIndex).setItalic(italic);
    }

    public final boolean isCurrentStrike() {
        return views.get(currentIndex).isStrike();
    }

    public final void setCurrentStrike(boolean b) {
        views.get(currentIndex).setStrike(b);
    }

    public final LinkedHashMap<Integer, Integer> getCurrentColorMap() {
        return views.get(currentIndex).getColorMap();
    }

    public final void setCurrentColorMap(LinkedHashMap<Integer, Integer> colors) {
        views.get(currentIndex).setColorMap(colors);
    }

    /**
     * Reaches every layer, unlike setCurrentEditable, which changes only the current one.
     */
    public final void setAllEditable(boolean editable) {
        for (TextEditorView view : views) {
            view.setEditable(editable);
        }
    }

    public final void setCurrentEditable(boolean value) {
        views.get(currentIndex).setTextEditable(value);
    }

    public final void setCurrentFontScale(float scale) {
        views.get(currentIndex).setFontScale(scale);
    }

    public final float getCurrentFontScale() {
        return views.get(currentIndex).getFontScale();
    }

    public final void setCurrentTextScale(float scale) {
        views.get(currentIndex).setTextScale(scale);
    }

    public final float getCurrentTextScale() {
        return views.get(currentIndex).getTextScale();
    }

    public final void setCurrentTextSpacing(float value) {
        views.get(currentIndex).setTextSpacing(value);
    }

    public final float getCurrentTextSpacing() {
        return views.get(currentIndex).getTextSpacing();
    }

    public final void resetCurrentSpacing() {
        views.get(currentIndex).resetSpacing();
    }

    public final void setCurrentShowBounds(boolean value) {
        views.get(currentIndex).setShowBounds(value);
    }

    public final void setCurrentShowGuide(boolean show) {
        views.get(currentIndex).setShowGuide(show);
    }

    public final boolean isCurrentSelected() {
        return views.get(currentIndex).isTextSelected();
    }

    public final boolean isCurrentFocused() {
        return views.get(currentIndex).isTextFocused();
    }

    /**
     * Turns selection on or off for every layer, not just the current one.
     */
    public final void setAllSelectable(boolean selectable) {
        for (TextEditorView view : views) {
            view.setSelectionEnabled(selectable);
        }
    }

    public final void setCurrentIndexText(int index) {
        views.get(currentIndex).setIndexText(index);
    }

    public final void refreshCurrentText() {
        views.get(currentIndex).refreshText();
    }

    public final int getCurrentSelectionStart() {
        return views.get(currentIndex).getSelectionStart();
    }

    public final boolean isCurrentMovable() {
        return views.get(currentIndex).isMovable();
    }

    public final void setCurrentMovable(boolean movable) {
        views.get(currentIndex).setMovable(movable);
    }

    public final boolean isCurrentScalable() {
        return views.get(currentIndex).isScalable();
    }

    public final void setCurrentScalable(boolean scalable) {
        views.get(currentIndex).setScalable(scalable);
    }

    public final void setCurrentSelectionEnd(int index) {
        views.get(currentIndex).setSelectionEnd(index);
    }

    public final int getCurrentSelectionEnd() {
        return views.get(currentIndex).getSelectionEnd();
    }

    public final void setCurrentPosition(float x, float y) {
        views.get(currentIndex).setPosition(x, y);
    }

    public final Bitmap getCurrentPreview() {
        return views.get(currentIndex).getPreview();
    }

    /**
     * Sets the visible flag on every layer.
     */
    public final void setAllVisible(boolean b) {
        for (TextEditorView view : views) {
            view.setVisibleFlag(b);
        }
    }

    public final void commitCurrentText() {
        views.get(currentIndex).commitText();
    }

    public final void cancelCurrentText() {
        views.get(currentIndex).cancelText();
    }

    public final void setCurrentRotatable(boolean rotatable) {
        views.get(currentIndex).setRotatable(rotatable);
    }

    /**
     * Sets rotation on every layer, unlike setCurrentRotatable.
     */
    public final void setAllRotatable(boolean rotatable) {
        for (TextEditorView view : views) {
            view.setRotationEnabled(rotatable);
        }
    }

    public final void layoutCurrent() {
        views.get(currentIndex).layoutText();
    }

    public final boolean isCurrentFlipped() {
        return views.get(currentIndex).isFlipped();
    }

    public final void setCurrentFlipped(boolean flipped) {
        views.get(currentIndex).setFlipped(flipped);
    }

    public final void setCurrentHighlight(boolean enabled) {
        views.get(currentIndex).setHighlight(enabled);
    }

    /**
     * Stores the listener so addTextView can hand it to later layers, and sets it only on the
     * current layer's renderer; layers added earlier keep what they already had.
     */
    public final void setHistoryListenerForCurrent(HistoryListener listener) {
        historyListener = listener;
        views.get(currentIndex).getRenderer().setHistoryListener(historyListener);
    }

    public final void setCurrentDashed(boolean value) {
        views.get(currentIndex).setDashed(value);
    }

    public final void setCurrentShadowVisible(boolean show) {
        views.get(currentIndex).setShadowVisible(show);
    }

    public final void setCurrentOpacityValue(int o) {
        views.get(currentIndex).setOpacityValue(o);
    }

    public final int getCurrentMaxLines() {
        return views.get(currentIndex).getMaxLines();
    }

    public final void setCurrentMaxLines(int maxLines) {
        views.get(currentIndex).setMaxLines(maxLines);
    }

    public final int getCurrentMinLines() {
        return views.get(currentIndex).getMinLines();
    }

    /**
     * Resets pendingCount, then matches the layer count to the cookie. Extra entries create new
     * layers with this view as their layout listener, and applying waits for onRestoreComplete.
     * Fewer entries drop top layers through removeLastTextView. If no layers were added, the
     * cookies are applied in a post, with effects on and layout not skipped, and the current layer
     * is announced.
     */
    public final void restoreCookies(final MultiTextCookie cookie) {
        pendingCount = 0;
        this.cookie = cookie;
        restoring = true;
        skipLayout = false;
        if (cookie.getTextCookies().size() != views.size()) {
            if (cookie.getTextCookies().size() > views.size()) {
                // Cookies are applied in onRestoreComplete once all new views are laid out
                pendingCount = cookie.getTextCookies().size() - views.size();
                // pendingCount does not change inside this loop, because each new layer reports
                // back only after a later layout pass.
                for (int i = 0; i < pendingCount; ++i) {
                    addTextView(this, false);
                }
            } else {
                // With an empty cookie this loop still stops at one layer, since
                // removeLastTextView never removes the last child, and the apply step then has no
                // entries.
                int count = views.size() - cookie.getTextCookies().size();
                for (int i = 0; i < count; ++i) {
                    removeLastTextView();
                }
            }
        }
        // A cookie with more entries than layers leaves pendingCount above zero, so this branch is
        // skipped and onRestoreComplete does the apply.
        if (pendingCount == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<TextCookie> textCookies = cookie.getTextCookies();
                    for (int i = 0; i < textCookies.size(); i++) {
                        TextCookie textCookie = textCookies.get(i);
                        views.get(i).setItalic(false);
                        views.get(i).applyCookie(textCookie, true, false);
                    }
                    notifyViewSwapped(null, views.get(currentIndex));
                }
            });
        }
    }
}
