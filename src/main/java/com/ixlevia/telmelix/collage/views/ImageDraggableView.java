package com.ixlevia.telmelix.collage.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.BlurAlgorithm;
import com.ixlevia.telmelix.collage.utils.CollageItemMoveListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapMemoryManager;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.CenteringGuide;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.RotationDetector;
import com.ixlevia.telmelix.utils.ShapeRepository;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.posters.utils.shift.ShiftDirection;
import com.ixlevia.posters.utils.shift.ShiftOffset;

import gh.BorderDrawable;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import svg.SvgDocument;
import svg.SvgLoader;

import com.ixlevia.posters.utils.shift.ShiftListener;
import shift.ShiftManager;

import kotlin.Unit;

import androidx.palette.graphics.Palette;

import timber.log.Timber;

/**
 * The view has no XML-inflation constructor, so the ViewConstructor lint check is silenced;
 * two-finger rotation arrives through onRotate, and nudges arrive through the shift callbacks,
 * whose work is done in shiftComponent.
 */
@SuppressLint("ViewConstructor")
public class ImageDraggableView extends AppCompatImageView implements RotationDetector.RotationListener, ShiftListener {

    /**
     * Pixel size of sourceBitmap, recorded by setSourceBitmap; it sets the padded layout size, the
     * shadow margin and the right edge reported to the move listener.
     */
    public int sourceWidth;
    public int sourceHeight;
    /**
     * Non-null only after setImagePath saw a non-zero EXIF rotation, and setSourceBitmap sets it
     * back to null; when present, templates are drawn through it rotated by exifRotation about
     * their centre.
     */
    public Matrix rotationMatrix;

    /**
     * When true, corner gestures, drag reporting, layout resizing in setImageBitmap, shadow
     * building and border edits are all skipped, and onDraw falls back to the ImageView's own
     * drawing.
     */
    protected boolean locked = false;

    /**
     * True while a template is being positioned over the photo: onDraw then shows the whole source
     * with a translucent template at offsetX/offsetY, and touches move the template instead of the
     * view; executeTemplate clears it.
     */
    public boolean maskActive;

    /**
     * Holds the negated EXIF degrees; for a photo tagged 90 it is -90, and getExifAngle turns it
     * back into 90.
     */
    public int exifRotation = 0;

    /**
     * Gets the view's visible rectangle on every move and, when the touch ends, reports a snap
     * through onDragSettled.
     */
    public final CenteringGuide viewportTracker = new CenteringGuide();

    /**
     * Position computed for the view during a one-finger drag, passed to setX/setY.
     */
    protected float posX;
    protected float posY;
    /**
     * Drag anchor: the view's x/y when the current drag started; setNewX/setNewY and the end of
     * each drag update it.
     */
    protected float imgX;
    protected float imgY;
    /**
     * Touch point at ACTION_DOWN, the origin for the drag delta; in mask mode it is in the
     * unrotated frame used by handleRotatedTouch.
     */
    protected float lastTouchX;
    protected float lastTouchY;

    /**
     * Pointer counts of the current and previous event; a drop from more than one pointer to one
     * re-anchors the drag.
     */
    protected int pointerCount;
    protected int previousPointerCount;
    /**
     * Scratch rectangle shared by hit testing and onDraw; both border drawables were built around
     * this same object, and at touch end it is handed to the snap guide.
     */
    protected RectF bounds;
    protected float scaleFactor = 1.0f;
    /**
     * Scale captured at ACTION_DOWN and used as the base for corner scaling; Float.MAX_VALUE until
     * the first touch.
     */
    protected float scaleAtTouch = Float.MAX_VALUE;

    /**
     * Set through setCollageMenuListener and told about the final position when a one-finger drag
     * ends.
     */
    @Nullable
    private CollageItemMoveListener collageItemListener;

    /**
     * Must be set before layout, centring, fitting or shifting, since those read its size or
     * visible rectangle.
     */
    protected DraggableLayout parentLayout;

    /**
     * Frame drawn around the unmasked photo, also drawn into the template outline by redrawMask;
     * selectionBorder is drawn only while selected and not moving.
     */
    protected BorderDrawable borderDrawable;
    protected BorderDrawable selectionBorder;
    /**
     * Saved state handed to the constructor; nothing reads it until loadData.
     */
    protected ImageDraggableViewData data;

    /**
     * Set on ACTION_DOWN and cleared by beginTransformGesture, so a corner gesture is never also
     * treated as a drag.
     */
    private boolean touchStarted;

    /** The step, in pixels, by which a copy is set off from its original. */
    public static final float DEFAULT_OFFSET = 20f;

    /**
     * Corner-handle bitmap shared by every instance and created on first need; cornerInset is half
     * its width plus cornerPadding, so a 40 px handle with 8 px padding gives a 28 px inset on
     * each side of the photo.
     */
    public static Bitmap cornerBitmap;
    public static int cornerPadding;
    public static int cornerInset;

    /**
     * Layout size the view will get for the current source: a 600 x 500 source with a 40 px handle
     * and 8 px padding gives 656 x 556; clampToBounds and setTemplateCentered use it before the
     * view is laid out.
     */
    private int paddedWidth;
    private int paddedHeight;

    /**
     * Saved template position in view coordinates; -1 means none yet, which makes setMaskTemplate
     * centre the template.
     */
    public float maskX = -1;
    public float maskY;
    /**
     * Set by loadData when a saved mask position was restored; the next shape build in
     * executeTemplate applies that position once and clears the flag.
     */
    private boolean hasSavedMask;
    /**
     * True while the plain source is shown; false once a template has been composited into
     * maskedBitmap.
     */
    public boolean showOriginal = true;
    /**
     * Size of the bitmap last passed to setImageBitmap, used by updateLayoutSize.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * User rotation in degrees, applied as the view's rotation and saved by toData.
     */
    private float angle = 0f;
    private Bitmap sourceBitmap;
    /**
     * Template at target size: a filled shape while positioning, the shape outline after
     * redrawMask, or the brightness-derived clone alpha mask.
     */
    private Bitmap templateBitmap;

    /**
     * Source cut through the current template; drawn in place of the source when showOriginal is
     * false.
     */
    private Bitmap maskedBitmap;

    /**
     * Result of the hit test at ACTION_DOWN, kept for the whole gesture and cleared on UP or
     * CANCEL.
     */
    private boolean touchInside;

    private PhotoPath imagePath;
    /**
     * When true the template is the clone-stamp mask at cloneMaskPath rather than an SVG shape: no
     * outline is redrawn and the preview uses the silhouette filter.
     */
    private boolean applyCloneCookie;
    private String cloneMaskPath;
    private CloneCookie cloneCookie;

    /**
     * Scratch rectangles for the global visible rectangles of this view and of the parent, reused
     * on every move.
     */
    private final Rect visibleRect = new Rect();
    private final Rect parentRect = new Rect();

    /**
     * Identity matrix reapplied on every draw so the drawable's bounds are measured untransformed.
     */
    private Matrix resetMatrix;
    /**
     * Reused by handleRotatedTouch to undo the view's rotation on a copy of each event.
     */
    private final Matrix inverseMatrix;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Float.MAX_VALUE means no rotation start recorded yet; onRotate fills it in on first use.
     */
    private float rotationStart = Float.MAX_VALUE;
    /**
     * View centre in parent coordinates, captured when a corner gesture starts or lamp mode is
     * first enabled; rotatePoint turns points about it.
     */
    private float rotationCenterX;
    private float rotationCenterY;

    private final RotationDetector rotationDetector;

    /**
     * Touch point of the corner gesture's ACTION_DOWN, the start of the rotation angle and of the
     * scale distance.
     */
    private float touchDownX;
    private float touchDownY;
    private final Rect drawableBounds;

    /**
     * Draws the photo at viewAlpha in normal mode and fully opaque while positioning.
     */
    private final Paint bitmapPaint;
    /**
     * Draws the template outline over the photo; setViewAlpha gives it the same alpha as the
     * photo.
     */
    private final Paint maskPaint;
    /**
     * Draws the translucent template preview and its four frame lines while positioning.
     */
    private final Paint outlinePaint;
    /**
     * Photo opacity from 0 to 255, pushed into the drawable, maskPaint, the border and the shadow
     * paint.
     */
    private int viewAlpha = 255;
    private int frameColor;
    /**
     * -1 means no template and -2 the clone-stamp mask; any other id names the raw resource
     * clg_mask_<id>.
     */
    private int templateId = -1;
    /**
     * Template offset when the current positioning drag began; offsetX/offsetY is the live offset
     * during the drag, and ACTION_UP copies it back here.
     */
    private float baseOffsetX = -1;
    private float offsetX = -1;
    /**
     * Scratch array for the four view corners as x,y pairs, mapped into parent coordinates.
     */
    private final float[] matrixPoints = new float[8];
    private float baseOffsetY;
    private float offsetY;

    /**
     * Lamp point in parent coordinates; (-1, -1) means not placed yet, which makes rotateTo leave
     * it alone and setLampMode place it.
     */
    private PointF lampCenter = new PointF(-1, -1);
    /**
     * Lamp point at the start of a drag, so the lamp moves by the same delta as the view.
     */
    private final PointF lampCenterAtTouch = new PointF(-1, -1);
    private boolean lampOn = false;
    /**
     * Only stored and returned here.
     */
    private boolean lampVisible = false;

    /**
     * Black, blurred copy of the current image with a margin of 20% of the longer side on each
     * edge; created lazily and dropped by resetLamp or releaseBitmaps.
     */
    private Bitmap shadowBitmap;
    /**
     * Blur amount passed to BlurAlgorithm.blur.
     */
    private int shadowSize = -50;
    private int shadowAlpha = 255;
    /**
     * Shadow direction as a fraction of the view size, each kept in -1..1 by updateLampPosition;
     * when both are exactly 0, updateShadow builds nothing.
     */
    private float shadowXRatio;
    private float shadowYRatio;

    /**
     * Black paint whose alpha is viewAlpha * shadowAlpha / 255, so an alpha of 128 with a shadow
     * alpha of 200 gives 100.
     */
    private final Paint shadowPaint;
    /**
     * Snapshot written by saveState and read back by restoreSavedState.
     */
    private int savedShadowSize = -50;
    private int savedShadowAlpha = 255;
    private float savedShadowXRatio;
    private float savedShadowYRatio;
    private boolean savedLampOn;
    private final PointF savedLampCenter = new PointF(-1, -1);
    /**
     * Border id and type read from saved data by loadData and reapplied once the source is
     * present.
     */
    private int savedBorderId;
    private int savedBorderType;

    /**
     * Set on ACTION_POINTER_DOWN when more than one pointer is down; onScaleBegin only lets a
     * pinch start while it is true.
     */
    private boolean isMultiTouch;
    /**
     * Corner-handle modes set from outside before ACTION_DOWN; endGesture and touch end clear
     * them.
     */
    private boolean cornerRotateMode;
    private boolean cornerScaleMode;
    /**
     * True while a plain drag moves the view; hides the selection border until endGesture.
     */
    private boolean isMoving;

    /**
     * Colour matrix that zeroes red, green and blue and sets alpha to half their sum, clamped to
     * 255: a black pixel becomes transparent and a mid-grey (128,128,128) gives alpha 192. It
     * tints the clone-mask preview in onDraw.
     */
    private static final ColorMatrixColorFilter silhouetteFilter = new ColorMatrixColorFilter(new float[]{
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    .5f, .5f, .5f, 0, 0}
    );

    /**
     * Colour matrix that makes every pixel white with alpha equal to red + green + blue, clamped
     * to 255: black becomes transparent and (100,0,0) gives alpha 100. It turns the clone alpha
     * mask into a template.
     */
    private static final ColorMatrixColorFilter highlightFilter = new ColorMatrixColorFilter(new float[]{
                    0, 0, 0, 0, 255,
                    0, 0, 0, 0, 255,
                    0, 0, 0, 0, 255,
                    1, 1, 1, 0, 0}
    );

    /**
     * Passed to the border drawing in redrawMask so border pixels land only where the outline has
     * already drawn.
     */
    private static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    public boolean isMaskActive() {return maskActive;}
    /**
     * The view's own selection flag; setSelected and isSelected use it instead of View's selected
     * state.
     */
    private boolean selected;

    /**
     * When false, onTouchEvent returns false at once and the view takes no part in the gesture.
     */
    private boolean touchEnabled = true;

    /**
     * Reused path and regions for hit testing, so each ACTION_DOWN allocates nothing.
     */
    private Path clipPath = new Path();
    private Region clipRegion = new Region();
    private Region boundsRegion = new Region();

    /**
     * Builds the padded content rectangle, maps it through the view's transform matrix into a
     * possibly rotated quadrilateral and tests the touch point against that exact shape through a
     * Region, so a rotated photo is hit only inside its drawn area and not anywhere in its
     * bounding box.
     */
    private boolean isTouchInside(MotionEvent event) {
        bounds.set(
                getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom()
        );

        clipPath.reset();
        clipPath.addRect(bounds, Path.Direction.CW);

        Matrix matrix = getMatrix();
        clipPath.transform(matrix);

        // Region.setPath needs a clip region covering the path, so the path's own bounds are used
        // as the clip.
        clipPath.computeBounds(bounds, true);

        boundsRegion.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        clipRegion.setPath(clipPath, boundsRegion);

        // Coordinates are truncated to whole pixels, since Region works on integers.
        return clipRegion.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Random identity per view instance, not saved by toData.
     */
    private final UUID uniqueId = UUID.randomUUID();

    /**
     * Distance from the corner touch-down to the view centre, the zero point for corner scaling.
     */
    private float startDistance;
    // Position saved before a shift, restored by restoreSavedPosition()
    private float shiftStartX, shiftStartY;

    /**
     * Filled in asynchronously by the palette callback; null until setSourceBitmap runs with
     * resetInfo.
     */
    private List<Integer> commonColors;

    public ImageDraggableView(@NonNull Context context) {
        super(context, null);

        // Float.MIN_VALUE marks that no shift start has been recorded, which restoreSavedPosition
        // checks.
        shiftStartX = shiftStartY = Float.MIN_VALUE;

        // Padding is read again for every instance, while the shared handle bitmap and inset are
        // built only when missing.
        cornerPadding = context.getResources().getDimensionPixelSize(R.dimen.collage_corner_padding);
        if (cornerBitmap == null) {
            cornerBitmap = BitmapUtils2.createCornerBitmap(getResources());
            cornerInset = cornerBitmap.getWidth() / 2 + cornerPadding;
        }

        resetMatrix = new Matrix();
        inverseMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotationDetector = new RotationDetector(this);
        bounds = new RectF();
        drawableBounds = new Rect();

        // Both borders are 4 px wide and hold the shared bounds rectangle that onDraw refills
        // before each draw.
        borderDrawable = new BorderDrawable(bounds, 4, Color.WHITE);
        selectionBorder = new BorderDrawable(bounds, 4, getResources().getColor(R.color.collage_selection));
        frameColor = Color.WHITE;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // 10 px lines frame the template while positioning.
        outlinePaint.setStrokeWidth(10.0f);
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(shadowAlpha);
    }

    /**
     * Keeps the saved state for loadData, which has to be called once the view has a source and a
     * parent.
     */
    public ImageDraggableView(@NonNull Context context, ImageDraggableViewData data) {
        this(context);
        this.data = data;
    }

    /**
     * Sorts swatches by descending pixel count: populations 10 and 30 give 30 - 10 = 20, so the 30
     * swatch comes first.
     */
    private static int compareByPopulation(Palette.Swatch s1, Palette.Swatch s2) {
        return s2.getPopulation() - s1.getPopulation();
    }

    /**
     * Palette callback: appends each swatch's RGB to commonColors, most frequent first; a null
     * palette leaves the list that extractPalette emptied.
     */
    private void collectCommonColors(@Nullable Palette palette) {
        if (palette == null) {
            return;
        }

        List<Palette.Swatch> list = new ArrayList<>(palette.getSwatches());
        Collections.sort(list, ImageDraggableView::compareByPopulation);

        for (Palette.Swatch s : list) {
            commonColors.add(s.getRgb());
        }
    }

    /**
     * Snap callback from the centring guide: a non-zero snap on an axis centres the view on that
     * axis in the parent rather than moving it by the reported amount; Unit is returned for the
     * Kotlin function type.
     */
    private Unit onDragSettled(Float dx, Float dy) {
        if (dx != 0) centerHorizontally();
        if (dy != 0) centerVertically();
        return Unit.INSTANCE;
    }

    /**
     * Copies shadow and lamp settings from the saved data, then rederives the shadow paint alpha,
     * the lamp ratios and the shadow bitmap; applyDataDelayed runs it 100 ms after loadData, since
     * the lamp ratios are computed from the view's pivot, width and height.
     */
    private void loadShadowFields() {
        shadowSize = data.shadowSize;
        this.shadowAlpha = ImageDraggableViewData.getShadowAlpha2(data);
        shadowXRatio = ImageDraggableViewData.getShadowXRatio2(data);
        shadowYRatio = ImageDraggableViewData.getShadowYRatio2(data);
        lampOn = ImageDraggableViewData.isLampOn(data);

        rotationCenterX = data.rotationCenterX;
        rotationCenterY = data.rotationCenterY;
        lampCenter.set(data.lampX, data.lampY);
        shadowPaint.setAlpha(viewAlpha * shadowAlpha / 255);
        updateLampPosition();
        updateShadow();
        invalidate();
    }

    /**
     * Starts a corner-handle gesture: maps the view's corners into parent coordinates, records the
     * touch-down point, the view centre, the starting rotation and the touch's distance from the
     * centre, then clears touchStarted so the drag path stays idle.
     */
    private void beginTransformGesture(MotionEvent ev) {
        Matrix matrix = getMatrix();

        float[] pts = matrixPoints;

        pts[0] = 0;
        pts[1] = 0;
        pts[2] = getWidth();
        pts[3] = 0;
        pts[4] = getWidth();
        pts[5] = getHeight();
        pts[6] = 0;
        pts[7] = getHeight();
        matrix.mapPoints(pts);

        touchDownX = ev.getX();
        touchDownY = ev.getY();

        touchStarted = false;

        // The midpoint of two opposite corners is the centre at any rotation: a 200 x 100 view at
        // (100, 50) has corners (100, 50) and (300, 150), so the centre is (200, 100).
        rotationCenterX = Math.abs((pts[0] + pts[4]) / 2);
        rotationCenterY = Math.abs((pts[1] + pts[5]) / 2);

        rotationStart = getRotation();

        // With a touch at (260, 180) and a centre at (200, 100) the distance is sqrt(60² + 80²) =
        // 100.
        startDistance = (float) Math.sqrt(Math.pow(touchDownX - rotationCenterX, 2) + Math.pow(touchDownY - rotationCenterY, 2));

        if (!locked) GridPainter.showGrid();

        super.onTouchEvent(ev);
    }

    /**
     * Applies one corner-handle move: in rotate mode the angle between the down vector and the
     * current vector around the centre is subtracted from the starting rotation; otherwise the
     * scale changes by 1.0 for every 300 px the finger moves away from the centre.
     */
    private void transformByGesture(MotionEvent ev) {
        if (cornerRotateMode) {
            float newAngle = rotationDetector.computeAngle(
                    rotationCenterX, rotationCenterY, touchDownX, touchDownY,
                    rotationCenterX, rotationCenterY, ev.getX(), ev.getY()
            );
            setRotateAngle(rotationStart - newAngle);
        } else {
            float curDistance = (float) Math.hypot(ev.getX() - rotationCenterX, ev.getY() - rotationCenterY);
            // Starting 100 px from the centre and now 250 px away gives a change of 150 / 300 =
            // 0.5, so a starting scale of 1.0 becomes 1.5; the result is clamped to 0.1..5.
            float dScale = (curDistance - startDistance) / 300f;
            float newScale = Math.max(0.1f, Math.min(scaleAtTouch + dScale, 5.0f));
            setScaleFactor(newScale);
        }

        super.onTouchEvent(ev);
    }

    /**
     * Shared by ACTION_UP and ACTION_CANCEL: hides the grid, leaves both corner modes and ends the
     * moving state so the selection border shows again.
     */
    private void endGesture() {
        GridPainter.hideGrid();
        getRotation();
        cornerRotateMode = false;
        cornerScaleMode = false;
        isMoving = false;
        invalidate();
    }
    private void applyDataDelayed() {
        // Runs loadShadowFields 100 ms later on the view's message queue.
        postDelayed(this::loadShadowFields, 100L);
    }

    /**
     * Rotates a point about the stored centre and returns a new PointF: with the centre at (200,
     * 100), the point (200, 0) turned by 90 degrees lands on (300, 100), since positive angles
     * turn clockwise on screen.
     */
    private PointF rotatePoint(PointF point, float angle) {
        PointF knot = new PointF();
        float[] pts = {point.x, point.y};

        Matrix matrix = new Matrix();
        matrix.preRotate(angle, rotationCenterX, rotationCenterY);
        matrix.mapPoints(pts);

        knot.x = pts[0];
        knot.y = pts[1];

        return knot;
    }



    /**
     * Builds the template and, when trackMask is set, records maskId as the current templateId
     * afterwards.
     */
    private void applyTemplate(int maskId, boolean forceRebuild, boolean trackMask, boolean spreadWhole) {
        executeTemplate(maskId, forceRebuild, spreadWhole);
        if (trackMask) templateId = maskId;
    }

    /**
     * Turns templateBitmap into the shape outline: it is cleared and the SVG brush, set to the
     * frame colour and border width, is drawn into the inner 86%, so a 500 x 400 bitmap gets the
     * rectangle (35, 28, 465, 372). Clone masks and a missing template are left alone.
     */
    private void redrawMask() {
        if (applyCloneCookie || (templateBitmap == null)) return;

        Canvas canvas = new Canvas(templateBitmap);
        templateBitmap.eraseColor(Color.TRANSPARENT);

        maskTemplate.getBrush().setOutlineConfig(frameColor, (int) borderDrawable.getStrokeWidth(), false, true);
        Picture pic = maskTemplate.getBrush().createPicture();
        Rect rect = new Rect(
                (int) (templateBitmap.getWidth() * 0.07f),
                (int) (templateBitmap.getHeight() * 0.07f),
                (int) (templateBitmap.getWidth() * 0.93f),
                (int) (templateBitmap.getHeight() * 0.93f)
        );
        canvas.drawPicture(pic, rect);

        // A border mode other than 0 also paints the border through SRC_IN, so only the outline
        // pixels take the border.
        if (borderDrawable.getMode() != 0) borderDrawable.drawBorder(canvas, srcInXfermode);
    }

    /**
     * Starts a fresh empty list first, so getCommonColors never returns colours from a previous
     * photo; the palette of up to 16 colours arrives later through collectCommonColors, and a
     * failure to start it leaves the list empty.
     */
    private void extractPalette(Bitmap bmp) {
        commonColors = new ArrayList<>(10);
        if ((bmp == null) || bmp.isRecycled()) return;

        try {
            Palette.Builder builder = new Palette.Builder(bmp);
            builder.maximumColorCount(16);
            builder.generate(this::collectCommonColors);
        } catch (Exception ignored) {}
    }

    /**
     * Last SVG shape loaded; redrawMask reads its brush, so a shape must be loaded before an
     * outline is drawn.
     */
    private SvgDocument maskTemplate;

    // maskId -1 removes the template, -2 applies the clone-stamp mask
    private void executeTemplate(int maskId, boolean forceRebuild, boolean centerOnScreen) {
        // Rebuilds the display for maskId in three ways: reuse the existing bitmaps when nothing
        // changed, show the plain source for -1, or composite sourceBitmap through an SVG shape or
        // the clone mask into maskedBitmap. Applying a template always ends positioning mode.
        maskActive = false;
        // The clone mask is always rebuilt, because it comes from a file rather than a cached
        // shape.
        forceRebuild |= maskId == -2;

        // Fast path: same template, a mask position equal to the live offset and an existing
        // drawable mean the stored bitmaps are still current.
        if (!forceRebuild && (templateId == maskId) && (maskX == offsetX) && (maskY == offsetY) && (getDrawable() != null)) {
            Bitmap displayBmp = (templateId == -1 ? sourceBitmap : maskedBitmap);

            if (displayBmp == null) {
                Throwable err = new NullPointerException("ExecuteTemplate: bitmap is null");
                Timber.e(err, "maskId %s, templateId %s", templateId, maskId);
                return;
            }

            setImageBitmap(displayBmp);

            redrawMask();

            // Puts the outline overlay at the inset, turned by the EXIF rotation about the
            // template's centre.
            if (maskId != -1 && rotationMatrix != null) {
                rotationMatrix.setTranslate(cornerInset, cornerInset);
                rotationMatrix.preRotate(exifRotation, templateBitmap.getWidth() / 2f, templateBitmap.getHeight() / 2f);
            }
            invalidate();
            return;
        }

        if (maskId == -1) {
            // A forced refresh while the source is already shown only needs a redraw.
            if (forceRebuild && showOriginal) {
                invalidate();
                return;
            }

            showOriginal = true;

            setImageBitmap(sourceBitmap);

            // Takes the border out of template mode; the shape path below switches it back in with
            // the template size.
            borderDrawable.setFlipped(false, 0, 0);

            updateShadow();
            return;
        }

        showOriginal = false;

        int srcW = sourceBitmap.getWidth();
        int srcH = sourceBitmap.getHeight();
        int targetW = 0;
        int targetH = 0;

        // Without a restored position, the current live offset becomes the mask position.
        if (maskId != -2) {
            if (!hasSavedMask) {
                maskX = offsetX;
                maskY = offsetY;
            }

            int resId = getMaskResourceId(maskId);
            maskTemplate = SvgLoader.load(getContext().getResources(), resId);

            int maskW = maskTemplate.getPicture().getWidth();
            int maskH = maskTemplate.getPicture().getHeight();

            // A mask of another size is scaled to the largest size that fits the source with its
            // own aspect ratio kept: an 800 x 600 source and a 400 x 400 mask give min(2, 1.5) =
            // 1.5, so 600 x 600.
            if (maskW != srcW || maskH != srcH) {
                float fit = Math.min((float) srcW / maskW, (float) srcH / maskH);
                targetW = (int) (maskW * fit);
                targetH = (int) (maskH * fit);
            } else {
                targetW = srcW;
                targetH = srcH;
            }
        } else {
            // The clone mask covers the photo as displayed, so a 90 or 270 degree EXIF rotation
            // swaps the sides: an 800 x 600 source gives a 600 x 800 target.
            int rot = ExifUtils.getRotationDegrees(imagePath);
            if (rot == 90 || rot == 270) {
                targetW = srcH;
                targetH = srcW;
            } else {
                targetW = srcW;
                targetH = srcH;
            }
        }

        // Reuses the template bitmap when its size already matches; otherwise the old one goes
        // back to HackBitmapFactory and a new one is allocated.
        if ((templateBitmap == null) || templateBitmap.getWidth() != targetW || (templateBitmap.getHeight() != targetH)) {
            HackBitmapFactory.free(templateBitmap);
            templateBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        } else {
            templateBitmap.eraseColor(Color.TRANSPARENT);
        }

        Paint compositePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Canvas templateCanvas = new Canvas(templateBitmap);

        if (maskId != -2) {
            // DST_IN keeps the composite's pixels only where the template is opaque, scaling their
            // alpha by the template's.
            compositePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            // A restored position is applied once: the offset takes the saved spot, is clamped
            // into the view, and becomes both the base and the mask position.
            if (hasSavedMask) {
                hasSavedMask = false;
                offsetX = maskX;
                offsetY = maskY;
                clampToBounds();
                baseOffsetX = offsetX;
                maskX = baseOffsetX;
                baseOffsetY = offsetY;
                maskY = baseOffsetY;
            }

            // The filled shape is drawn over the whole template bitmap before it serves as the
            // cutting mask.
            Rect svgRect = new Rect(0, 0, targetW, targetH);
            templateCanvas.drawPicture(maskTemplate.getPicture(), svgRect);

            // The composite bitmap follows the same reuse-or-replace rule as the template.
            if ((maskedBitmap == null) || maskedBitmap.isRecycled() || (maskedBitmap.getWidth() != targetW) || (maskedBitmap.getHeight() != targetH)) {
                HackBitmapFactory.free(maskedBitmap);
                maskedBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            } else {
                maskedBitmap.eraseColor(Color.TRANSPARENT);
            }

            Canvas outputCanvas = new Canvas(maskedBitmap);

            int offX = (targetW - templateBitmap.getWidth()) / 2;
            int offY = (targetH - templateBitmap.getHeight()) / 2;

            // The mask position is in view coordinates, where the photo starts at cornerInset, so
            // the inset is taken off: maskX 128 with a 28 px inset crops from source x 100.
            float posX = maskX - cornerInset;
            float posY = maskY - cornerInset;
            // Centring takes the crop from the middle of the source: an 800 x 600 source with a
            // 600 x 600 template crops from (100, 0).
            if (centerOnScreen) {
                posX = (sourceBitmap.getWidth() - templateBitmap.getWidth()) / 2f;
                posY = (sourceBitmap.getHeight() - templateBitmap.getHeight()) / 2f;
            }

            // The crop has the template's size but is drawn into its inner 86%, so for a 600 px
            // template the dst rectangle spans 42..558 and the shape's 7% margin stays clear.
            Rect src = new Rect((int) posX, (int) posY, (int) posX + templateBitmap.getWidth(), (int) posY + templateBitmap.getHeight());
            Rect dst = new Rect(
                    offX + (int) (templateBitmap.getWidth() * 0.07f),
                    offY + (int) (templateBitmap.getHeight() * 0.07f),
                    offX + (int) (templateBitmap.getWidth() * 0.93f),
                    offY + (int) (templateBitmap.getHeight() * 0.93f)
            );
            outputCanvas.drawBitmap(sourceBitmap, src, dst, null);
            // For EXIF-rotated photos the template is rotated about its centre, scaled by 0.865
            // and moved in by 7% before it cuts the composite; afterwards the matrix goes back to
            // the overlay position that onDraw uses.
            if (rotationMatrix != null) {
                rotationMatrix.setTranslate(0, 0);
                rotationMatrix.preRotate(exifRotation, templateBitmap.getWidth() / 2f, templateBitmap.getHeight() / 2f);
                rotationMatrix.postScale(0.865f, 0.865f);
                rotationMatrix.postTranslate((int) (templateBitmap.getHeight() * 0.07f), (int) (templateBitmap.getWidth() * 0.07f));
                outputCanvas.drawBitmap(templateBitmap, rotationMatrix, compositePaint);
                rotationMatrix.setTranslate(cornerInset, cornerInset);
                rotationMatrix.preRotate(exifRotation, templateBitmap.getWidth() / 2f, templateBitmap.getHeight() / 2f);
            } else {
                // Without rotation the template cuts the inner 86% of the composite, the same area
                // the cropped source was drawn into.
                Rect mDst = new Rect(
                        (int) (maskedBitmap.getWidth() * 0.07f),
                        (int) (maskedBitmap.getHeight() * 0.07f),
                        (int) (maskedBitmap.getWidth() * 0.93f),
                        (int) (maskedBitmap.getHeight() * 0.93f)
                );
                outputCanvas.drawBitmap(templateBitmap, new Rect(0, 0, templateBitmap.getWidth(), templateBitmap.getHeight()), mDst, compositePaint);
            }

            // Puts the border into template mode with the template's size.
            borderDrawable.setFlipped(true, templateBitmap.getWidth(), templateBitmap.getHeight());

            // Must come after compositing: redrawMask erases the filled shape and leaves only the
            // outline that is drawn over the result.
            redrawMask();
        } else {
            // A mask file that fails to load ends the call before the displayed image is replaced.
            Bitmap alphaMask = BitmapLoader.loadFittedBitmap(PhotoPath.create(cloneMaskPath, null), -1, targetW, targetH, false);
            if (alphaMask == null) return;

            // The mask is turned into white with brightness as alpha; the filter is cleared again
            // so the later draws use plain colour.
            compositePaint.setColorFilter(highlightFilter);
            templateCanvas.drawBitmap(alphaMask, 0f, 0f, compositePaint);
            compositePaint.setColorFilter(null);

            // SRC_OUT keeps the source only where the template is transparent: a black mask pixel
            // shows the photo and a white one removes it.
            compositePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            if ((maskedBitmap == null) || maskedBitmap.isRecycled() || (maskedBitmap.getWidth() != targetW) || (maskedBitmap.getHeight() != targetH)) {
                HackBitmapFactory.free(maskedBitmap);
                maskedBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            } else {
                maskedBitmap.eraseColor(Color.TRANSPARENT);
            }

            Canvas outputCanvas = new Canvas(maskedBitmap);
            // The template is laid down first as the destination the source is cut against.
            outputCanvas.drawBitmap(templateBitmap, 0f, 0f, null);

            int rot = ExifUtils.getRotationDegrees(imagePath);

            // The source is drawn rotated about the target's centre; for 90 or 270 degrees it is
            // also moved by half the side difference, with the subtraction done before the shift,
            // so a 600 x 800 target gets (-100, 100).
            if (rotationMatrix != null) {
                outputCanvas.save();
                outputCanvas.rotate(rot, targetW >> 1, targetH >> 1);

                if (rot == 90 || rot == 270) {
                    outputCanvas.translate(targetW - targetH >> 1, targetH - targetW >> 1);
                }
                outputCanvas.drawBitmap(sourceBitmap, 0f, 0f, compositePaint);
                outputCanvas.restore();

                // Leaves the matrix at the overlay position for onDraw, after the composite has
                // been drawn.
                rotationMatrix.reset();
                rotationMatrix.setTranslate(cornerInset, cornerInset);
                rotationMatrix.preRotate(exifRotation, templateBitmap.getWidth() / 2f, templateBitmap.getHeight() / 2f);
            } else {
                outputCanvas.drawBitmap(sourceBitmap, 0f, 0f, compositePaint);
            }

            // The cookie's area is treated as fractions of the target, clamped to the bitmap: left
            // 0.5 and width 0.6 on an 800 px target give x 400 and width 480, cut back to 400 so
            // the region ends at the edge.
            RectF areaRect = cloneCookie.getAreaRect();

            int regionX = (int) Math.max(0, areaRect.left * targetW);
            int regionY = (int) Math.max(0, areaRect.top * targetH);
            int regionW = (int) (areaRect.width() * targetW);
            int regionH = (int) (areaRect.height() * targetH);

            if (regionX + regionW > targetW) regionW = targetW - regionX;
            if (regionY + regionH > targetH) regionH = targetH - regionY;

            try {
                // Cuts the region out and turns it back by -rot about the source centre; if a new
                // bitmap comes back the old composite is freed, and on any failure the uncropped
                // composite stays.
                Matrix rotCompensate = new Matrix();
                rotCompensate.postRotate(-rot, srcW / 2f, srcH / 2f);

                Bitmap cropped = HackBitmapFactory.alloc(maskedBitmap, regionX, regionY, regionW, regionH, rotCompensate, true);
                if (cropped != maskedBitmap) {
                    HackBitmapFactory.free(maskedBitmap);
                    maskedBitmap = cropped;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The shadow is rebuilt from the final image before that image is shown.
        updateShadow();
        setImageBitmap(maskedBitmap);
    }

    /**
     * Scales both borders with the view so they match its current scale factor.
     */
    private void setBordersScaleFactor(float factor) {
        borderDrawable.setScaleX(factor);
        borderDrawable.setScaleY(factor);
        selectionBorder.setScaleX(factor);
        selectionBorder.setScaleY(factor);
    }

    /**
     * getIdentifier returns 0 when no raw resource clg_mask_<id> exists.
     */
    private int getMaskResourceId(int maskId) {
        String resPath = String.format(Locale.ENGLISH, "com.ixlevia.telmelix:raw/clg_mask_%1$s", maskId);
        return getResources().getIdentifier(resPath, null, null);
    }

    /**
     * Records the size of the new bitmap, resizes the layout around it unless locked, and turns
     * off bitmap filtering on the new drawable.
     */
    @Override
    public void setImageBitmap(@NonNull Bitmap bm) {
        super.setImageBitmap(bm);

        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();

        if (!locked) {
            updateLayoutSize();
        }

        getDrawable().setFilterBitmap(false);
    }

    /**
     * Enters positioning mode for maskId: the source is shown, a filled shape or the clone mask is
     * drawn into a fresh templateBitmap, and on first use it is centred in the view; the crop
     * itself waits for executeTemplate. -1 leaves positioning without changing the displayed
     * bitmap.
     */
    public void setMaskTemplate(int maskId) {
        if (maskId == -1) {
            maskActive = false;
            showOriginal = true;
            templateId = -1;
            invalidate();
            return;
        }

        if (!maskActive) setImageBitmap(sourceBitmap);
        maskActive = true;

        int srcW = sourceBitmap.getWidth();
        int srcH = sourceBitmap.getHeight();
        int targetW = 0;
        int targetH = 0;

        if (maskId != -2) {
            // Switching from the clone mask to a shape drops the clone flag and forces the shape
            // to be centred.
            if (applyCloneCookie) {
                applyCloneCookie = false;
                maskX = -1;
            }
            String resPath = String.format(Locale.ENGLISH, "com.ixlevia.telmelix:raw/clg_mask_%1$s", maskId);
            int resId = getResources().getIdentifier(resPath, null, null);
            maskTemplate = SvgLoader.load(getContext().getResources(), resId);
            int maskW = maskTemplate.getPicture().getWidth();
            int maskH = maskTemplate.getPicture().getHeight();

            if (maskW != srcW || maskH != srcH) {
                float fit = Math.min((float) srcW / maskW, (float) srcH / maskH);
                targetW = (int) (maskW * fit);
                targetH = (int) (maskH * fit);
            } else {
                targetW = srcW;
                targetH = srcH;
            }

            // The filled shape drawn here is what onDraw shows at the live offset with the outline
            // paint.
            templateBitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(templateBitmap);
            canvas.drawPicture(maskTemplate.getPicture(), new Rect(0, 0, templateBitmap.getWidth(), templateBitmap.getHeight()));
        } else {
            int rot = ExifUtils.getRotationDegrees(imagePath);
            if (rot == 90 || rot == 270) {
                targetW = srcH;
                targetH = srcW;
            } else {
                targetW = srcW;
                targetH = srcH;
            }

            templateBitmap = BitmapLoader.loadFittedBitmap(PhotoPath.create(cloneMaskPath, null), -1, targetW, targetH, false);
            // An unreadable clone mask leaves positioning and keeps the original; a loaded one is
            // always centred, since it covers the whole photo.
            if (templateBitmap == null) {
                maskActive = false;
                showOriginal = true;
                invalidate();
                return;
            } else {
                maskX = -1;
            }
        }

        // Center the mask inside the view on first use
        if (maskX == -1) {
            // Layout params give the intended size before layout; when they are WRAP_CONTENT the
            // current size is used. A 656 x 556 view with a 600 x 450 template gives offsets (656
            // - 600) >> 1 = 28 and (556 - 450) >> 1 = 53.
            int pw = getLayoutParams().width;
            int ph = getLayoutParams().height;
            if (pw == ViewGroup.LayoutParams.WRAP_CONTENT) {
                pw = getWidth();
                ph = getHeight();
            }
            baseOffsetX = pw - targetW >> 1;
            maskX = baseOffsetX;
            offsetX = baseOffsetX;
            baseOffsetY = ph - targetH >> 1;
            maskY = baseOffsetY;
            offsetY = baseOffsetY;
        }

        invalidate();
    }

    /**
     * With the lamp on, the lamp point is turned back by the view rotation plus the EXIF angle
     * about the rotation centre, and its distance from the pivot, divided by the view size,
     * becomes the shadow direction: pivot x 300, lamp x 150 and width 600 give 0.25. With the lamp
     * off, resetLamp clears the shadow.
     */
    public void updateLampPosition() {
        if (lampOn) {
            int totalRotate = getExifAngle();
            PointF localCoord = rotatePoint(lampCenter, -(getRotation() + totalRotate));

            shadowXRatio = (getPivotX() - localCoord.x) / (float) getWidth();
            if (shadowXRatio > 1) shadowXRatio = 1f;
            else if (shadowXRatio < -1) shadowXRatio = -1f;
            float yDelta = getPivotY() - localCoord.y;

            // A 180 degree EXIF rotation reverses the vertical direction.
            shadowYRatio = yDelta / getHeight() * (totalRotate == 180 ? -1 : 1);

            if (shadowYRatio > 1) shadowYRatio = 1f;
            else if (shadowYRatio < -1) shadowYRatio = -1f;
        } else {
            resetLamp();
        }
    }

    /**
     * Forces a rebuild of the current template, for example after the border stroke changed.
     */
    public void refreshTemplate() {
        applyTemplate(templateId, true, true, false);
    }

    /**
     * Maps a border size in 70..255 to progress 0..100 and back; the truncation makes this lossy,
     * so progress 50 gives size 162 while size 162 gives progress 49.
     */
    public static int toProgress(int size) {return (int) ((size - 70) * 100.0f / 185);}
    public static int toBorderSize(int progress) {return (int) (70 + progress * 185 / 100.0f);}

    /**
     * Stores the frame colour as savedBorderId, clears the saved border type and reapplies the
     * frame colour with setBorder(-1, -1, 1), which is also loadData's path for type 0.
     */
    public void resetBorder() {
        int size = savedBorderId = frameColor;
        savedBorderType = 0;

        setFrameColor(size);
        setBorder(-1, -1, 1);
    }

    /**
     * Makes the clamped live offset the new base and mask position; without a template nothing
     * changes.
     */
    public void restoreBasePosition() {
        if (templateBitmap != null) {
            clampToBounds();
            baseOffsetX = offsetX;
            maskX = baseOffsetX;
            baseOffsetY = offsetY;
            maskY = baseOffsetY;
        }
    }

    /**
     * Restores the snapshot from saveState; updateLampPosition then rederives the ratios from the
     * restored lamp point or, with the lamp off, resetLamp zeroes them along with the size.
     */
    public void restoreSavedState() {
        shadowSize = savedShadowSize;
        shadowAlpha = savedShadowAlpha;
        shadowXRatio = savedShadowXRatio;
        shadowYRatio = savedShadowYRatio;

        lampOn = savedLampOn;

        lampCenter.x = savedLampCenter.x;
        lampCenter.y = savedLampCenter.y;

        updateLampPosition();
        if (lampOn) {
            updateShadow();
        }
        invalidate();
    }

    /**
     * Moves the live offset back to the saved mask position, when one exists, and forces a rebuild
     * there.
     */
    public void resetPosition() {
        if (maskX != -1) {
            baseOffsetX = maskX;
            offsetX = baseOffsetX;
            baseOffsetY = maskY;
            offsetY = baseOffsetY;
        }

        applyTemplate(templateId, true, true, false);
    }

    /**
     * Takes the snapshot that restoreSavedState brings back.
     */
    public void saveState() {
        savedShadowSize = shadowSize;
        savedShadowAlpha = shadowAlpha;
        savedShadowXRatio = shadowXRatio;
        savedShadowYRatio = shadowYRatio;

        savedLampOn = lampOn;

        savedLampCenter.x = lampCenter.x;
        savedLampCenter.y = lampCenter.y;
    }

    /**
     * Installs a new source: records its size, recreates the shared handle bitmap if it was
     * recycled, computes the padded size and clears rotationMatrix; resetInfo also starts palette
     * extraction. Any failure, such as a null bitmap, is only logged.
     */
    public void setSourceBitmap(Bitmap bitmap, boolean resetInfo) {
        try {
            sourceBitmap = bitmap;
            sourceWidth = bitmap.getWidth();
            sourceHeight = bitmap.getHeight();

            cornerPadding = getContext().getResources().getDimensionPixelSize(R.dimen.collage_corner_padding);
            if (cornerBitmap == null || cornerBitmap.isRecycled()) {
                cornerBitmap = BitmapUtils2.createCornerBitmap(getResources());
                cornerInset = cornerBitmap.getWidth() / 2 + cornerPadding;
            }

            paddedWidth = sourceWidth + cornerBitmap.getWidth() + 2 * cornerPadding;
            paddedHeight = sourceHeight + cornerBitmap.getHeight() + 2 * cornerPadding;

            rotationMatrix = null;

            if (resetInfo) extractPalette(bitmap);

        } catch (Exception err) {
            Timber.e(err, "bmpCorner_is_null %s", cornerBitmap == null);
        }
    }

    @Override
    public void onShift(ShiftDirection direction, float factor) {
        // Both shift callbacks hand off to the interface's default implementations.
        ShiftListener.DefaultImpls.onShift(this, direction, factor);
    }

    @Override
    public void onShiftEnd() {
        ShiftListener.DefaultImpls.onShiftEnd(this);
    }

    /**
     * Moves the view one shift step: the base offset from ShiftManager is turned for the direction
     * and multiplied by factor. saveInitialPosition records where the shift began, for
     * restoreSavedPosition.
     */
    @Override
    public void shiftComponent(ShiftDirection direction, float factor, boolean saveInitialPosition) {
        if (saveInitialPosition) {
            shiftStartX = getX();
            shiftStartY = getY();
        }

        float startX = getX();
        float startY = getY();

        ShiftOffset baseOffset = ShiftManager.createOffset();
        ShiftOffset shift = direction.shiftOffset(baseOffset.getX(), baseOffset.getY());

        float deltaX = factor * shift.getX();
        float deltaY = factor * shift.getY();

        RectF newRect = new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight());
        newRect.offset(deltaX, deltaY);
        RectF parentRect = new RectF(0, 0, parentLayout.getWidth(), parentLayout.getHeight());

        // A step that would leave the view entirely outside the parent does nothing.
        if (!parentRect.intersect(newRect)) {
            return;
        }

        RectF intersectRect = new RectF(
                Math.max(newRect.left, parentRect.left),
                Math.max(newRect.top, parentRect.top),
                Math.min(newRect.right, parentRect.right),
                Math.min(newRect.bottom, parentRect.bottom)
        );

        // Only move while more than a quarter of the view stays inside the parent
        float newArea = newRect.width() * newRect.height();
        // For a 200 x 100 view (area 20000) that would end with 150 x 100 inside, 15000 is more
        // than 5000, so it moves.
        float intersectArea = intersectRect.width() * intersectRect.height();
        if (intersectArea > newArea / 4) {
            setNewX(startX + deltaX);
            setNewY(startY + deltaY);
        }
    }

    /**
     * Ignored on a locked view; when a template is shown the outline is redrawn with the new
     * border.
     */
    public void setBorder(int borderId, int borderType, int borderMode) {
        if (isLocked()) return;

        borderDrawable.applyAction(borderId, borderType, borderMode, sourceBitmap);
        if (!showOriginal) redrawMask();
    }

    public void setBorderProgress(int progress, int borderMode) {
        if (isLocked()) return;

        // Same rule as setBorder, for the stroke setting.
        borderDrawable.adjustStroke(progress, borderMode);
        if (!showOriginal) redrawMask();
    }

    /**
     * Stores the mask file and settings that template -2 reads.
     */
    public void setCloneMask(String path, CloneCookie settings) {
        cloneMaskPath = path;
        cloneCookie = settings;
    }

    /**
     * Moves the lamp without recomputing the shadow ratios; updateLampPosition does that.
     */
    public void setLampCenter(float x, float y) {
        lampCenter.set(x, y);
    }

    /**
     * Scales the view so that it fits inside the parent layout, keeping its aspect ratio; a scale
     * outside 0.1..5 is not applied.
     */
    public void fitToParent() {
        if (getWidth() == 0 || getHeight() == 0) return;
        // A 500 x 200 view in a 1000 x 800 parent gives min(2, 4) = 2.
        float scale = Math.min((float) parentLayout.getWidth() / getWidth(), (float) parentLayout.getHeight() / getHeight());
        if (isValidScale(scale)) {
            setScaleFactor(scale);
        }
    }

    /**
     * A locked image (the layout's background) can't be moved, removed or reordered, so it has
     * no edit menu: its options open directly.
     */
    public boolean hasEditMenu() {
        return !isLocked();
    }

    /**
     * Places the left edge at half the free width, (1000 - 656) >> 1 = 172, which also re-anchors
     * the drag; with View's default centre pivot the scaled image is centred as well.
     */
    public void centerHorizontally() {
        getX();
        float endX = parentLayout.getWidth() - getWidth() >> 1;
        setNewX(endX);
    }

    /**
     * When the angle changes and the lamp has been placed, the lamp is turned by the change about
     * the rotation centre so it keeps its place relative to the photo: going from 0 to 90 moves
     * (200, 0) to (300, 100) around (200, 100). The angle field updates at once even when the
     * rotation is animated.
     */
    public void rotateTo(float angle, boolean animate) {
        if (this.angle != angle && !lampCenter.equals(-1, -1))
        {
            lampCenter = rotatePoint(lampCenter, angle - this.angle);
            updateLampPosition();
        }

        this.angle = angle;
        if (animate) {
            animate().rotation(angle);
        } else {
            setRotation(angle);
        }
    }

    public void centerVertically() {
        getY();
        // Same centring as centerHorizontally, on the vertical axis.
        float y = parentLayout.getHeight() - getHeight() >> 1;
        setNewY(y);
    }

    public float getAngle() {
        return angle;
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public BorderDrawable getBorderDrawable() {
        return borderDrawable;
    }

    public int getBorderId() {
        return borderDrawable.getItemId();
    }

    public int getBorderType() {
        return borderDrawable.getMode();
    }

    public List<Integer> getCommonColors() {
        return commonColors;
    }

    public int getExifAngle() {
        // Undoes the negation in setImagePath, giving the EXIF degrees.
        return -exifRotation;
    }

    public PhotoPath getImagePath() {
        return imagePath;
    }

    public PointF getLampCenter() {
        return lampCenter;
    }

    public float getMaxShadow() {
        // Equals the margin updateShadow leaves around the image: 160 px for an 800 x 600 source.
        return Math.max(sourceWidth, sourceHeight) * 0.2f;
    }

    public float getOffsetX() {
        // Half of the extra width added by scaling about the centre: 600 px at scale 1.5 gives
        // (900 - 600) / 2 = 150.
        return (getMeasuredWidth() * scaleFactor - getMeasuredWidth()) / 2;
    }

    public float getOffsetY() {
        return (getMeasuredHeight() * scaleFactor - getMeasuredHeight()) / 2;
    }

    public int[] getRotatedWidthAndHeight() {
        int width = getWidth();
        int height = getHeight();
        int rotation = ExifUtils.getRotationDegrees(imagePath);
        // Swaps width and height for quarter turns, including -90.
        return (rotation == 90 || rotation == -90 || rotation == 270) ? new int[] { height, width } : new int[] { width, height };
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public Bitmap getShadowBmp() {
        return shadowBitmap;
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public float getShadowXRatio() {
        return shadowXRatio;
    }

    public float getShadowYRatio() {
        return shadowYRatio;
    }

    public int getTemplateId() {
        return templateId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public int getViewAlpha() {
        // Reads the drawable's alpha; 255 when there is no drawable.
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        return bd != null ? bd.getAlpha() : 255;
    }

    public float getmScaleFactor() {
        return scaleFactor;
    }

    /**
     * True from a plain drag move until the gesture ends; corner gestures never set it.
     */
    public boolean isGesturing() {
        return isMoving;
    }

    public boolean isLampOn() {
        return lampOn;
    }

    public boolean isLampVisible() {
        return lampVisible;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Uses the view's own flag; setSelected does not pass the state on to View.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isValidScale(float newScale) {
        // Inclusive range: 0.1 and 5.0 are both accepted.
        return newScale >= 0.1f && newScale <= 5.0f;
    }

    public void restoreSavedPosition() {
        // Float.MIN_VALUE in both means no shift start was recorded, and nothing moves.
        if (shiftStartX != Float.MIN_VALUE || shiftStartY != Float.MIN_VALUE) {
            getX();
            getY();

            setNewX(shiftStartX);
            setNewY(shiftStartY);
        }
    }

    public void rotateByExif() {
        if (getImagePath() != null) {
            // Sets the user rotation to the EXIF degrees, or to 0 without a path.
            setRotateAngle(ExifUtils.getRotationDegrees(getImagePath()));
        } else {
            setRotateAngle(0);
        }
    }

    /**
     * Keeps the template at least cornerInset from every edge of the view, or of the padded size
     * before layout; the upper bound is applied last, so it wins when the template doesn't fit. A
     * 656 px view with a 28 px inset and a 600 px template allows only offset 28. templateBitmap
     * must exist.
     */
    protected void clampToBounds() {
        int pw = getWidth();
        int ph = getHeight();
        if (pw == 0) {
            pw = paddedWidth;
            ph = paddedHeight;
        }
        if (offsetX < cornerInset) offsetX = cornerInset;
        if (offsetX + templateBitmap.getWidth() > pw - cornerInset) {
            offsetX = pw - cornerInset - templateBitmap.getWidth();
        }
        if (offsetY < cornerInset) offsetY = cornerInset;
        if (offsetY + templateBitmap.getHeight() > ph - cornerInset) {
            offsetY = ph - cornerInset - templateBitmap.getHeight();
        }
    }

    public ImageDraggableViewData toData() {
        ImageDraggableViewData data = new ImageDraggableViewData();
        data.angle = angle;
        data.angleExif = getExifAngle();
        data.imagePath = imagePath;
        data.x = getX();
        data.y = getY();
        data.width = getWidth();
        data.height = getHeight();
        // The scale is read from the view itself, so a scale set elsewhere is saved too.
        data.scaleFactor = getScaleX();
        data.isSelected = selected;
        data.imgX = imgX;
        data.imgY = imgY;
        // The last touch-down point is saved as dx/dy and restored into lastTouchX/Y by loadData.
        data.dx = lastTouchX;
        data.dy = lastTouchY;

        ImageDraggableViewData.setMaskX(data, maskX);
        ImageDraggableViewData.setMaskY(data, maskY);
        data.templateId = templateId;
        // Every snapshot from this view is marked as not being a background.
        data.isBackground = false;
        data.borderId = borderDrawable.getItemId();
        data.borderType = borderDrawable.getMode();
        data.frameColor = frameColor;
        data.borderProgress = borderDrawable.getBorderWidth();
        data.applyCloneCookie = applyCloneCookie;
        data.cloneMaskPath = cloneMaskPath;
        data.cloneCookie = cloneCookie;
        data.viewAlpha = viewAlpha;

        ImageDraggableViewData.setLampOn(data, lampOn);
        data.shadowSize = shadowSize;
        ImageDraggableViewData.setShadowAlpha2(data, shadowAlpha);
        ImageDraggableViewData.setShadowXRatio(data, shadowXRatio);
        ImageDraggableViewData.setShadowYRatio(data, shadowYRatio);

        data.rotationCenterX = rotationCenterX;
        data.rotationCenterY = rotationCenterY;
        data.lampX = lampCenter.x;
        data.lampY = lampCenter.y;
        return data;
    }

    @Override
    public boolean onRotate(@NonNull RotationDetector rotationDetector) {
        if (rotationStart == Float.MAX_VALUE) {
            rotationStart = getRotation();
        }
        angle -= rotationDetector.getAngleDelta();
        setRotation(angle);
        return true;
    }

    /**
     * Builds the shadow: the current image, masked with its outline or plain, is drawn inside the
     * 20% margin, filled with black where it has alpha and blurred by shadowSize, and the blurred
     * result replaces shadowBitmap.
     */
    public void updateShadow() {
        if (locked) return;
        // Float.compare tells -0.0 apart from 0, so a negative-zero ratio still builds a shadow.
        if ((Float.compare(shadowXRatio, 0) == 0) && (Float.compare(shadowYRatio, 0) == 0)) return;
        if (shadowBitmap == null) createShadowBitmap();

        shadowBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(shadowBitmap);
        canvas.translate(Math.max(sourceWidth, sourceHeight) * 0.2f, Math.max(sourceWidth, sourceHeight) * 0.2f);

        if (!showOriginal && (maskedBitmap != null)) {
            canvas.drawBitmap(maskedBitmap, 0, 0, null);
            if (!applyCloneCookie) {
                canvas.drawBitmap(templateBitmap, 0, 0, maskPaint);
            }
        } else {
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
        }
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        shadowBitmap = BlurAlgorithm.blur(shadowBitmap, shadowSize);
    }

    /**
     * Adds 40% of the longer side to each dimension, 20% per edge: an 800 x 600 source gives 1120
     * x 920. The bitmap is kept until resetLamp or releaseBitmaps drops it.
     */
    public void createShadowBitmap() {
        int width = sourceBitmap.getWidth() + (int) (Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()) * 0.4f);
        int height = sourceBitmap.getHeight() + (int) (Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()) * 0.4f);
        shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }


    /**
     * Draws nothing while the source or template bitmap is missing or recycled. While positioning
     * it shows the opaque source with the translucent template; otherwise the masked or plain
     * image at viewAlpha with the outline on top. It then rebuilds bounds from the drawable and
     * draws the frame and the selection border.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if ((sourceBitmap == null) || sourceBitmap.isRecycled() || ((templateBitmap != null) && templateBitmap.isRecycled())) return;

        if (getDrawable() == null) return;

        if (maskActive) {
            // The preview template is drawn at 100 of 255 alpha, about 39%.
            outlinePaint.setAlpha(100);
            bitmapPaint.setAlpha(255);

            canvas.drawBitmap(sourceBitmap, cornerInset, cornerInset, bitmapPaint);
            // The clone-mask preview uses the silhouette tint, which is removed again because
            // outlinePaint is shared across draws.
            if (applyCloneCookie) {
                outlinePaint.setColorFilter(silhouetteFilter);
            }
            if (rotationMatrix != null) {
                rotationMatrix.setTranslate(offsetX, offsetY);
                rotationMatrix.preRotate(exifRotation, templateBitmap.getWidth() / 2f, templateBitmap.getHeight() / 2f);
                canvas.drawBitmap(templateBitmap, rotationMatrix, outlinePaint);
            } else {
                canvas.drawBitmap(templateBitmap, offsetX, offsetY, outlinePaint);
            }
            if (applyCloneCookie) {
                outlinePaint.setColorFilter(null);
            } else {
                // Four lines frame the shape's bounding rectangle at the live offset.
                canvas.drawLine(offsetX, offsetY, offsetX + templateBitmap.getWidth(), offsetY, outlinePaint);
                canvas.drawLine(
                                offsetX + templateBitmap.getWidth(),
                                offsetY,
                                offsetX + templateBitmap.getWidth(),
                                offsetY + templateBitmap.getHeight(),
                                outlinePaint
                );
                canvas.drawLine(
                        offsetX + templateBitmap.getWidth(),
                        offsetY + templateBitmap.getHeight(),
                        offsetX,
                        offsetY + templateBitmap.getHeight(),
                        outlinePaint
                );
                canvas.drawLine(offsetX, offsetY, offsetX, offsetY + templateBitmap.getHeight(), outlinePaint);
            }
        } else {
            if (locked) {
                // A locked view is drawn by ImageView itself, with its padding and image matrix.
                super.onDraw(canvas);
            } else {
                bitmapPaint.setAlpha(viewAlpha);

                if (!showOriginal && (maskedBitmap != null) && !maskedBitmap.isRecycled()) {
                    canvas.drawBitmap(maskedBitmap, cornerInset, cornerInset, bitmapPaint);
                } else {
                    canvas.drawBitmap(sourceBitmap, cornerInset, cornerInset, bitmapPaint);
                }
            }

            if (!showOriginal && !applyCloneCookie) {
                // Uses the overlay matrix left by executeTemplate: the inset plus the EXIF
                // rotation.
                if (rotationMatrix != null) {
                    canvas.drawBitmap(templateBitmap, rotationMatrix, maskPaint);
                } else {
                    canvas.drawBitmap(templateBitmap, cornerInset, cornerInset, maskPaint);
                }
            }
        }

        // Resetting to identity each frame makes mapRect return the drawable's raw bounds.
        resetMatrix.reset();
        setImageMatrix(resetMatrix);

        getDrawable().copyBounds(drawableBounds);
        bounds.set(drawableBounds);

        Matrix matrix = getImageMatrix();
        matrix.mapRect(bounds);

        // Unlocked content starts at the corner inset, so the borders move there.
        if (!locked) bounds.offsetTo(cornerInset, cornerInset);

        // No borders while positioning; the frame shows only on the unmasked photo, since masked
        // ones carry it in the outline.
        if (!maskActive) {
            if (showOriginal) {
                borderDrawable.setBorderRect(bounds);
                borderDrawable.setFilterBitmap(true);
                borderDrawable.draw(canvas);
            }

            if (selected && !isMoving && !locked) {
                selectionBorder.setBorderRect(bounds);
                selectionBorder.setFilterBitmap(true);
                selectionBorder.draw(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the snap guide's bounds on the parent's current view rectangle.
        viewportTracker.setBounds(parentLayout.getViewRect());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also means no later events of the gesture reach this view.
        if (!touchEnabled) return false;

        // While positioning, every event moves the template (clone masks stay put) and is
        // consumed, so the view itself never moves.
        if (maskActive) {
            if (!applyCloneCookie) handleRotatedTouch(event);

            super.onTouchEvent(event);
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStarted = true;

                if (!locked) GridPainter.showGrid();

                // The scale at touch-down is the base for corner scaling.
                scaleAtTouch = scaleFactor;

                if (!locked && (cornerScaleMode || cornerRotateMode)) {
                    beginTransformGesture(event);
                    // Consuming the DOWN keeps the rest of the corner gesture coming to this view.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Corner modes only follow a single finger; a second finger falls through to the
                // normal handling.
                if ((event.getPointerCount() == 1) && (cornerRotateMode || cornerScaleMode)) {
                    transformByGesture(event);
                    return true;
                }

                isMoving = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Lets the pinch detector start, through onScaleBegin.
                isMultiTouch = event.getPointerCount() > 1;
                break;

            case MotionEvent.ACTION_CANCEL:
                endGesture();

                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }

        // The hit test runs only at the first touch-down; its result holds for the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) touchInside = isTouchInside(event);

        boolean handled = false;

        // Touches that began outside the drawn shape reach neither the detectors nor the drag, and
        // are not consumed.
        if (touchInside) {
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);

            // A corner rotation never drags; a corner scale whose DOWN cleared touchStarted
            // doesn't either.
            if (touchStarted && !cornerRotateMode) {
                handleSingleTouch(event);
                invalidate();
                handled = true;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The visible rectangle in parent coordinates drives the snap guide during the
                // drag.
                getGlobalVisibleRect(visibleRect);
                parentLayout.getGlobalVisibleRect(parentRect);
                visibleRect.offset(-parentRect.left, -parentRect.top);

                viewportTracker.updateSnapFromRect(visibleRect);
            }
        }
        // At gesture end the flags are reset and the snap is applied to bounds, which may centre
        // the view through onDragSettled.
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
            touchInside = false;
            cornerRotateMode = false;
            isMultiTouch = false;
            viewportTracker.applySnap(
                    bounds,
                    (dx, dy) -> onDragSettled(dx, dy)
            );
        }

        // True only when the drag path ran, so a DOWN outside the shape leaves the gesture to
        // views below.
        return handled;
    }

    /**
     * Drags the view with one finger: the new position is the anchor plus the finger's travel
     * since touch-down, so anchor x 100, down at 50 and a move to 80 put the view at 130. A placed
     * lamp follows by the same delta; on UP the anchor moves to the final position and the
     * listener is told.
     */
    protected void handleSingleTouch(MotionEvent event) {
        pointerCount = event.getPointerCount();
        // Re-anchor the drag when a multi-touch gesture drops back to one finger
        if (previousPointerCount > 1 && pointerCount == 1) {
            imgX = getX();
            imgY = getY();
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }

        previousPointerCount = pointerCount;
        if (previousPointerCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    if (lampOn) {
                        lampCenterAtTouch.set(lampCenter.x, lampCenter.y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchStarted) {
                        imgX = getX();
                        imgY = getY();
                    }
                    if (!locked && collageItemListener != null) {
                        // Reports the left edge and the left edge plus the source width, followed
                        // by the end of the drag.
                        collageItemListener.onDrag(posX, sourceWidth + posX);
                        collageItemListener.onDragEnd();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchStarted) {
                        float x = event.getX();
                        float y = event.getY();
                        posX = imgX + x - lastTouchX;
                        posY = imgY + y - lastTouchY;
                        if (lampOn) {
                            lampCenter.x = lampCenterAtTouch.x + x - lastTouchX;
                            lampCenter.y = lampCenterAtTouch.y + y - lastTouchY;
                        }
                        // Subclass hook called just before each drag step moves the view; empty
                        // here.
                        onChanged();
                        setX(posX);
                        setY(posY);
                    }
                    break;
            }
        }
    }

    protected void onChanged() {}

    /**
     * Forgets the lamp and clears the shadow, including its bitmap, so the next updateShadow
     * allocates a new one.
     */
    public void resetLamp() {
        lampCenter.set(-1, -1);

        shadowXRatio = 0;
        shadowYRatio = 0;
        shadowSize = 0;
        shadowBitmap = null;
    }

    /**
     * Only drops the references; nothing is recycled.
     */
    public void clearBitmaps() {
        templateBitmap = null;
        maskedBitmap = null;
    }

    /**
     * The source is dropped only when the memory manager marks it releasable and it is not the
     * session photo's bitmap.
     */
    public void releaseBitmaps() {
        clearBitmaps();
        shadowBitmap = null;

        if (sourceBitmap != null) {
            // The session photo's bitmap is fetched only to check the source against it by
            // identity.
            Bitmap emptyBitmap = PSApplication.getImage(false).getBitmap();
            if (BitmapMemoryManager.getInstance().isReleasable(sourceBitmap)) {
                boolean difference = (emptyBitmap != sourceBitmap);
                if (difference) sourceBitmap = null;
            }
        }
    }

    public void setApplyCloneCookie(boolean applyCloneCookie) {
        this.applyCloneCookie = applyCloneCookie;
    }

    public void setBordureSelectionSize(int size) {
        selectionBorder.setStrokeWidth(size);
    }

    public void setBordureSize(int size) {
        // With a template shown, the stroke change needs a full rebuild so the outline uses the
        // new width.
        borderDrawable.setStrokeWidth(size);
        if (!showOriginal) refreshTemplate();
    }

    public void setCollageItemListener(CollageItemMoveListener collageItemListener) {
    }

    /**
     * This listener is the one told when a drag ends.
     */
    public void setCollageMenuListener(CollageItemMoveListener collageItemListener) {
        this.collageItemListener = collageItemListener;
    }

    /**
     * Must be set before ACTION_DOWN, which decides whether a corner gesture starts; endGesture
     * clears it.
     */
    public void setCornerRotation(boolean enabled) {
        cornerRotateMode = enabled;
    }

    public void setCornerScale(boolean enabled) {
        cornerScaleMode = enabled;
    }

    /**
     * Recolours the frame and, when a template is shown, its outline.
     */
    public void setFrameColor(int color) {
        frameColor = color;
        borderDrawable.setSolidColor(color);
        if (!showOriginal) redrawMask();
    }

    /**
     * Stores the negated EXIF rotation; a photo tagged 90 rotates the border by 90 and gets an
     * overlay matrix, while an unrotated one keeps whatever rotationMatrix it had.
     */
    public void setImagePath(PhotoPath imagePath) {
        this.imagePath = imagePath;

        int exifDegree = ExifUtils.getRotationDegrees(imagePath);

        exifRotation = -exifDegree;

        if (exifRotation != 0) {
            borderDrawable.setRotation(exifDegree);
            rotationMatrix = new Matrix();
        }
    }

    /**
     * Sets the drag anchor used by the next drag.
     */
    public void setImgX(float imgx) {
        this.imgX = imgx;
    }
    public void setImgY(float imgy) {
        this.imgY = imgy;
    }
    /**
     * On first use with a laid-out view, the lamp is placed one handle-height above the view's
     * centre in parent coordinates, and that centre becomes the rotation centre. The ratios are
     * then rederived and, with the lamp on, the shadow rebuilt.
     */
    public void setLampMode(boolean enabled) {
        if (lampCenter.equals(-1, -1) && (getWidth() > 0) && (getHeight() > 0)) {
            Matrix matrix = getMatrix();
            float[] pts = matrixPoints;

            pts[0] = 0;
            pts[1] = 0;
            pts[2] = getWidth();
            pts[3] = 0;
            pts[4] = getWidth();
            pts[5] = getHeight();
            pts[6] = 0;
            pts[7] = getHeight();
            matrix.mapPoints(pts);

            rotationCenterX = Math.abs((pts[0] + pts[4]) / 2);
            rotationCenterY = Math.abs((pts[1] + pts[5]) / 2);
            lampCenter.set(rotationCenterX, rotationCenterY - BitmapUtils2.getCornerBitmap().getHeight());
        }

        lampOn = enabled;

        updateLampPosition();
        if (lampOn) updateShadow();

        invalidate();
    }

    public void setLampVisible(boolean visible) {
        this.lampVisible = visible;
    }
    /**
     * Moving through these also re-anchors the drag, so a following drag continues from the new
     * place.
     */
    public void setNewX(float x) {
        imgX = x;
        super.setX(x);
    }
    public void setNewY(float y) {
        imgY = y;
        super.setY(y);
    }

    public void setParentLayout(DraggableLayout parent) {
        parentLayout = parent;
    }
    public void setRotateAngle(float angle) {
        this.rotateTo(angle, false);
    }

    /**
     * Applies any value without a range check; callers such as ScaleListener and fitToParent check
     * the range first.
     */
    public void setScaleFactor(float factor) {
        scaleFactor = factor;
        setScaleX(scaleFactor);
        setScaleY(scaleFactor);
        setBordersScaleFactor(scaleFactor);
        updateLampPosition();
    }

    @Override
    public void setSelected(boolean selected) {
        // Only records the flag and redraws; the selection border is drawn in onDraw.
        this.selected = selected;
        invalidate();
    }

    public void setShadowAlpha(int alphaValue) {
        // Combines with the view alpha: 200 at full view alpha keeps 200.
        shadowAlpha = alphaValue;
        shadowPaint.setAlpha(viewAlpha * shadowAlpha / 255);
        invalidate();
    }

    public void setShadowSize(int shadowSize) {
        // Takes effect at the next updateShadow.
        this.shadowSize = shadowSize;
    }

    public void setTemplate(int templateId) {
        // Not forced, so an unchanged template reuses its bitmaps; the id is recorded.
        applyTemplate(templateId, false, true, false);
    }

    /**
     * A preview (not permanent) forces a rebuild with a centred crop but keeps the old templateId;
     * a permanent call records the id and centres the mask in the padded size, so a 656 px width
     * and a 600 px template give 28.
     */
    public void setTemplateCentered(int templateId, boolean permanent) {
        applyTemplate(templateId, !permanent, permanent, true);

        if (permanent && templateId != -1 && templateBitmap != null) {
            baseOffsetX = (paddedWidth - templateBitmap.getWidth()) / 2f;
            maskX = baseOffsetX;
            offsetX = baseOffsetX;
            baseOffsetY = (paddedHeight - templateBitmap.getHeight()) / 2f;
            maskY = baseOffsetY;
            offsetY = baseOffsetY;
        }

        if (permanent) {
            this.templateId = templateId;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * Without a drawable nothing changes, not even viewAlpha; otherwise the drawable, the outline,
     * the border and the shadow share the alpha.
     */
    public void setViewAlpha(int alpha) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if (bitmapDrawable == null) return;

        viewAlpha = alpha;
        bitmapDrawable.setAlpha(alpha);
        maskPaint.setAlpha(alpha);
        borderDrawable.setAlpha(alpha);
        shadowPaint.setAlpha(viewAlpha * shadowAlpha / 255);
        invalidate();
    }


    /**
     * Moves the template while positioning: a copy of the event is turned back by the view's
     * rotation about its centre, so drags follow the photo's own axes. The offset is the base plus
     * the finger's travel, clamped, so base 28, down at 100 and a move to 140 give 68; UP makes it
     * the new base.
     */
    protected void handleRotatedTouch(MotionEvent event) {
        inverseMatrix.reset();
        inverseMatrix.postRotate(-getRotation(), getWidth() / 2f, getHeight() / 2f);
        MotionEvent transformed = MotionEvent.obtain(event);
        transformed.transform(inverseMatrix);

        pointerCount = transformed.getPointerCount();
        if (pointerCount == 1) {
            switch (transformed.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = transformed.getX();
                    lastTouchY = transformed.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float touched = transformed.getX();
                    float dy = transformed.getY();
                    offsetX = baseOffsetX + touched - lastTouchX;
                    offsetY = baseOffsetY + dy - lastTouchY;
                    clampToBounds();
                    break;
                case MotionEvent.ACTION_UP:
                    baseOffsetX = offsetX;
                    baseOffsetY = offsetY;
                    break;
            }
        }

        // The copied event is recycled after use; the original is left for the caller.
        transformed.recycle();
        invalidate();
    }

    /**
     * Reapplies saved state: position, scale, rotation, alpha and border stroke come from data, a
     * saved mask position is flagged for the next shape build, and lamp data is loaded after a
     * delay. With a source present the template is rebuilt and the saved border reapplied, or
     * reset when it has no content.
     */
    public void loadData() {
        if (isLocked()) {
            resetLayoutParams();
        }
        if (data != null) {
            posX = data.x;
            posY = data.y;
            scaleFactor = data.scaleFactor;
            angle = data.angle;
            imagePath = data.imagePath;
            viewAlpha = data.viewAlpha;
            imgX = data.imgX;
            imgY = data.imgY;
            lastTouchX = data.dx;
            lastTouchY = data.dy;
            maskX = ImageDraggableViewData.getMaskX(data);
            maskY = ImageDraggableViewData.getMaskY(data);

            // A saved position other than -1 is applied by the next executeTemplate instead of the
            // live offset.
            if (maskX != -1) hasSavedMask = true;

            setX(posX);
            setY(posY);
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
            setBordersScaleFactor(scaleFactor);
            setRotation(angle);
            borderDrawable.setAlpha(viewAlpha);
            // Sets the stroke from the saved progress in mode 0 and sets 0 in mode 1.
            borderDrawable.adjustStroke(data.borderProgress, 0);
            borderDrawable.adjustStroke(0, 1);

            templateId = data.templateId;
            this.savedBorderId = data.borderId;
            this.savedBorderType = data.borderType;
            this.frameColor = data.frameColor;

            if (ImageDraggableViewData.isLampOn(data)) applyDataDelayed();
        } else {
            savedBorderType = borderDrawable.getMode();
        }

        // Border type 0 means the plain frame in the saved colour.
        if (savedBorderType == 0) {
            setFrameColor(frameColor);
            setBorder(-1, -1, 1);
        }

        if ((sourceBitmap != null) && !sourceBitmap.isRecycled()) {
            borderDrawable.setBorderRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()));

            // Template ids the shape repository doesn't accept fall back to no template.
            if (!ShapeRepository.isValidId(templateId)) {
                templateId = -1;
            }

            setFrameColor(frameColor);
            setTemplate(templateId);

            if (savedBorderId > 0 && savedBorderType != 0) {
                if (!BorderDrawable.hasContent(savedBorderId, savedBorderType)) {
                    resetBorder();
                } else {
                    // The saved border is applied in both modes 0 and 1.
                    setBorder(savedBorderId, savedBorderType, 0);
                    setBorder(savedBorderId, savedBorderType, 1);
                }
            }
        }
    }

    /**
     * Sizes the layout to the bitmap plus the handle and padding, with cornerInset padding all
     * round: a 600 px bitmap with a 40 px handle and 8 px padding gives 656 px with 28 px padding,
     * leaving exactly 600 px for content.
     */
    private void updateLayoutSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = bitmapWidth + cornerBitmap.getWidth() + 2 * cornerPadding;
        params.height = bitmapHeight + cornerBitmap.getHeight() + 2 * cornerPadding;
        setLayoutParams(params);
        setPadding(cornerInset, cornerInset, cornerInset, cornerInset);
        updateLampPosition();
        // The drawable created by setImageBitmap starts fully opaque, so the view alpha is applied
        // again.
        setViewAlpha(viewAlpha);
    }

    /**
     * Used for a locked view in loadData, so it takes its content size.
     */
    public void resetLayoutParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies the current scale by the pinch step, so 1.2 with a step of 1.5 gives 1.8; a
         * result outside 0.1..5 is refused and the scale stays.
         */
        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            float v = scaleFactor * detector.getScaleFactor();

            if (isValidScale(v)) {
                setScaleFactor(v);
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            return isMultiTouch;
        }
    }

    /**
     * Snapshot of one collage item that can be parcelled, Java-serialized or copied. width, height
     * and isTempBgFile pass through the copy constructor and serialization but are not written to
     * the parcel.
     */
    public static class ImageDraggableViewData implements Parcelable, Serializable, CloneableCookie {

        @NonNull
        public static final Creator<ImageDraggableViewData> CREATOR = new Creator<ImageDraggableViewData>() {
            @Override
            public ImageDraggableViewData createFromParcel(Parcel source) {
                return new ImageDraggableViewData(source);
            }

            @Override
            public ImageDraggableViewData[] newArray(int size) {
                return new ImageDraggableViewData[size];
            }
        };

        /**
         * Fixed serialization id; changing the fields changes what older serialized data can be
         * read back into.
         */
        private static final long serialVersionUID = -4884415836632941727L;

        public PhotoPath imagePath;
        public float x;
        public float y;
        public float angle;
        public float angleExif;
        public float scaleFactor = 1.0f;
        public boolean isSelected;
        public float imgX;
        public float imgY;
        public float dx;
        public float dy;

        public boolean isBackground;
        public int templateId = -1;

        public int textureId = -1;
        public int borderId = -1;
        public int borderType;
        public int frameColor;
        /**
         * Defaults of -50 for the border and shadow sizes are stored until set otherwise.
         */
        public int borderProgress = -50;

        public boolean applyCloneCookie;
        public String cloneMaskPath;
        public CloneCookie cloneCookie;
        public int viewAlpha = 255;

        public int shadowSize = -50;
        private int shadowAlpha = 255;
        private float shadowXRatio;

        private float shadowYRatio;
        private boolean isLampOn;

        public float rotationCenterX;
        public float rotationCenterY;
        public float lampX;

        public float lampY;

        private float maskX;
        private float maskY;

        public int width;

        public int height;

        public boolean isTempBgFile;

        public ImageDraggableViewData() {}

        /**
         * Copies every field; imagePath is copied through PhotoPath.copy while the clone cookie
         * object is shared.
         */
        public ImageDraggableViewData(ImageDraggableViewData src) {
            this.angle = src.angle;
            this.angleExif = src.angleExif;
            if (src.imagePath != null) this.imagePath = src.imagePath.copy();
            this.x = src.x;
            this.y = src.y;
            this.width = src.width;
            this.height = src.height;
            this.scaleFactor = src.scaleFactor;
            this.isSelected = src.isSelected;

            this.imgX = src.imgX;
            this.imgY = src.imgY;
            this.dx = src.dx;
            this.dy = src.dy;
            this.maskX = src.maskX;
            this.maskY = src.maskY;

            this.templateId = src.templateId;
            this.isBackground = src.isBackground;

            this.borderId = src.borderId;
            this.borderType = src.borderType;
            this.frameColor = src.frameColor;
            this.borderProgress = src.borderProgress;

            this.applyCloneCookie = src.applyCloneCookie;
            this.cloneMaskPath = src.cloneMaskPath;
            this.cloneCookie = src.cloneCookie;

            this.viewAlpha = src.viewAlpha;

            this.isLampOn = src.isLampOn;
            this.shadowSize = src.shadowSize;
            this.shadowAlpha = src.shadowAlpha;
            this.shadowXRatio = src.shadowXRatio;
            this.shadowYRatio = src.shadowYRatio;

            this.rotationCenterX = src.rotationCenterX;
            this.rotationCenterY = src.rotationCenterY;
            this.lampX = src.lampX;
            this.lampY = src.lampY;

            this.textureId = src.textureId;
            this.isTempBgFile = src.isTempBgFile;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding a field means
         * changing both in step.
         */
        public ImageDraggableViewData(Parcel in) {
            this.imagePath = in.readParcelable(PhotoPath.class.getClassLoader());
            this.x = in.readFloat();
            this.y = in.readFloat();
            this.angle = in.readFloat();
            this.angleExif = in.readFloat();
            this.scaleFactor = in.readFloat();
            // Booleans travel as a single byte, 1 for true.
            this.isSelected = (in.readByte() == 1);
            this.imgX = in.readFloat();
            this.imgY = in.readFloat();
            this.dx = in.readFloat();
            this.dy = in.readFloat();
            this.maskX = in.readFloat();
            this.maskY = in.readFloat();

            this.isBackground = (in.readByte() == 1);
            this.templateId = in.readInt();
            this.textureId = in.readInt();
            this.borderId = in.readInt();
            this.borderType = in.readInt();
            this.frameColor = in.readInt();
            this.borderProgress = in.readInt();

            this.cloneMaskPath = in.readString();
            this.applyCloneCookie = (in.readByte() == 1);
            this.cloneCookie = in.readParcelable(CloneCookie.class.getClassLoader());
            this.viewAlpha = in.readInt();

            this.isLampOn = (in.readByte() == 1);
            this.shadowSize = in.readInt();
            this.shadowAlpha = in.readInt();
            this.shadowXRatio = in.readFloat();

            this.shadowYRatio = in.readFloat();
            this.rotationCenterX = in.readFloat();
            this.rotationCenterY = in.readFloat();

            this.lampX = in.readFloat();
            this.lampY = in.readFloat();
        }
        /**
         * Static accessors for the private fields, used by the view.
         */
        static boolean isLampOn(ImageDraggableViewData data) {return data.isLampOn;}
        static float getMaskX(ImageDraggableViewData data) {return data.maskX;}
        static float getMaskY(ImageDraggableViewData data) {return data.maskY;}
        static int getShadowAlpha2(ImageDraggableViewData data) {return data.shadowAlpha;}
        static float getShadowXRatio2(ImageDraggableViewData data) {return data.shadowXRatio;}

        static float getShadowYRatio2(ImageDraggableViewData data) {return data.shadowYRatio;}
        static void setLampOn(ImageDraggableViewData data, boolean value) {data.isLampOn = value;}
        static void setMaskX(ImageDraggableViewData data, float value) {data.maskX = value;}
        static void setMaskY(ImageDraggableViewData data, float value) {data.maskY = value;}
        static void setShadowAlpha2(ImageDraggableViewData data, int value) {data.shadowAlpha = value;}
        static void setShadowXRatio(ImageDraggableViewData data, float value) {data.shadowXRatio = value;}
        static void setShadowYRatio(ImageDraggableViewData data, float value) {data.shadowYRatio = value;}

        @Override
        public CloneableCookie cloneObject() {
            return new ImageDraggableViewData(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) return false;
            ImageDraggableViewData that = (ImageDraggableViewData) o;
            return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0 && width == that.width && height == that.height && Float.compare(that.angle, angle) == 0 && Float.compare(that.angleExif, angleExif) == 0 && Float.compare(that.scaleFactor, scaleFactor) == 0 && isSelected == that.isSelected && Float.compare(that.imgX, imgX) == 0 && Float.compare(that.imgY, imgY) == 0 && Float.compare(that.dx, dx) == 0 && Float.compare(that.dy, dy) == 0 && isBackground == that.isBackground && isTempBgFile == that.isTempBgFile && templateId == that.templateId && textureId == that.textureId && borderId == that.borderId && borderType == that.borderType && frameColor == that.frameColor && borderProgress == that.borderProgress && viewAlpha == that.viewAlpha && Float.compare(that.rotationCenterX, rotationCenterX) == 0 && Float.compare(that.rotationCenterY, rotationCenterY) == 0 && Float.compare(that.lampX, lampX) == 0 && Float.compare(that.lampY, lampY) == 0 && applyCloneCookie == that.applyCloneCookie && Float.compare(that.maskX, maskX) == 0 && Float.compare(that.maskY, maskY) == 0 && isLampOn == that.isLampOn && shadowSize == that.shadowSize && shadowAlpha == that.shadowAlpha && Float.compare(that.shadowXRatio, shadowXRatio) == 0 && Float.compare(that.shadowYRatio, shadowYRatio) == 0 && Objects.equals(imagePath, that.imagePath) && Objects.equals(cloneMaskPath, that.cloneMaskPath) && Objects.equals(cloneCookie, that.cloneCookie);
        }

        @Override
        public int hashCode() {
            int result = imagePath != null ? imagePath.hashCode() : 0;
            result = 31 * result + (x != +0.0f ? Float.floatToIntBits(x) : 0);
            result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
            result = 31 * result + width;
            result = 31 * result + height;
            result = 31 * result + (angle != +0.0f ? Float.floatToIntBits(angle) : 0);
            result = 31 * result + (angleExif != +0.0f ? Float.floatToIntBits(angleExif) : 0);
            result = 31 * result + (scaleFactor != +0.0f ? Float.floatToIntBits(scaleFactor) : 0);
            result = 31 * result + (isSelected ? 1 : 0);
            result = 31 * result + (imgX != +0.0f ? Float.floatToIntBits(imgX) : 0);
            result = 31 * result + (imgY != +0.0f ? Float.floatToIntBits(imgY) : 0);
            result = 31 * result + (dx != +0.0f ? Float.floatToIntBits(dx) : 0);
            result = 31 * result + (dy != +0.0f ? Float.floatToIntBits(dy) : 0);
            result = 31 * result + (isBackground ? 1 : 0);
            result = 31 * result + (isTempBgFile ? 1 : 0);
            result = 31 * result + templateId;
            result = 31 * result + textureId;
            result = 31 * result + borderId;
            result = 31 * result + borderType;
            result = 31 * result + frameColor;
            result = 31 * result + borderProgress;
            result = 31 * result + viewAlpha;
            result = 31 * result + (rotationCenterX != +0.0f ? Float.floatToIntBits(rotationCenterX) : 0);
            result = 31 * result + (rotationCenterY != +0.0f ? Float.floatToIntBits(rotationCenterY) : 0);
            result = 31 * result + (lampX != +0.0f ? Float.floatToIntBits(lampX) : 0);
            result = 31 * result + (lampY != +0.0f ? Float.floatToIntBits(lampY) : 0);
            result = 31 * result + (applyCloneCookie ? 1 : 0);
            result = 31 * result + (cloneMaskPath != null ? cloneMaskPath.hashCode() : 0);
            result = 31 * result + (cloneCookie != null ? cloneCookie.hashCode() : 0);
            result = 31 * result + (maskX != +0.0f ? Float.floatToIntBits(maskX) : 0);
            result = 31 * result + (maskY != +0.0f ? Float.floatToIntBits(maskY) : 0);
            result = 31 * result + (isLampOn ? 1 : 0);
            result = 31 * result + shadowSize;
            result = 31 * result + shadowAlpha;
            result = 31 * result + (shadowXRatio != +0.0f ? Float.floatToIntBits(shadowXRatio) : 0);
            result = 31 * result + (shadowYRatio != +0.0f ? Float.floatToIntBits(shadowYRatio) : 0);
            return result;
        }

        /**
         * Moves every parent-coordinate field by the same delta, including the lamp and rotation
         * centre; the mask position is in view coordinates and stays. Offsetting x 100 by 20 gives
         * 120.
         */
        public void offset(float dx, float dy) {
            imgX += dx;
            imgY += dy;
            x += dx;
            y += dy;
            lampX += dx;
            lampY += dy;
            rotationCenterX += dx;
            rotationCenterY += dy;
        }

        @NonNull
        @Override
        public String toString() {
            final String TAB = ", ";
            return "ImageDraggableViewData [imagePath=" + imagePath + TAB + "x=" + x + TAB + "y=" + y + TAB + "angle=" + angle + TAB + "angleExif=" + angleExif + TAB + "scaleFactor=" + scaleFactor + TAB + "isActive=" + isSelected + TAB + "imgX=" + imgX + TAB + "imgY=" + imgY + TAB + "dx=" + dx + TAB + "dy=" + dy + TAB + "maskX=" + maskX + TAB + "maskY=" + maskY + TAB + "isBackground=" + isBackground + TAB + "templateId=" + templateId + TAB + "borderId=" + borderId + TAB + "borderType=" + borderType + TAB + "frameColor=" + frameColor + TAB + "borderProgress=" + borderProgress + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.imagePath, 0);
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
            dest.writeFloat(this.angle);
            dest.writeFloat(this.angleExif);
            dest.writeFloat(this.scaleFactor);
            dest.writeByte((isSelected ? (byte) 1 : 0));
            dest.writeFloat(this.imgX);
            dest.writeFloat(this.imgY);
            dest.writeFloat(this.dx);
            dest.writeFloat(this.dy);
            dest.writeFloat(this.maskX);
            dest.writeFloat(this.maskY);

            dest.writeByte((isBackground ? (byte) 1 : 0));
            dest.writeInt(this.templateId);
            dest.writeInt(this.textureId);
            dest.writeInt(this.borderId);
            dest.writeInt(this.borderType);
            dest.writeInt(this.frameColor);
            dest.writeInt(this.borderProgress);
            dest.writeString(this.cloneMaskPath);
            dest.writeByte((applyCloneCookie ? (byte) 1 : 0));
            dest.writeParcelable(this.cloneCookie, flags);
            dest.writeInt(this.viewAlpha);

            dest.writeByte((isLampOn ? (byte) 1 : 0));
            dest.writeInt(this.shadowSize);
            dest.writeInt(this.shadowAlpha);
            dest.writeFloat(this.shadowXRatio);
            dest.writeFloat(this.shadowYRatio);
            dest.writeFloat(this.rotationCenterX);
            dest.writeFloat(this.rotationCenterY);
            dest.writeFloat(this.lampX);
            dest.writeFloat(this.lampY);
        }
    }
}
