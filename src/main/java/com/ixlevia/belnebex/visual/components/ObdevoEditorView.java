/*
 * An editor view for photo-collage layouts. It draws a FrameRenderer board centred in the view and
 * lets the user select, drag, merge and swap the board's photo areas and markers. init runs from
 * the constructor and builds the board from a template, restoring border, corner and background
 * settings from PreferenceStore. Touches go to one selectedObject, which selectAtTouch picks from
 * markers first and then areas. Merging needs beginMerge before mergeAreas, and swapping needs
 * markSelectedArea before swapAreaPhotos, because each pair shares the sourceArea or activeArea
 * field. Backgrounds come from a colour, a gradient built at frame size, or a repository texture.
 */
package com.ixlevia.belnebex.visual.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.belnebex.utils.AspectRatio;
import com.ixlevia.belnebex.visual.BelnebexChooserActivity;
import com.ixlevia.belnebex.visual.components.frames.CArea;
import com.ixlevia.belnebex.visual.components.frames.CMarker;
import com.ixlevia.belnebex.visual.components.frames.FrameRenderer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.prefs2.PreferenceStore;

import app.frames.layout.ChangeListener;
import app.frames.layout.LayoutFactory;

import app.obdevo.ObdevoGestureListener;

import app.ui.listener.AreaClickListener;

import logging.Logger2;

public class ObdevoEditorView extends View implements View.OnClickListener, ChangeListener {
    /**
     * Holds the areas and markers. loadTemplate replaces the whole board, so any reference to the
     * old board's areas is stale after that call.
     */
    private FrameRenderer board;
    private boolean changed;
    /**
     * Fallback touch target for when a touch hits no marker or area, so the touch handlers always
     * have an object to forward events to.
     */
    public final ObdevoGestureListener emptySelection;

    /**
     * Receives every down, move and up event. It is set by selectAtTouch, selectObject and
     * setSelectedObject.
     */
    private ObdevoGestureListener selectedObject;
    private PreferenceStore prefs;

    private int padding;
    /**
     * imageWidth and imageHeight are aspect units from AspectRatio or the custom size. The frame
     * fields are pixel positions and sizes inside this view, set by layoutFrame.
     */
    private float imageWidth, imageHeight, frameLeft, frameTop, frameWidth, frameHeight;

    private Rect frameRect;

    private float downX, downY;

    private Bitmap shadowBitmap;

    /**
     * sourceArea is set by beginMerge and cleared by clearHighlights. activeArea is set by
     * markSelectedArea and cleared by swapAreaPhotos or clearActiveArea.
     */
    private CArea sourceArea, activeArea;
    /**
     * textureWidth and textureHeight are the pixel size of the last gradient built in
     * refreshTexture. They stay 0 until then. A textureId of -1 means a plain colour background.
     */
    private int textureWidth, textureHeight, firstIndex,
            textureId = -1;
    /**
     * Set when a gradient is requested before any texture size is known. onMeasure consumes it
     * through refreshTexture.
     */
    private boolean needsRelayout = false;

    public ObdevoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObdevoEditorView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        // This must be assigned before init, because loadTemplate reads the border colour through
        // context and getDisplaySize casts it to an Activity.
        this.context = context;
        // Ten grid squares of padding are kept on each side of the frame by layoutFrame.
        this.padding = getResources().getDimensionPixelSize(R.dimen.grid_square_size) * 10;
        // Created before init, which assigns it to selectedObject.
        this.emptySelection = new ObdevoGestureListener();
        init();
    }

    /**
     * Rotates the markers so that the common ones end up as a block at the end.
     */
    private void rotateMarkersOutside(Vector<CMarker> markers, Vector<CMarker> commonMarkers) {
        // Precondition: markers must be non-empty and hold at least one common and one non-common
        // marker. Otherwise the loop never reaches the break, or lastElement throws on an empty
        // vector. On exit, the last marker is common and the first is not.
        while (true) {
            // Worked example: markers [C1, A, C2] with common markers {C1, C2}. The last marker C2
            // is common and so is the first, C1, so C1 moves to the end, giving [A, C2, C1]. The
            // first marker, A, is not common, so the loop stops.
            if (commonMarkers.contains(markers.lastElement())) {
                // last marker is common: move a common first marker to the end
                if (commonMarkers.contains(markers.firstElement()))
                    markers.insertElementAt(markers.remove(0), markers.size());

                else
                    break;

            } else {
                // last marker is not common: move it to the front
                markers.insertElementAt(markers.remove(markers.size() - 1), 0);
            }
        }
    }

    private Context context;

    /**
     * Corner zoom is the stored corner scale multiplied by the current outer margin, so it must be
     * recomputed after every margin change.
     */
    private void updateCornerSize() {
        int corner = prefs.getInt("TEMPLATE_EDITOR_CORNER_SIZE_2");
        board.setZoom(
                BitmapUtils2.getCornerScale(corner)
                        * board.getMarginX());
    }

    /**
     * Scans commonMarkers from the end and appends at most one marker: the first horizontal one
     * whose x equals pos exactly and that is not already in markers.
     */
    private void addLeftMarker(Vector<CMarker> commonMarkers,
                               float pos, Vector<CMarker> markers) {
        CMarker cm;

        for (int k = (commonMarkers.size() - 1); k >= 0; k--) {
            cm = commonMarkers.get(k);
            if (cm.isHorizontal() && (Float.compare(pos, cm.getPosX()) == 0)
                    && !markers.contains(cm)) {
                markers.add(cm);
                break;
            }
        }
    }

    /**
     * Requires the view to have been created with an Activity context, because of the cast.
     */
    private Point getDisplaySize() {
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Mirrors addLeftMarker but matches vertical markers on their y position.
     */
    private void addTopMarker(Vector<CMarker> commonMarkers,
                              float pos, Vector<CMarker> markers) {
        CMarker cm;
        for (int k = (commonMarkers.size() - 1); k >= 0; k--) {
            cm = commonMarkers.get(k);
            if (cm.isVertical() && (Float.compare(pos, cm.getPosY()) == 0)
                    && !markers.contains(cm)) {
                markers.add(cm);
                break;
            }
        }
    }


    /**
     * Takes height before width. Returns null for a recycled source, and otherwise returns a new
     * bitmap stretched to exactly width by height pixels.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int height, int width) {
        Bitmap sourceImage = bitmap;
        if (bitmap.isRecycled()) {
            return null;
        }
        int dims[] = {sourceImage.getWidth(), sourceImage.getHeight()};

        Matrix matrix = new Matrix();
        matrix.postScale((float) width / dims[0],
                (float) height / dims[1]);
        sourceImage = Bitmap.createBitmap(sourceImage, 0, 0, dims[0], dims[1],
                matrix, false);

        return sourceImage;
    }

    /**
     * The (int) cast drops the fractional part of the fitting scale. Example: a 1080x1500 view,
     * padding 100 and aspect 1x1.5 give min(880/1, 1300/1.5 = 866.67), so scale = 866. The frame
     * is then 866x1299 at left 107 and top 100.5, which is truncated to 100 for frameRect.
     */
    private void layoutFrame(int width, int height) {
        int pad = padding;
        float scale = (int) Math.min((float) (width - pad * 2) / imageWidth, (float) (height - pad * 2) / imageHeight);
        frameWidth = imageWidth * scale;
        frameHeight = imageHeight * scale;
        frameLeft = ((float) width - frameWidth) / 2.0F;
        frameTop = ((float) height - frameHeight) / 2.0F;
        board.setFrameBounds((int) frameLeft, (int) frameTop, (int) frameWidth, (int) frameHeight);
        frameRect.set((int) frameLeft, (int) frameTop, (int) frameLeft + (int) frameWidth, (int) frameTop + (int) frameHeight);
        invalidate();
    }

    /**
     * Runs after each measure. When setTextureById deferred a gradient, this builds it now at the
     * current frame size and records that size for later gradient requests.
     */
    private void refreshTexture() {
        if (needsRelayout) {
            needsRelayout = false;
            textureWidth = (int) frameWidth;
            textureHeight = (int) frameHeight;
            board.setBackgroundBitmap(GradientManager.getInstance().getGradientBitmap(textureId, textureWidth, textureHeight, board.getBackgroundBitmap()));
        }
        invalidate();
    }

    /**
     * Hit-test order is visible markers first, then the board's highlighted active area, then
     * areas in list order. The first object whose onScroll returns true wins. If nothing is hit, a
     * previously selected CArea stays selected; otherwise emptySelection is used.
     */
    private void selectAtTouch(MotionEvent event) {
        if (selectedObject instanceof CArea) {
            for (CArea area : board.getAreas()) {
                if (area.isActive()) {
                    firstIndex = 0;
                    break;
                }
            }
        } else {
            selectedObject = emptySelection;
        }
        // Touch coordinates are made relative to the frame's top-left corner, then normalised by
        // the board, before any hit test.
        float x = event.getX() - board.getFrameLeft();
        float y = event.getY() - board.getFrameTop();
        float normX = board.normalizeX(x);
        float normY = board.normalizeY(y);

        if (board.isMarkersVisible()) {
            List<CMarker> markers = board.getMarkers();
            int markerCount = markers.size();
            for (int index = 0; index < markerCount; index++)
                if (markers.get(index).onScroll(normX, normY)) {
                    selectedObject = markers.get(index);
                    return;
                }
        }

        List<CArea> areas = board.getAreas();
        // The board's own highlighted area is tested before the other areas, so it wins when areas
        // overlap at the touch point.
        if (board.highlighted && board.activeArea.onScroll(normX, normY)) {
            selectedObject = board.activeArea;
            return;
        }
        int areaCount = areas.size();
        for (int index = 0; index < areaCount; index++)
            if (areas.get(index).onScroll(normX, normY)) {
                selectedObject = areas.get(index);
                return;
            }
    }

    /**
     * For each marker, builds a list that holds the marker plus, from each of its areas, one
     * matching marker on the same line: same y in the horizontal pass, same x otherwise. When
     * exactly three are collected, one of the last two loses an orientation flag. Example for the
     * horizontal pass: [m, a(x=0.3), b(x=0.7)] clears b's vertical flag, because 0.3 < 0.7. If a's
     * x were not smaller, a would be cleared instead.
     */
    private void resetMarkers(boolean horizontal) {
        for (CMarker marker : board.getMarkers()) {
            Vector<CMarker> vector = new Vector<>();
            vector.add(marker);
            Iterator<CArea> areaIterator = marker.getAreas().iterator();
            while (areaIterator.hasNext()) {
                CArea area = areaIterator.next();
                if (horizontal)
                    addTopMarker(area.markers, marker.getPosY(), vector);
                else
                    addLeftMarker(area.markers, marker.getPosX(), vector);
            }
            if (vector.size() == 3) {
                int index = 2;
                if (horizontal) {
                    if (!(vector.get(1).getPosX() < vector.get(2).getPosX()))
                        index = 1;
                    vector.get(index).setVertical(false);
                } else {
                    if (!(vector.get(1).getPosY() < vector.get(2).getPosY()))
                        index = 1;
                    vector.get(index).setHorizontal(false);
                }
            }
        }
    }

    /**
     * Needs the board from init and the view's pixel size. Example for the custom ratio id: a
     * stored 3000x2000 becomes width 1.5 and height 1. Missing preferences default to 2000x2000,
     * which becomes 1x1. The areas are reset only after the frame has been laid out.
     */
    public void configureSize(int width, int height) {
        imageWidth = AspectRatio.getInstance().getWidth();
        imageHeight = AspectRatio.getInstance().getHeight();

        if (AspectRatio.getInstance().getRatioId() == -3) {
            imageWidth = AppCore.getPreferences().getFloat("PF_CUSTOM_IMAGE_WIDTH", 2000.0F);
            float customHeight = AppCore.getPreferences().getFloat("PF_CUSTOM_IMAGE_HEIGHT", 2000.0F);
            imageHeight = customHeight;
            float customWidth = imageWidth;
            // normalize the custom size so that its smaller side is 1
            if (customHeight > customWidth) {
                imageHeight = customHeight / customWidth;
                imageWidth = 1.0F;
            } else if (customWidth > customHeight) {
                imageWidth = customWidth / customHeight;
                imageHeight = 1.0F;
            } else {
                imageWidth = 1.0F;
                imageHeight = 1.0F;
            }
        }

        board.setAspectRatio(imageWidth, imageHeight);
        layoutFrame(width, height);
        board.resetAreas();

    }

    /**
     * Returns true when at least one area was active before the call. Every area ends disabled
     * either way.
     */
    public boolean deselectAllAreas() {
        boolean result = false;
        for (CArea area : board.getAreas()) {
            if (area.isActive())
                result = true;
            area.setEnabledState(false);
        }
        invalidate();
        return result;
    }

    /**
     * Starts a merge: remembers the source and flags each overlapping area as moving, so
     * mergeAreas can later run against one of them.
     */
    public void beginMerge(CArea area) {
        this.sourceArea = area;
        for (CArea overlapping : area.findOverlapping())
            overlapping.setMoving(true);

    }

    /**
     * Ends merge mode for every area. hasPendingArea returns false afterwards.
     */
    public void clearHighlights() {
        for (CArea area : board.getAreas()) {
            area.setMoving(false);
        }
        this.sourceArea = null;
    }

    public void clearActiveArea() {
        for (CArea area : board.getAreas()) {
            area.setEditing(false);
        }
        this.activeArea = null;
    }

    /**
     * The background drawable is cleared and the texture id stored even when bitmap is null, so a
     * failed load leaves no background image.
     */
    public void applyImage(Bitmap bitmap, PhotoPath pp, int textureId) {
        board.setBackgroundDrawable(null);
        this.textureId = textureId;

        if (bitmap == null)
            return;

        // The photo is rotated by its EXIF angle before the board gets it, so it is drawn upright.
        int rotation = ExifUtils.getRotationDegrees(pp);
        Bitmap contains = rotation != 0 ? BitmapUtils.rotateBitmap(bitmap, rotation) : bitmap;

        board.setPhoto(contains, pp);
        invalidate();
    }

    public void loadImage(final PhotoPath source, int texId) {
        // The decode is capped by the shorter display side, e.g. 1080 on a 1080x2340 screen.
        Point size = getDisplaySize();
        int min = Math.min(size.x, size.y);

        Bitmap bitmap = BitmapLoader.loadBitmapScaled(
                source,
                min);

        applyImage(bitmap, source, texId);
    }

    /**
     * Mark the selected area as active and put all other areas into editing mode.
     */
    public void markSelectedArea() {
        CArea selected = getSelectedArea();
        if (selected == null) {
            return;
        }

        // swapAreaPhotos relies on this field being set here.
        this.activeArea = selected;
        for (CArea area : board.getAreas()) {
            if (area != activeArea) {
                area.setEditing(true);
            }
        }
    }

    /**
     * Requires activeArea to have been set by markSelectedArea. The target's old photo is read
     * first because the next line overwrites it. The active area then receives that photo, or is
     * emptied when the target had none.
     */
    public void swapAreaPhotos(CArea area) {
        PhotoPath source = area.getPhoto();
        area.setPhoto(activeArea.getPhoto(), true);
        area.setScale(1.0f);
        area.centerInView(true);
        area.setEnabledState(true);

        if (source != null) {
            activeArea.setPhoto(source, true);
            activeArea.setScale(1.0f);
            activeArea.centerInView(true);
        } else {
            activeArea.loadPhoto(null);
            activeArea.setNeedsRedraw(true);
        }

        // Editing mode is cleared everywhere and activeArea is reset, so each swap needs a fresh
        // markSelectedArea call.
        for (CArea a : board.getAreas()) {
            a.setEditing(false);
        }

        invalidate();

        activeArea = null;
    }

    public void syncBorderShadow() {
        // Only extended layout modes are checked. The mode minus 100 and the lock state of pack 2
        // decide whether pinning is set from the watermark flag.
        if (LayoutFactory.isExtended(board.getLayoutMode())) {
            int kind = board.getLayoutMode() -
                    100;
            PackItem pi = AppCore.getPackManager().getPack(2);
            if (kind > 3 && pi.isLocked()) {
                board.setPinned(!AppCore.shouldDrawWatermark());
            }
        }
    }

    /**
     * Select the given object. Deselect all areas.
     *
     * @param selection draw object i.e. {@link CArea}
     */
    public void selectObject(ObdevoGestureListener selection, boolean shouldInvalidate) {
        // Returns before any change when the selection is already active, so no redraw happens. A
        // selected marker still disables every area.
        if (selection.isActive()) {
            return;
        }
        for (CArea area : board.getAreas()) {
            area.setEnabledState(false);
        }

        selectedObject = selection;
        selection.setEnabledState(true);
        if (shouldInvalidate) {
            invalidate();
        }
    }

    public void selectFrameAt(int index, boolean invalidate) {
        // Out-of-range indexes are ignored without any change.
        if (0 > index || index >= board.getAreas().size()) {
            return;
        }
        selectObject(board.getAreas().get(index), invalidate);
    }

    public void replaceAreaImage(PhotoPath path, int selectedAreaIndex) {
        // Only the upper bound is checked. The changed flag is set only when setPhoto reports
        // success.
        if (selectedAreaIndex < getFrames().size()) {
            CArea targetArea = getFrames().get(selectedAreaIndex);
            if (targetArea.setPhoto(path, true)) {
                targetArea.centerInView(true);
                setChanged(true);
            }
        }
    }

    /**
     * Board change callback, which may come from any thread, so it posts the redraw.
     */
    @Override
    public void requestRedraw() {
        postInvalidate();
    }

    /**
     * Set the outer border width and refresh the frame.
     *
     * @param w stroke width
     */
    public void setBorderWidth(int w) {
        // Unlike setBorderSize, this neither stores the width nor recomputes the corner zoom.
        // loadTemplate sets the corner zoom right afterwards.
        board.setMarginX(w / 2.0f);

        refreshFrame();
        invalidate();
    }

    /**
     * Set default template parameters
     *
     * @param index pic frame template
     */
    public void loadTemplate(int index) {
        // Builds a new board for the template and restores the stored settings. setCornerSize must
        // come after the border width because the zoom uses the margin. setBackgroundColor resets
        // textureId to -1. prefs must already be assigned.
        imageWidth = AspectRatio.getInstance().getWidth();
        imageHeight = AspectRatio.getInstance().getHeight();
        board = LayoutFactory.getInstance().getLayout(index);
        board.setChangeListener(this);
        board.setStrokeColor(context.getResources().getColor(R.color.default_border_color));
        board.setAspectRatio(imageWidth, imageHeight);
        syncBorderShadow();
        board.setInteractive(true);
        board.setMarkersVisible(false);

        // Layouts in the special range keep their outer border width under a separate preference
        // key.
        if (LayoutFactory.isSpecialRange(board.getLayoutMode()))
            setBorderWidth(prefs.getInt("TEMPLATE_EDITOR_BORDURE_WIDTH_NEW"));
        else
            setBorderWidth(prefs.getInt("TEMPLATE_EDITOR_BORDURE_WIDTH"));

        setBorderInternalSize(prefs.getInt("TEMPLATE_EDITOR_INTERNAL_BORDURE_WIDTH"));
        setCornerSize(prefs.getInt("TEMPLATE_EDITOR_CORNER_SIZE_2"));
        setBackgroundColor(prefs.getInt("TEMPLATE_EDITOR_BACKGROUND_COLOR"));

    }

    /**
     * Scans all areas and returns true when any area holds a bitmap.
     */
    public boolean hasAnyFilledArea() {
        boolean filledAreas = false;
        for (CArea area : board.getAreas()) {
            if (area.getBitmap() != null)
                filledAreas = true;
        }
        return filledAreas;
    }

    /**
     * Reselects only a CArea that holds a bitmap. selectObject skips the work when that area is
     * already active.
     */
    public void reselectIfFilled() {
        if (selectedObject instanceof CArea) {
            if (((CArea) selectedObject).getBitmap() != null)
                setSelected(selectedObject);
        }
    }

    public Bitmap getFrameBitmap(int width) {
        return board.renderBitmap(width, textureId);
    }

    public int getBackgroundColor() {
        return board.getBackgroundColor();
    }

    public int getFilledAreasCount() {
        int count = 0;
        for (CArea area : board.getAreas()) {
            if (area.getBitmap() != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns 0 both when area 0 is the first filled area and when no area is filled.
     */
    public int getFirstFilledArea() {
        for (int index = 0; index < board.getAreas().size(); index++) {
            if (board.getAreas().get(index).getBitmap() != null) {
                return index;
            }
        }
        return 0;
    }

    public List<CArea> getFrames() {
        return this.board.getAreas();
    }

    public List<CMarker> getMarkers() {
        return board.getMarkers();
    }

    public float getRatioHeight() {
        return board.getAspectHeight();
    }

    public float getRatioWidth() {
        return board.getAspectWidth();
    }

    /**
     * Returns the first active area in list order, or null when none is active.
     */
    public CArea getSelectedArea() {
        CArea area = null;
        List<CArea> areas = board.getAreas();
        for (CArea a : areas) {
            if (a.isActive()) {
                area = a;
                break;
            }
        }
        return area;
    }

    /**
     * Returns -1 when no area is active. hasSelectedArea depends on this value.
     */
    public int getSelectedAreaIndex() {
        List<CArea> areas = board.getAreas();
        for (int index = 0; index < areas.size(); index++) {
            if (areas.get(index).isActive()) {
                return index;
            }
        }
        return -1;
    }

    public ObdevoGestureListener getSelectedObject() {
        return selectedObject;
    }

    /**
     * Fits the aspect ratio into the parent. Example: a 1080x1920 parent with a 1x1 ratio gives
     * calculatedWidth 1920, which is greater than 1080, so the result is (1080, 1080). Requires an
     * attached ViewGroup parent.
     */
    public Pair<Integer, Integer> getViewSize() {
        float widthRatio = AspectRatio.getInstance().getWidth();
        float heightRatio = AspectRatio.getInstance().getHeight();

        ViewGroup parentLayout = (ViewGroup) this.getParent();
        int parentWidth = parentLayout.getWidth();
        int parentHeight = parentLayout.getHeight();

        int calculatedHeight = (int) (parentWidth * (heightRatio / widthRatio));
        int calculatedWidth = (int) (parentHeight * (widthRatio / heightRatio));
        if (calculatedWidth > parentWidth) {
            return Pair.create(parentWidth, calculatedHeight);
        } else {
            return Pair.create(calculatedWidth, parentHeight);
        }
    }

    public FrameRenderer getBoard() {
        return board;
    }

    /**
     * Set the inner border width, store it and refresh the frame.
     *
     * @param w stroke width
     */
    public void setBorderInternalSize(int w) {
        // The inner border is stored as half the requested width, and the full value is saved as a
        // string preference.
        board.setBorderWidth(w / 2.0f);

        refreshFrame();

        prefs.putString("TEMPLATE_EDITOR_INTERNAL_BORDURE_WIDTH", String.valueOf(w));

        invalidate();
    }

    public float getFrameWidth() {
        return frameWidth;
    }

    /**
     * Safe to call from any thread: the main thread invalidates directly and other threads post
     * the request.
     */
    @Override
    public void invalidate() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            postInvalidate();
        }
    }

    public void resetFrames() {
        board.clearBitmaps();
        for (CArea area : board.getAreas()) {
            area.releasePhoto();
        }
    }

    /**
     * Set the outer border width, update the corner size, store the width and refresh the frame.
     *
     * @param w stroke width
     */
    public void setBorderSize(int w) {
        // The margin is set first because updateCornerSize multiplies by it. Example: w = 10 gives
        // margin 5 and zoom = cornerScale × 5.
        board.setMarginX(w / 2.0f);
        updateCornerSize();
        refreshFrame();

        if (LayoutFactory.isSpecialRange(board.getLayoutMode()))
            prefs.putString("TEMPLATE_EDITOR_BORDURE_WIDTH_NEW", String.valueOf(w));
        else
            prefs.putString("TEMPLATE_EDITOR_BORDURE_WIDTH", String.valueOf(w));

        invalidate();
    }

    public void setCornerSize(int size) {
        board.setZoom(BitmapUtils2.getCornerScale(size) * board.getMarginX());
        prefs.putString("TEMPLATE_EDITOR_CORNER_SIZE_2", String.valueOf(size));
        invalidate();
    }

    /** The view that draws the frames: this one. */
    public ObdevoEditorView getFramesView() {
        return this;
    }

    /** In resize mode the areas' markers show and a touch on one drags it. */
    public void setResizeMode(boolean resizeMode) {
        board.setMarkersVisible(resizeMode);
        invalidate();
    }

    public void setDrawAreaDisabled(boolean disabled) {
        board.setSkipEmptyAreas(disabled);
    }

    public void setSelectedAreaByIndex(int index) {
        selectFrameAt(index, true);
    }

    /**
     * Bind the markers to the board and replace its markers.
     *
     * @param markers frame marks
     */
    public void setMarkers(List<CMarker> markers) {
        // Each marker is bound to the current board and its pending move is cleared before the
        // board takes the list.
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).setEditor(board);
            markers.get(i).clearPendingMove();
        }
        board.replaceMarkers(markers);
    }

    /**
     * Runs from the constructor. prefs must be set before loadTemplate, and selectedObject is set
     * only after the board exists. The template index comes from a static field of
     * BelnebexChooserActivity.
     */
    public void init() {
        setOnClickListener(ObdevoEditorView.this);
        frameRect = new Rect();
        shadowBitmap = BitmapUtils2.decodeResource(getResources(), R.drawable.shadow);
        prefs = PSApplication.getInstance().getPreferences();
        loadTemplate(BelnebexChooserActivity.templateIndex);
        selectedObject = emptySelection;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onClick(View view) {
        // A drag sets suppressClick during move events, and the next click is then consumed here
        // instead of selecting.
        if (!suppressClick) {
            if (selectedObject instanceof CArea) {
                if (!selectedObject.isActive()) {
                    deselectAllAreas();
                    selectedObject.setEnabledState(true);
                }
                selectedObject.attachEditorView(this);
                invalidate();
            }
        } else
            suppressClick = false;
    }

    /**
     * Set by onTouchEvent when a move was a real drag, and cleared by the next onClick.
     */
    private boolean suppressClick;

    public void mergeAreas(CArea area) {
        if (sourceArea == null)
            return;

        // markers starts as the full set of markers shared by the two areas. After the loop below,
        // it holds only the markers to delete.
        Vector<CMarker> markers = sourceArea.findCommonMarkers(area, true);
        Vector<CMarker> sourceMarkers = sourceArea.markers;
        Vector<CMarker> areaMarkers = area.markers;
        Vector<CMarker> sharedMarkers = new Vector<CMarker>();
        rotateMarkersOutside(sourceMarkers, markers);
        rotateMarkersOutside(areaMarkers, markers);
        CMarker lastSourceMarker = sourceMarkers.lastElement();
        CMarker lastAreaMarker = areaMarkers.lastElement();
        // Read this before removeAll runs, while both lists still end in common markers. If their
        // last markers coincide, areaMarkers is reversed before it is appended to sourceMarkers.
        boolean reversed = lastSourceMarker.isSamePosition(lastAreaMarker);
        // Removing the common markers leaves each list with only its outer markers, in the order
        // set by the rotation.
        sourceMarkers.removeAll(markers);
        areaMarkers.removeAll(markers);
        // common markers that also belong to other areas are kept
        for (int k = markers.size() - 1; k >= 0; k--) {
            Vector<CArea> firstMarkerArea = markers.get(k).getAreas();
            for (int j = firstMarkerArea.size() - 1; j >= 0; j--) {
                CArea markerArea = firstMarkerArea.get(j);
                if (!markerArea.equals(sourceArea) && !markerArea.equals(area)) {
                    sharedMarkers.add(markers.get(k));
                    markers.remove(k);
                    break;
                }
            }
        }

        // Collects the orientation flags of the markers about to be deleted, so the kept shared
        // markers can take them over.
        boolean hasHorizontal = false;
        boolean hasVertical = false;
        for (int i = markers.size() - 1; i >= 0; i--) {
            CMarker removedMarker = markers.get(i);
            if (removedMarker.isHorizontal())
                hasHorizontal = true;
            if (removedMarker.isVertical())
                hasVertical = true;
        }

        for (int i = sharedMarkers.size() - 1; i >= 0; i--) {
            CMarker sharedMarker = sharedMarkers.get(i);
            sharedMarker.setHorizontal(sharedMarker.isHorizontal() || hasHorizontal);
            sharedMarker.setVertical(sharedMarker.isVertical() || hasVertical);
        }

        // Pairwise check of the kept shared markers. When two sit at the same position, the one at
        // index j is replaced by the one at index i in each of its areas and dropped from the
        // board.
        for (int i = sharedMarkers.size() - 1; i >= 1; i--) {
            for (int j = i - 1; j >= 0; j--) {
                CMarker keptMarker = sharedMarkers.get(i);
                CMarker mergedMarker = sharedMarkers.get(j);
                if (keptMarker.isSamePosition(mergedMarker)) {
                    keptMarker.detachFromAreas();
                    mergedMarker.detachFromAreas();
                    Vector<CArea> mergedAreas = mergedMarker.getAreas();
                    for (int m = mergedAreas.size() - 1; m >= 0; m--)
                        mergedAreas.get(m).replaceMarker(mergedMarker, keptMarker);

                    board.getMarkers().remove(mergedMarker);
                }
            }
        }

        // The merged area's markers are detached from their current areas before they join the
        // source area's list.
        for (int i = 0; i < areaMarkers.size(); i++)
            areaMarkers.get(i).detachFromAreas();

        if (reversed)
            Collections.reverse(areaMarkers);
        sourceMarkers.addAll(areaMarkers);
        // The absorbed area loses its photo and leaves the board. Deleted markers are then
        // stripped from each remaining area, and any area that lost one is redrawn.
        area.releasePhoto();
        board.getAreas().remove(area);
        for (CArea otherArea : board.getAreas())
            if (otherArea != sourceArea && otherArea.markers.removeAll(markers))
                otherArea.setNeedsRedraw(true);

        board.getMarkers().removeAll(markers);
        sourceArea.setNeedsRedraw(true);
        sourceArea.setEnabledState(true);
        // The source area becomes the selection before clearHighlights nulls sourceArea. The
        // markers are then re-checked in both directions.
        setSelectedObject(sourceArea);
        clearHighlights();
        resetMarkers(true);
        resetMarkers(false);
        invalidate();
    }

    /**
     * Goes through the board's change listener, which is this view, so a redraw is posted.
     */
    public void refreshFrame() {
        board.notifyListener();
    }

    public void setSelected(ObdevoGestureListener selection) {
        selectObject(selection, true);
    }

    /**
     * Only replaces the reference: unlike setSelected, it does not change any enabled state.
     */
    public void setSelectedObject(ObdevoGestureListener selection) {
        this.selectedObject = selection;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reset static fields
        CArea.releaseSharedBitmap();
        super.onDetachedFromWindow();
        // Runs after the superclass detaches, and after CArea's shared bitmap is released.
        board.reset();
    }

    /**
     * Static, so one scaled shadow is shared by every instance of this view.
     */
    private static Bitmap cachedShadow;

    @Override
    protected void onDraw(Canvas canvas) {
        // rescale the shadow whenever the frame width changes
        if (cachedShadow == null || cachedShadow.getWidth() != frameWidth - 1) {
            cachedShadow = scaleBitmap(shadowBitmap, shadowBitmap.getHeight(), (int) (frameWidth - 1));
        }

        if (cachedShadow != null && !cachedShadow.isRecycled())
            canvas.drawBitmap(cachedShadow, frameLeft, frameTop + frameHeight - 1, null);

        board.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring is where a deferred gradient from setTextureById finally gets built.
        refreshTexture();
    }

    /**
     * When false, onTouchEvent returns false and no touch reaches the selection.
     */
    private boolean touchEnabled = true;

    public void setTouchEnabled(boolean value) {
        this.touchEnabled = value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (!touchEnabled)
            return false;

        switch (motionevent.getActionMasked()) {
            default:
                break;

            case 0: // down
                // Selection happens before the down point is recorded and before the event is
                // forwarded, so the newly hit object gets the down event.
                selectAtTouch(motionevent);
                downX = motionevent.getX();
                downY = motionevent.getY();

                reselectIfFilled();

                selectedObject.onTouchDown(motionevent);

                GridPainter.showGrid();
                break;

            case 5: // pointer down
                selectedObject.onTouchDown(motionevent);

                break;

            case 2: // move
                try {
                    // The cast throws for a marker or for emptySelection, and the catch lets those
                    // objects skip the drag threshold.
                    if (((CArea) selectedObject).getBitmap() != null) {
                        float dx = Math.abs(downX - (float) motionevent.getX());
                        float dy = Math.abs(downY - (float) motionevent.getY());

                        // small moves over a filled area are ignored
                        if (dy < getResources().getDimensionPixelSize(R.dimen.touch_detection_threshold) && dx < getResources().getDimensionPixelSize(R.dimen.touch_detection_threshold)) {
                            break;
                        } else
                            suppressClick = true;
                    }
                } catch (Exception e) {
                    // the selected object is not an area
                }

                // An onScroll that returns false also counts as a drag, so the following click is
                // consumed.
                if (!selectedObject.onScroll(board.normalizeX(motionevent.getX()
                        - board.getFrameLeft()),
                        board.normalizeY(motionevent.getY()
                                - board.getFrameTop())))
                    suppressClick = true;

                selectedObject.onTouchMove(motionevent);

                break;

            case 3: // cancel
            case 1: // up
                GridPainter.hideGrid();

                selectedObject.onTouchUp(motionevent);

                break;
        }

        // Passing on to View lets the normal click detection call onClick when the finger lifts.
        return super.onTouchEvent(motionevent);
    }

    public boolean hasSelectedArea() {
        return getSelectedAreaIndex() != -1;
    }

    /**
     * True while a merge started by beginMerge is waiting for its target.
     */
    public boolean hasPendingArea() {
        return sourceArea != null;
    }

    /**
     * True between markSelectedArea and swapAreaPhotos or clearActiveArea.
     */
    public boolean hasActiveArea() {
        return activeArea != null;
    }

    public boolean isSelectedAreaFilled() {
        CArea area = getSelectedArea();
        if (area == null)
            return false;
        return area.getBitmap() != null;
    }

    public void setAreas(List<CArea> createAreas) {
        // An empty list is only logged. It is still passed on to the board.
        if (createAreas.size() == 0)
            Logger2.d("newAreasSize %s", createAreas.size());
        board.setAreas(createAreas);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.textureId = -1;
        board.setBackgroundColor(color);
        invalidate();
    }

    public float getFrameLeft() {
        return frameLeft;
    }

    public Rect getFrameRect() {
        return frameRect;
    }

    public boolean getIsChanged() {
        return changed;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setChanged(boolean value) {
        changed = value;
    }

    public void setOnAreaClickListener(AreaClickListener listener) {
        // Does nothing when no board exists yet.
        if (board != null)
            board.setAreaStyle(listener);
    }

    public void setTextureById(int textureId) {
        // Repeating the current id does nothing, except for custom gradients, which are rebuilt
        // each time.
        if (textureId == this.textureId && !GradientManager.isCustomGradientId(textureId))
            return;

        this.textureId = textureId;
        // The colour is cleared so that only the texture shows.
        board.setBackgroundColor(0);
        Bitmap add = null;

        if (textureId == -1
                || !(TextureRepository.isBelowUserRange(textureId)
                || TextureRepository.isCustomId(textureId))) {

            if (GradientManager.isGradientId(textureId)) {
                // The gradient size is known only after refreshTexture has run once. Until then
                // the gradient is deferred to the next measure pass through needsRelayout and
                // requestLayout.
                if (textureWidth == 0 || textureHeight == 0) {
                    needsRelayout = true;
                    requestLayout();
                } else {
                    Bitmap bitmap = GradientManager.getInstance().getGradientBitmap(textureId, textureWidth, textureHeight, board.getBackgroundBitmap());
                    board.setBackgroundBitmap(bitmap);
                }
            } else {
                board.setBackgroundDrawable(null);
            }
            return;
        }

        // Repository textures are decoded at display size. Photo-backed textures go through
        // applyImage, capped at the shorter side. Otherwise the texture bitmap, or null when there
        // is no texture, becomes the background drawable.
        Point size = getDisplaySize();

        PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(textureId);
        if (photoPath != null) {
            int maxBitmapSize = Math.min(size.x, size.y);
            applyImage(BitmapLoader.decodeScaled(photoPath, TextureRepository.getInstance().getPackKey(textureId), maxBitmapSize), photoPath, this.textureId);
        } else {
            if (TextureRepository.getInstance().getTexture(textureId) != null)
                add = TextureRepository.getInstance().getBitmap(textureId, size.x, size.y);
            board.setBackgroundDrawable(add);
        }
    }

}
