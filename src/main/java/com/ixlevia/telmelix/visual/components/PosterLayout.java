/*
 * Shows a photo-poster editor: a background bitmap with a front image cut into shaped areas, or,
 * in frame mode, a draggable frame over the bitmap. applyCookiesWithOptions takes a
 * PIPEffectCookies and builds the state from it: the background texture or filter, a
 * BackgroundLayerController for the background and a PipEffectView whose StickerView layers hold
 * the area photos. exportCookies and createResultBitmap go the other way: they write that state
 * back into cookies, mostly as fractions of siz, the shorter side of the background draw rect, so
 * it can be rebuilt at any size. Area photos with an empty path are loaded on a cached thread
 * pool; pendingTasks and finishedTaskCount count them so decodeInProgress turns false only after
 * the last one ends. Blur runs in place in applyBlur, or through a ProcessingThread that reads
 * from blurSourceBitmap and writes into sourceBitmap.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixlevia.telmelix.algorithm.BlurAlgorithm;
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.collage.views.ImageDraggableViewLight;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.ExifUtils;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.UiConstants;

import collections.AlgorithmIdFactory;
import events.SizeChangeListener;
import listener.LayerClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PosterLayout extends AbsoluteLayout {
    /**
     * Base bitmap drawn behind everything; its size sets the output size in most branches, and
     * while it is null onDraw draws nothing and applyCookiesWithOptions returns at once.
     */
    private Bitmap sourceBitmap;
    /**
     * Shared by every bitmap draw in this class and also passed as the layer paint to
     * setLayerType.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * imageRect, viewRect and imageMatrix are reused by updateImageMatrix to fit sourceBitmap into
     * the view; imageMatrix is used in frame mode and while there is no background controller.
     */
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of posterController.getLayers(), taken again in applyCookiesWithOptions,
     * writeAreaState and restoreAreaRects; entries may be null and every loop skips them.
     */
    private StickerView[] areaViews;

    /**
     * Rebuilt on each applyCookiesWithOptions call; until then setBgTextureId does nothing and
     * touch goes to the default view handling.
     */
    private BackgroundLayerController backgroundController;

    private PipEffectView posterController;

    /**
     * Layer shown by areas that have no photo of their own; setBaseBitmap and showFrame point it
     * at the current photo, and a filter swaps in a filtered copy.
     */
    private ImageLayer backgroundImage;

    /**
     * The four flip flags are kept so refreshLayout, writeAreaState and setBgTextureId can apply
     * them again to newly built controllers.
     */
    private boolean backgroundFlipVertically;
    private boolean backgroundFlipHorizontally;

    private boolean imageFlipVertically;
    private boolean imageFlipHorizontally;

    /**
     * Mutable copy of the pixels before any blur; the blur task reads from it every time, so each
     * new level starts from these pixels and not from the already blurred sourceBitmap.
     */
    private Bitmap blurSourceBitmap;

    /**
     * Slider progress, turned into a blur fraction by CustomScrollBar.progressToFraction and saved
     * into and restored from the cookies.
     */
    private int blurLevel;

    /**
     * Reused by applyBlur and allocated again only when the bitmap's pixel count changes.
     */
    private int[] pixelBuffer;
    /**
     * -1 means no texture is loaded; applyCookiesWithOptions and setBgTextureId compare against it
     * so the same texture is not decoded twice.
     */
    private int textureId = -1;

    /**
     * Above 0 when the background is a filtered copy; applyCookiesWithOptions uses the old value
     * to see a switch from filtered back to plain.
     */
    private int filterId = -1;

    /**
     * Filled by updateImageMatrix; index 0 and 4 hold the scale, 2 and 5 the translation, which
     * place the guide overlay over the fitted bitmap.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Futures of queued area-photo loads; every add, count and clear of this list synchronizes on
     * the list itself.
     */
    private final List<Future<?>> pendingTasks = new ArrayList<>();

    /**
     * How many queued loads have reported back through finishPendingTask since the list was last
     * cleared.
     */
    private int finishedTaskCount;

    /**
     * Runs area-photo loads and the delayed refreshLayout; shut down in onDetachedFromWindow.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    // liveData для отслеживания загрузки
    private final MutableLiveData<Boolean> decodeInProgress = new MutableLiveData<>(false);

    /**
     * Effect state last applied; writeAreaState, writeFrameState and exportCookies read it and
     * write into it.
     */
    private PIPEffectCookies cookies;

    /**
     * When true, drawing, touch and export go through draggableView and not through the area
     * controllers.
     */
    public boolean frameMode;

    private ProcessingThread<float[]> blurTask;

    private SizeChangeListener sizeChangeListener;

    /**
     * Created on first use in showFrame and added as a child view; restoreFrameState and the
     * frame-mode paths need it to exist.
     */
    private ImageDraggableViewLight draggableView;
    /**
     * The view's drawing rect, set in onSizeChanged and handed to draggableView as the area it may
     * move in.
     */
    private final RectF containerRect = new RectF();
    private final Rect drawingRect = new Rect();
    private final GuideOverlay guideOverlay = new GuideOverlay();

    private LayerClickListener areaClickListener;

    /**
     * Holds the hasSharedImage flag of the last applyCookiesWithOptions call, for isKeepAreaSizes.
     */
    private boolean keepAreaSizes;

    /**
     * Copied from the cookies in several methods; it decides the output size and whether the front
     * image gets touches before the background.
     */
    private boolean frontImageMoveAllowed;

    public boolean blurApplied;

    private PhotoPath currentPhotoPath;

    /**
     * True from the moment a delayed refreshLayout is scheduled until the last of its loads ends,
     * read through isRefreshPending.
     */
    private boolean refreshPending;

    /**
     * When true, touch goes to the background controller whether or not the front image would take
     * it.
     */
    private boolean mainAreaActive;

    /**
     * Set by applyTemplate and showFrame, and by setModified.
     */
    private boolean modified;

    /**
     * Needs an AttributeSet, so it is built from layout XML.
     */
    public PosterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        // The layers are drawn in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
        // A host context that implements LayerClickListener becomes the area click listener; it is
        // handed to the poster controller when that is created, and onDetachedFromWindow drops it.
        if (context instanceof LayerClickListener) {
            areaClickListener = (LayerClickListener) context;
        }
    }

    /**
     * Runs on the executor for an area whose photo path is empty: it decodes the photo, puts it in
     * the sticker, places the sticker and counts itself off; postInvalidate and postValue are used
     * because it is off the UI thread.
     */
    private void loadAreaPhoto(final PIPEffectCookies.PIPArea area, int bboxMaxSide, StickerView sv, int size) {
        Bitmap smb = loadScaledBitmap(area.photoPath, bboxMaxSide);

        sv.setLayer(new ImageLayer(area.photoPath, smb, null));
        positionArea(sv, area, size);

        postInvalidate();
        if (finishPendingTask()) {
            decodeInProgress.postValue(false);
            refreshPending = false;
        }
    }

    /**
     * Executor task queued by applyCookiesWithOptions for an area photo with an empty path; only
     * the last finished task marks decoding as done.
     */
    private void finishAreaPhoto(int index, PhotoPath photoPath) {
        setAreaPhoto(index, photoPath);
        postInvalidate();
        if (finishPendingTask()) {
            decodeInProgress.postValue(false);
        }
    }

    /**
     * Records that one queued task has finished. Returns true and clears the list when it was the
     * last one.
     */
    private boolean finishPendingTask() {
        // Example: with three futures queued, the first two calls raise the count to 1 and 2, both
        // below 3, and return false; the third reaches 3, resets the count and empties the list.
        synchronized (pendingTasks) {
            finishedTaskCount++;
            if (finishedTaskCount < pendingTasks.size()) {
                return false;
            }
            finishedTaskCount = 0;
            pendingTasks.clear();
            return true;
        }
    }

    private boolean handleAreaTouch(MotionEvent e) {
        return posterController.onTouchEvent(e);
    }

    /**
     * Stops and drops the blur thread, so startBlurTask will build a new one on its next call.
     */
    private void releaseBlurTask() {
        if (blurTask != null) {
            blurTask.stop();
            blurTask = null;
        }
    }

    /**
     * Fits sourceBitmap centered into the view. Example: a 2000x1000 bitmap in a 1000x1000 view
     * gets scale min(0.5, 1) = 0.5, is drawn 1000x500 and shifted down (1000 - 500) / 2 = 250, so
     * matrixValues[0] = 0.5 and matrixValues[5] = 250. It does nothing while sourceBitmap is null,
     * as when onSizeChanged comes first.
     */
    private void updateImageMatrix() {
        if (sourceBitmap != null) {
            imageRect.left = 0;
            imageRect.top = 0;
            imageRect.right = sourceBitmap.getWidth();
            imageRect.bottom = sourceBitmap.getHeight();

            viewRect.left = 0;
            viewRect.top = 0;
            viewRect.right = getWidth();
            viewRect.bottom = getHeight();

            imageMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
            imageMatrix.getValues(matrixValues);
        }
    }

    /**
     * Full display size in pixels, read from the application context's display metrics; used to
     * bound standard textures.
     */
    private Point getDisplaySize() {
        Point size = new Point();
        DisplayMetrics displayMetrics = PSApplication.getAppContext().getResources().getDisplayMetrics();
        size.x = displayMetrics.widthPixels;
        size.y = displayMetrics.heightPixels;
        return size;
    }

    /**
     * Filters the bitmap's pixels with the algorithm chosen by filterId; once the listener
     * receives the result, it writes the pixels back into the same bitmap and redraws, so the
     * caller passes a mutable copy.
     */
    private void applyFilter(int filterId, final Bitmap bitmap) {
        int[] pixels = BitmapUtils.getPixelArray(bitmap);
        float[] params = {0, 50, 0, 0};
        AlgorithmIdFactory.createAlgorithm(
                pixels, bitmap.getWidth(), bitmap.getHeight(), filterId, params, null,
                new NoOpAlgorithmListener() {
                    @Override
                    public void onPixelsReady(int[] pixels, int width, int height) {
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        PosterLayout.this.invalidate();
                    }
                }).start();
    }

    /**
     * Rebuilds a sticker from saved fractions. The source rect is the background bitmap divided by
     * area.scale, moved by srcRectLeft and srcRectTop as fractions of its size: for 1200x800,
     * scale 2, left 0.25 and top 0.1 it is (300, 80, 900, 480). The translation is offsetX and
     * offsetY times siz, which writeAreaState stored divided by siz.
     */
    private void positionArea(StickerView sv, final PIPEffectCookies.PIPArea area, int siz) {
        Bitmap bm = backgroundImage.bitmap;

        RectF r = new RectF(0, 0, bm.getWidth() / area.scale, bm.getHeight() / area.scale);
        r.offset(area.srcRectLeft * bm.getWidth(), area.srcRectTop * bm.getHeight());
        Rect rect = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);

        sv.setTranslateX(area.offsetX * siz);
        sv.setTranslateY(area.offsetY * siz);
        sv.setRect(rect);
        sv.setZoom(area.scale);
    }

    /**
     * Restores a saved layout, run on the executor through runRefreshAsync. Each area with a null
     * photo path shows backgroundImage, one with an empty path is loaded by a queued task, and any
     * other is decoded right here. Then the background pan, zoom and flips and the front image
     * pan, angle and scale are set again.
     */
    private void refreshLayout() {
        blurLevel = cookies.getBlurLevel();
        int siz = (int) Math.min(backgroundController.getDrawRect().width(), backgroundController.getDrawRect().height());

        List<PIPEffectCookies.PIPArea> areas = cookies.getPIPAreas();
        for (int i = 0; i < areaViews.length; i++) {
            final StickerView sticker = areaViews[i];
            if (sticker == null) {
                continue;
            }

            if (areas != null && areas.size() > i) {
                final PIPEffectCookies.PIPArea area = areas.get(i);
                // Bound for the area photo decode: sideRatio times the background's longer side,
                // e.g. 0.5 x max(1600, 1200) = 800, the same ratio writeAreaState saved.
                final int bboxMaxSize = (int) (area.sideRatio * Math.max(backgroundImage.bitmap.getWidth(), backgroundImage.bitmap.getHeight()));

                if (area.photoPath != null) {
                    if (TextUtils.isEmpty(area.photoPath.getPath())) {
                        synchronized (pendingTasks) {
                            pendingTasks.add(executor.submit(() -> loadAreaPhoto(area, bboxMaxSize, sticker, siz)));
                        }
                    } else {
                        Bitmap smb = loadScaledBitmap(area.photoPath, bboxMaxSize);

                        sticker.setLayer(new ImageLayer(area.photoPath, smb, null));
                        positionArea(sticker, area, siz);
                    }
                } else {
                    sticker.setLayer(backgroundImage);
                    positionArea(sticker, area, siz);
                }
            }
        }

        //restore background image pan and zoom
        float scale = cookies.getScale();
        // The saved offsets are in pixels of a bitmap of width smallBmpWidth and are scaled by the
        // width ratio: an offset of 100 saved at width 1000 becomes 200 at width 2000. A width of
        // 0 or less gives offsets of 0.
        float smallBitmapWidth = cookies.getSmallBmpWidth();

        float offsetX = (smallBitmapWidth > 0) ? cookies.getOffsetX() * (sourceBitmap.getWidth() / smallBitmapWidth) : 0;
        float offsetY = (smallBitmapWidth > 0) ? cookies.getOffsetY() * (sourceBitmap.getWidth() / smallBitmapWidth) : 0;

        // Part of sourceBitmap the background shows: its size divided by the zoom, moved by the
        // rescaled offsets.
        RectF r = new RectF(0, 0, sourceBitmap.getWidth() / scale, sourceBitmap.getHeight() / scale);
        r.offset(offsetX, offsetY);
        Rect rect2 = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        backgroundController.setSrcRect(rect2);
        backgroundController.setScale(scale);

        backgroundFlipHorizontally = cookies.isBackFlipH();
        backgroundController.setFlipHorizontal(backgroundFlipHorizontally);
        backgroundFlipVertically = cookies.isBackFlipV();
        backgroundController.setFlipVertical(backgroundFlipVertically);

        imageFlipHorizontally = cookies.isFrontFlipH();
        posterController.setLayersEnabled(imageFlipHorizontally);
        imageFlipVertically = cookies.isFrontFlipV();
        posterController.setLayersVisible(imageFlipVertically);

        //restore pip effect parameters
        posterController.setPanX(cookies.getFrontImageOffsetX() * siz);
        posterController.setPanY(cookies.getFrontImageOffsetY() * siz);

        posterController.setRotation(cookies.getAngle());
        posterController.setScale(cookies.getPIPScale());

        // A movable front image carries its areas, so they are put at the restored pan.
        if (frontImageMoveAllowed) {
            posterController.setLayerPosition(posterController.getPanX(), posterController.getPanY());
        }

        postInvalidate();
        // With no loads queued, restoring is finished here; otherwise the last loadAreaPhoto
        // reports the end.
        if (pendingTasks.isEmpty()) {
            decodeInProgress.postValue(false);
            refreshPending = false;
        }
    }

    /**
     * A cancelled future counts as not finished, so the result is true while any future is still
     * running or was cancelled.
     */
    private boolean hasPendingTasks() {
        boolean allDone = true;

        for (Future<?> task : pendingTasks) {
            if (!task.isDone() || task.isCancelled()) {
                allDone = false;
                break;
            }
        }

        return !allDone;
    }

    /**
     * Result callback of the blur thread; it writes the blurred buffer into sourceBitmap using
     * that bitmap's own size, and postInvalidate is used because it works from any thread.
     */
    private void applyPixelsToImage(int[] pixels, int width, int height) {
        sourceBitmap.setPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        postInvalidate();
    }

    /**
     * Decides whether a texture must be decoded again. -1 always selects the current photo and
     * returns true; any other id returns true only when the repository knows a path for it and
     * that path differs from the current one, and it stores that path in currentPhotoPath.
     */
    private boolean updatePhotoPath(int textureId) {
        if (textureId == -1) {
            currentPhotoPath = PhotoPath.create(PSApplication.getPhoto().getPath(), null);
            return true;
        }

        PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(textureId);
        if (photoPath != null) {
            if (photoPath.equals(currentPhotoPath)) {
                return false;
            }

            currentPhotoPath = photoPath;
            return true;
        }

        return false;
    }

    /**
     * Creates the poster controller and gives it the click listener known at this moment.
     */
    private void createPosterController() {
        posterController = new PipEffectView();

        posterController.setClickListener(areaClickListener);
    }

    /**
     * Reads the EXIF rotation, decodes the photo scaled to bboxMaxSize, then rotates the result by
     * that angle so the area gets an upright bitmap.
     */
    private Bitmap loadScaledBitmap(PhotoPath photoPath, int bboxMaxSize) {
        int degrees = ExifUtils.getRotationDegrees(photoPath);
        Bitmap bitmap = BitmapLoader.loadBitmapScaled(photoPath, bboxMaxSize);
        return BitmapUtils.rotateBitmap(bitmap, degrees);
    }

    /**
     * Posted through the view's handler after a delay; the refresh itself runs on the pool, which
     * is why refreshLayout only uses the posting forms to redraw and report.
     */
    private void runRefreshAsync() {
        executor.execute(this::refreshLayout);
    }

    /**
     * Returns null when updatePhotoPath sees no change, so callers keep the current texture. The
     * decode bound is the screen's shorter side for standard textures, the photo's longer side for
     * id 100001999, and the longer side of the fit-to-screen size for other custom textures.
     */
    private Bitmap loadTextureBitmap(int textureId) {
        if (!updatePhotoPath(textureId)) {
            return null;
        }

        int bboxMaxSize;
        if (!TextureRepository.isCustomId(textureId)) {
            // стандартная текстура — меньшая сторона экрана
            Point size = getDisplaySize();
            // Example: a 1080x2340 screen gives a bound of 1080.
            bboxMaxSize = Math.min(size.x, size.y);
        } else {
            // настраиваемая текстура
            PhotoPath photoPath;
            // 100001999: background made from the current photo
            if (textureId == 100001999) {
                Bitmap bitmap = PSApplication.getPhoto().getBitmap();
                bboxMaxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            } else {
                photoPath = TextureRepository.getInstance().getTexture(textureId).getPhotoPath();
                Point size = BitmapUtils.getFitScreenSize(getContext(), photoPath);
                int degrees = ExifUtils.getRotationDegrees(photoPath);
                bboxMaxSize = Math.max(size.x, size.y);

                // For a landscape photo and a texture turned by 90 or 270 degrees, the bound is
                // raised to at least the photo's width.
                if (!PSApplication.getPhoto().isPortrait() && (degrees == 90 || degrees == 270)) {
                    Bitmap bitmap = PSApplication.getPhoto().getBitmap();
                    bboxMaxSize = Math.max(bboxMaxSize, bitmap.getWidth());
                }
            }
        }

        // Id 100001999 is built from the current photo by createTextureBitmap; every other id is
        // decoded from its path with the pack key and turned by its EXIF angle.
        Bitmap result = (textureId != 100001999) ?
                BitmapUtils.rotateBitmap(
                        BitmapLoader.decodeScaled(
                                currentPhotoPath, TextureRepository.getInstance().getPackKey(textureId), bboxMaxSize),
                        ExifUtils.getRotationDegrees(currentPhotoPath)) :
                BitmapUtils2.createTextureBitmap(PSApplication.getPhoto().getBitmap());

        if (result != null) {
            // Both callers blur the result in place right after this returns, so this copy keeps
            // the pixels from before that blur for the blur thread.
            blurSourceBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        return result;
    }

    public boolean hasPosterController() {
        return posterController != null;
    }

    /**
     * Saves frame mode. Frame mode has no areas, so the area list is emptied. The draggable view's
     * matrix is stored with scale and skew divided by frameScale and the translation made relative
     * to frameRect's top-left corner, and the frame size, blur level and the view's own rotation,
     * scale, translation and position are stored with it.
     */
    public void writeFrameState(PIPEffectCookies cookies) {
        if (cookies.getPIPAreas() != null) {
            cookies.getPIPAreas().clear();
        }
        float[] values = new float[9];
        Matrix matrix = new Matrix(draggableView.getMatrix());
        matrix.getValues(values);
        values[0] /= draggableView.frameScale;
        values[4] /= draggableView.frameScale;
        values[1] /= draggableView.frameScale;
        values[3] /= draggableView.frameScale;
        values[2] -= draggableView.frameRect.left;
        values[5] -= draggableView.frameRect.top;

        cookies.setMatrixValues(values);
        cookies.setSvgWidth(draggableView.frameRect.width());
        cookies.setSvgHeight(draggableView.frameRect.height());
        cookies.setBlurLevel(blurLevel);
        //save hollow frame parameters
        cookies.hRotation = draggableView.getRotation();
        cookies.hScaleX = draggableView.getScaleX();
        cookies.hScaleY = draggableView.getScaleY();
        cookies.hTranslationX = draggableView.getTranslationX();
        cookies.hTranslationY = draggableView.getTranslationY();
        cookies.hX = draggableView.getX();
        cookies.hY = draggableView.getY();
    }

    /**
     * Saves the area layout as fractions and, when apply is true, also moves both controllers into
     * output pixel space, as createResultBitmap needs before it draws. Does nothing when the front
     * image has no bitmaps.
     */
    public void writeAreaState(PIPEffectCookies cookies, boolean apply) {
        if (posterController.getFrontBitmaps().isEmpty()) {
            return;
        }

        int w;
        int h;
        // The assignment in the condition also refreshes frontImageMoveAllowed from the cookies;
        // then the output size is the source bitmap's size.
        if ((frontImageMoveAllowed = cookies.isFrontImageMoveAllowed()) || !cookies.isAdjustFrontImageSizeMode()) {
            w = sourceBitmap.getWidth();
            h = sourceBitmap.getHeight();
        } else {
            // Otherwise the output takes the size of the front image's first bitmap.
            Bitmap b = (Bitmap) posterController.getFrontBitmaps().get(0);
            w = b.getWidth();
            h = b.getHeight();
        }

        // siz in view space, used to turn the current on-screen pan and area offsets into
        // fractions.
        float siz = Math.min(backgroundController.getDrawRect().width(), backgroundController.getDrawRect().height());

        cookies.setFrontImageOffsetX(posterController.getPanX() / siz);
        cookies.setFrontImageOffsetY(posterController.getPanY() / siz);

        //remove old area photo
        cookies.getPIPAreas().clear();
        //save new area photo
        areaViews = posterController.getLayers();
        // Each area is saved with its rect as fractions of the background size, e.g. a left edge
        // of 300 on a 1200-wide background becomes 0.25, the reverse of positionArea.
        for (StickerView sticker : areaViews) {
            if (sticker == null) {
                continue;
            }

            Rect rect = sticker.getRect();
            // sr relates the area photo's longer side to the background's longer side, e.g. 800 /
            // 1600 = 0.5, which refreshLayout multiplies back into a decode bound of 800; an area
            // that shows the background gets 1.
            float sr;
            if (sticker.getLayer().photoPath != null) {
                Bitmap bitmap = sticker.getLayer().bitmap;
                sr = Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) Math.max(backgroundImage.bitmap.getWidth(), backgroundImage.bitmap.getHeight());
            } else {
                sr = 1.0f;
            }
            cookies.addPIPArea(new PIPEffectCookies.PIPArea(sticker.getShapePath(),
                    rect.left / (float) backgroundImage.bitmap.getWidth(),
                    rect.top / (float) backgroundImage.bitmap.getHeight(),
                    rect.right / (float) backgroundImage.bitmap.getWidth(),
                    rect.bottom / (float) backgroundImage.bitmap.getHeight(),

                    sticker.getTranslateX() / siz,
                    sticker.getTranslateY() / siz,
                    sticker.getZoom(), sticker.getRotation(), sr, sticker.getLayer().photoPath));
        }

        float offsetX;
        float offsetY;
        if (apply) {
            boolean isIgnoreAspectRatio = frontImageMoveAllowed || !cookies.isAdjustFrontImageSizeMode();
            // Both controllers get the output size as image and as view size, so their draw rects
            // match the output pixels.
            backgroundController.resize(w, h, w, h, isIgnoreAspectRatio);
            posterController.resize(w, h, w, h, frontImageMoveAllowed);

            // siz again, now in output space, so the stored fractions expand to output pixels: an
            // offset of 0.1 with an output siz of 2000 becomes 200.
            siz = Math.min(backgroundController.getDrawRect().width(), backgroundController.getDrawRect().height());

            offsetX = cookies.getFrontImageOffsetX() * siz;
            offsetY = cookies.getFrontImageOffsetY() * siz;

            posterController.setPanX(offsetX);
            posterController.setPanY(offsetY);
            posterController.setBaseX(0);
            posterController.setBaseY(0);
            posterController.setTranslation(0, 0);

            // The areas follow the front image's new bounds in output space; each one's origin is
            // shifted by the front offset less its own offset.
            for (int i = 0; i < areaViews.length; i++) {
                final StickerView sticker = areaViews[i];
                if (sticker == null) {
                    continue;
                }

                PIPEffectCookies.PIPArea area = cookies.getPIPAreas().elementAt(i);
                sticker.setTranslateX(area.offsetX * siz);
                sticker.setTranslateY(area.offsetY * siz);
                // The areas follow the front image's bounds, now fitted into the output.
                sticker.setOriginX(posterController.getBounds().left + offsetX - area.offsetX * siz);
                sticker.setOriginY(posterController.getBounds().top + offsetY - area.offsetY * siz);
            }
        } else {
            // Without apply, nothing is resized; the front offsets are only turned into output
            // pixels with siz = min(w, h) for the front-image rect below.
            siz = Math.min(w, h);
            offsetX = cookies.getFrontImageOffsetX() * siz;
            offsetY = cookies.getFrontImageOffsetY() * siz;
        }

        cookies.setBlurLevel(blurLevel);
        cookies.setPIPScale(posterController.getScale());
        cookies.setAngle(posterController.getRotation());
        cookies.setScale(backgroundController.getScale());
        cookies.setOffsetX(backgroundController.getOffsetX());
        cookies.setOffsetY(backgroundController.getOffsetY());
        // Saved so refreshLayout can rescale the background offsets when the base bitmap has a
        // different width.
        cookies.setSmallBmpWidth(sourceBitmap.getWidth());
        cookies.setSvgWidth(areaViews[0].getOriginalWidth());
        cookies.setSvgHeight(areaViews[0].getOriginalHeight());
        cookies.setBlurLevel(blurLevel);
        cookies.setBackFlipH(backgroundFlipHorizontally);
        cookies.setBackFlipV(backgroundFlipVertically);
        cookies.setFrontFlipH(imageFlipHorizontally);
        cookies.setFrontFlipV(imageFlipVertically);

        cookies.setFrontImageMoveAllowed(frontImageMoveAllowed);
        // The front image rect in output space is stored as fractions of siz, with the front
        // offsets added to its position.
        if (frontImageMoveAllowed || !cookies.isAdjustFrontImageSizeMode()) {
            RectF r = posterController.getFrontImageRect(w, h, w, h);
            cookies.setFrontImageOffsetX((r.left + offsetX) / siz);
            cookies.setFrontImageOffsetY((r.top + offsetY) / siz);
            cookies.setFrontImageWidth(r.width() / siz);
            cookies.setFrontImageHeight(r.height() / siz);
        }

        // The photo-made texture is saved as -1, and applyCookiesWithOptions only loads texture
        // ids above -1, so none is loaded when these cookies are applied.
        if (textureId != 100001999) {
            cookies.setTextureId(textureId);
        } else {
            cookies.setTextureId(-1);
        }

        // Done last, after every value has been read from the stickers.
        if (apply) {
            for (StickerView sticker : areaViews) {
                if (sticker == null) {
                    continue;
                }

                sticker.applyTransform();
            }
        }
    }

    /**
     * Renders the edited image at output size. In frame mode it draws sourceBitmap at full size
     * and the frame bitmap on top; otherwise it draws background, area layers and front image in
     * the order onDraw uses, after writeAreaState has moved the controllers into output space.
     */
    public Bitmap createResultBitmap() {
        Bitmap b;
        if (frameMode) {
            float[] matrixValues = new float[9];
            writeFrameState(cookies);

            Matrix matrix = draggableView.getMatrix();
            b = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            canvas.drawBitmap(sourceBitmap, 0, 0, paint);

            matrix.getValues(matrixValues);

            // The frame matrix is moved from view to bitmap pixels. Example: frameScale 0.5, x
            // translation 150 and frameRect.left 50 give (150 - 50) / 0.5 = 200.
            matrixValues[0] /= draggableView.frameScale;
            matrixValues[4] /= draggableView.frameScale;
            matrixValues[1] /= draggableView.frameScale;
            matrixValues[3] /= draggableView.frameScale;
            matrixValues[2] -= draggableView.frameRect.left;
            matrixValues[5] -= draggableView.frameRect.top;
            matrixValues[2] /= draggableView.frameScale;
            matrixValues[5] /= draggableView.frameScale;
            matrix.setValues(matrixValues);

            // Canvas needs a mutable bitmap, so an immutable frame bitmap is first copied through
            // a cache file; the border drawable is then painted onto that bitmap.
            final Bitmap bm = !draggableView.getBitmap().isMutable() ?
                    BitmapUtils.copyBitmapViaCacheFile(draggableView.getBitmap(), true) :
                    draggableView.getBitmap();
            final Canvas frameCanvas = new Canvas(bm);
            draggableView.getBorderDrawable().draw(frameCanvas);

            canvas.drawBitmap(bm, matrix, paint);
        } else {
            int w;
            int h;

            // Same output size rule as writeAreaState.
            if ((frontImageMoveAllowed = cookies.isFrontImageMoveAllowed()) || !cookies.isAdjustFrontImageSizeMode()) {
                w = sourceBitmap.getWidth();
                h = sourceBitmap.getHeight();
            } else {
                Bitmap b1 = !posterController.getFrontBitmaps().isEmpty() ? (Bitmap) posterController.getFrontBitmaps().get(0) : null;
                if (b1 != null) {
                    w = b1.getWidth();
                    h = b1.getHeight();
                } else {
                    // With no front bitmap there is nothing to compose, so a mutable copy of the
                    // current photo is returned.
                    return PSApplication.getPhoto().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                }
            }

            writeAreaState(cookies, true);

            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            backgroundController.draw(canvas);
            posterController.drawBitmapLayers(backgroundController.getLayer().bitmap, canvas);
            posterController.draw(canvas);
        }
        return b;
    }

    /**
     * Leaves frame mode and takes the draggable view off the layout if it is attached; the view
     * object is kept for later use.
     */
    public void exitFrameMode() {
        frameMode = false;
        if (draggableView != null && draggableView.getParent() != null) {
            removeView(draggableView);
        }
    }

    /**
     * The shorter side of the background draw rect is passed so the controller can place the new
     * photo; backgroundController must exist.
     */
    public void setAreaPhoto(int areaIndex, PhotoPath photoPath) {
        int siz = (int) Math.min(backgroundController.getDrawRect().width(), backgroundController.getDrawRect().height());
        posterController.replaceLayer(areaIndex, photoPath, siz);
    }

    /**
     * Builds fresh cookies for the effect id without resetting offsets and marks the poster as
     * changed.
     */
    public void applyTemplate(int effectId, List<PhotoPath> photoPaths) {
        modified = true;
        applyCookies(PIPEffectCookies.build(effectId), photoPaths, false);
    }

    /**
     * resetOffsets is passed as both the reset flag and the shared-image flag.
     */
    public void applyCookies(PIPEffectCookies cookies, List<PhotoPath> photoPaths, boolean resetOffsets) {
        applyCookiesWithOptions(cookies, photoPaths, resetOffsets, resetOffsets);
    }

    /**
     * Main entry for applying an effect; setBaseBitmap must have run first. It loads a texture or
     * filter when the cookies ask for one, fills the controllers from the cookies, gives each area
     * its photo and then either schedules a delayed refreshLayout or places the areas now.
     */
    public void applyCookiesWithOptions(PIPEffectCookies cookies, List<PhotoPath> photoPaths, boolean resetOffsets, boolean hasSharedImage) {
        if (sourceBitmap == null) {
            return;
        }

        // Stays true until one of the branches at the end, the last queued load or refreshLayout
        // posts false.
        decodeInProgress.postValue(true);

        this.cookies = cookies;
        frontImageMoveAllowed = cookies.isFrontImageMoveAllowed();

        this.keepAreaSizes = hasSharedImage;

        // Cookies that already hold areas are restored by the delayed refreshLayout, unless
        // resetOffsets asks for a new layout.
        boolean refreshLayout = !cookies.getPIPAreas().isEmpty();

        boolean restartBlur = false;

        // On the first call the controller is created and the blur thread must be started.
        if (posterController == null) {
            createPosterController();
            restartBlur = true;
        }

        // A texture is loaded only when the cookies name one above -1 that differs from the
        // current id. On success it is blurred, becomes the base bitmap and no longer needs the
        // blur thread started.
        if (cookies.getTextureId() > -1 && textureId != cookies.getTextureId()) {
            Bitmap b1 = loadTextureBitmap(cookies.getTextureId());
            if (b1 != null) {
                textureId = cookies.getTextureId();
                releaseBlurTask();
                applyBlur(blurLevel, b1);
                setBaseBitmap(b1);
                restartBlur = false;
            }
        }

        // The filter runs on a fresh mutable copy of the session bitmap, so the photo stays
        // unfiltered; leaving a filter puts the plain photo back and restarts the blur.
        if (cookies.getFilterId() > 0) {
            final Bitmap backgroundBitmap = PhotoHolderManager.getInstance().obtainSession(false).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            backgroundImage = new ImageLayer(null, backgroundBitmap, null);
            applyFilter(cookies.getFilterId(), backgroundBitmap);
        } else if (filterId > 0) {
            backgroundImage = new ImageLayer(null, PSApplication.getPhoto().getBitmap(), null);
            restartBlur = true;
        }
        filterId = cookies.getFilterId();

        if (restartBlur) {
            startBlurTask(blurLevel);
        }

        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // A movable front image is sized from the source bitmap; otherwise a shared image is sized
        // from the view and then sets w and h from its first bitmap, and other images use the
        // source bitmap.
        if (frontImageMoveAllowed) {
            posterController.loadCookies(cookies, w, h, getWidth(), getHeight(), true);
        } else {
            if (hasSharedImage) {
                posterController.loadCookiesWithFlags(cookies, getWidth(), getHeight(), getWidth(), getHeight(), false, hasSharedImage);
            } else {
                posterController.loadCookiesWithFlags(cookies, w, h, getWidth(), getHeight(), false, hasSharedImage);
            }
            Bitmap b1 = !posterController.getFrontBitmaps().isEmpty() ? (Bitmap) posterController.getFrontBitmaps().get(0) : null;
            if (hasSharedImage && b1 != null) {
                w = b1.getWidth();
                h = b1.getHeight();
            }

            posterController.setActive(false);
        }

        // Rebuilt each call with the chosen w and h; the last argument is true only for a fixed
        // front image with a shared image.
        backgroundController = new BackgroundLayerController(w, h, getWidth(), getHeight(), !frontImageMoveAllowed && hasSharedImage);
        backgroundController.setLayer(new ImageLayer(null, sourceBitmap, null));
        // Areas are created only when backgroundImage has a bitmap.
        if (backgroundImage != null && backgroundImage.hasBitmap()) {
            posterController.createAreas();
            areaViews = posterController.getLayers();

            // Area i gets photoPaths[i]: an empty path is loaded by a queued task, any other is
            // set right away. Areas past the list show backgroundImage, and with no list at all
            // backgroundImage is applied to every layer.
            if (!refreshLayout || resetOffsets) {
                if (photoPaths != null && !photoPaths.isEmpty()) {
                    for (int i = 0; i < areaViews.length; i++) {
                        final StickerView sticker = areaViews[i];
                        if (sticker == null) {
                            continue;
                        }

                        if (photoPaths.size() > i) {
                            final PhotoPath photoPath = photoPaths.get(i);
                            final int index = i;
                            if (TextUtils.isEmpty(photoPath.getPath())) {
                                synchronized (pendingTasks) {
                                    pendingTasks.add(executor.submit(() -> finishAreaPhoto(index, photoPath)));
                                }
                            } else {
                                setAreaPhoto(i, photoPath);
                                postInvalidate();
                            }
                        } else {
                            sticker.setLayer(backgroundImage);
                        }
                    }
                } else {
                    posterController.applyLayerData(backgroundImage);
                }
            }
        }
        // Frame mode follows the cookies.
        frameMode = cookies.isModeFrames();

        posterController.setBaseX(0);
        posterController.setBaseY(0);
        posterController.updateMatrix(null);

        // Waits 200 ms, then runs refreshLayout on the pool; refreshPending stays true until it
        // finishes.
        if (refreshLayout && !resetOffsets) {
            refreshPending = true;
            getHandler().postDelayed(this::runRefreshAsync, 200L);
        } else if (!frontImageMoveAllowed && hasSharedImage) {
            posterController.setPanX(0);
            posterController.setPanY(0);
            // The areas sit where the front image is drawn: at its bounds, fitted into the view.
            posterController.setLayerPosition(posterController.getBounds().left, posterController.getBounds().top);
            postInvalidate();
            if (pendingTasks.isEmpty()) {
                decodeInProgress.postValue(false);
            }
        } else {
            // Also the path taken after a reset. The front image is placed at its current offsets.
            // The areas start where the front image's bounds are drawn and are moved by its offsets,
            // which the cookies keep as the areas' offsets (the op-14 algorithm places them so).
            posterController.setLayerPosition(posterController.getBounds().left, posterController.getBounds().top);
            // The pan is applied as the translation, so the areas move with the front image.
            posterController.setTranslation(posterController.getPanX(), posterController.getPanY());
            postInvalidate();
            if (pendingTasks.isEmpty()) {
                decodeInProgress.postValue(false);
            }
        }
    }

    /**
     * Children such as the draggable view are drawn first; in frame mode the frame and guide come
     * on top. The guide covers the fitted bitmap: with scale 0.5 and a shift of 250, a 2000x1000
     * bitmap gives a 1000x500 guide at (0, 250).
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frameMode && draggableView != null) {
            draggableView.drawFrame(canvas);
            if (guideOverlay.isEnabled()) {
                guideOverlay.setOffset(matrixValues[2], matrixValues[5]);
                int guideWidth  = (int) (sourceBitmap.getWidth()  * matrixValues[0]);
                int guideHeight = (int) (sourceBitmap.getHeight() * matrixValues[4]);
                guideOverlay.setSize(guideWidth, guideHeight);
                guideOverlay.draw(canvas);
            }
        }
    }

    /**
     * A null bitmap is ignored. backgroundImage is set back to the current photo and not to the
     * given bitmap, so photo-less areas keep showing the photo while the base may be a texture.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        sourceBitmap = bitmap;
        updateImageMatrix();
        backgroundImage = new ImageLayer(null, PSApplication.getPhoto().getBitmap(), null);
        if (!frameMode) {
            guideOverlay.updateBitmap(getWidth());
        }
        postInvalidate();
    }

    /**
     * Empty list until the poster controller exists.
     */
    public List<PhotoPath> getAreaPhotoPathList() {
        if (posterController == null) {
            return new ArrayList<>();
        }
        return posterController.getLayerPhotoPaths();
    }

    /**
     * 0 until the poster controller exists.
     */
    public int getAreasCount() {
        return hasPosterController() ? posterController.layers.length : 0;
    }

    /**
     * -1 before any cookies are set.
     */
    public int getEffectId() {
        return cookies != null ? cookies.getId() : -1;
    }

    public void setTemplate(int id) {
        applyTemplate(id, null);
    }

    /**
     * Needs posterController, which applyCookiesWithOptions creates.
     */
    public void setZoomMode(boolean isZoom) {
        posterController.setActive(isZoom);
    }

    /** In zoom mode the front image takes the scale and rotate gestures. */
    public boolean isZoomMode() {
        return posterController.isActive();
    }

    /**
     * Enters frame mode: drops any filter, creates and attaches the draggable view once, and, when
     * a texture above 0 is loaded, switches the background to id 100001999. It then creates or
     * updates the cookies for the frame id and loads the frame into the view.
     */
    public void showFrame(int frameId) {
        modified = true;
        frameMode = true;
        if (filterId > 0) {
            backgroundImage = new ImageLayer(null, PSApplication.getPhoto().getBitmap(), null);
            filterId = -1;
        }
        if (draggableView == null) {
            draggableView = new ImageDraggableViewLight(getContext(), null);
        }
        if (draggableView.getParent() == null) {
            addView(draggableView);
            draggableView.setBitmap(backgroundImage.bitmap);
            draggableView.setContainerRect(containerRect);

            if (textureId > 0) {
                setBgTextureId(100001999);
            }
        }
        if (cookies == null) {
            cookies = PIPEffectCookies.buildForFrame(frameId);
        } else {
            cookies.setId(frameId);
            cookies.setModeFrames(frameMode);
        }
        draggableView.loadFrame(frameId, 1, 0);
        draggableView.loadFrame(frameId, 1, 1);
        draggableView.invalidate();
    }

    /**
     * Blurs the bitmap in place on the calling thread, only when cookies exist and frame mode or
     * the cookies ask for blur; a null bitmap is ignored. The level is stored even though the work
     * is done here.
     */
    public void applyBlur(int progress, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (cookies != null && (frameMode || cookies.isNeedApplyBlur())) {
            blurApplied = true;
            blurLevel = progress;
            if (pixelBuffer == null || pixelBuffer.length != bitmap.getWidth() * bitmap.getHeight()) {
                pixelBuffer = new int[bitmap.getWidth() * bitmap.getHeight()];
            }
            bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            BlurAlgorithm algorithm = new BlurAlgorithm(
                    pixelBuffer, new NoOpAlgorithmListener() {}, bitmap.getWidth(), bitmap.getHeight(),
                    CustomScrollBar.progressToFraction(progress), UiConstants.sizeSteps);
            algorithm.run();
            bitmap.setPixels(pixelBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            postInvalidate();
        }
    }

    /**
     * Keeps one blur thread while the source size stays the same and rebuilds it, with a new copy
     * of the source, when the size changes; each call offers the new fraction. Example: three
     * slider moves at the same size give one thread and three inputs. It does nothing without
     * cookies or sourceBitmap, or when neither frame mode nor blur is wanted.
     */
    public void startBlurTask(int progress) {
        if (cookies != null && sourceBitmap != null && (frameMode || cookies.isNeedApplyBlur())) {
            blurLevel = progress;
            boolean blurTaskWasNull = blurTask == null;
            boolean needNewBitmap = (blurSourceBitmap == null ||
                    blurSourceBitmap.getWidth() != sourceBitmap.getWidth() || blurSourceBitmap.getHeight() != sourceBitmap.getHeight());
            if (needNewBitmap) {
                blurSourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (blurTaskWasNull || needNewBitmap) {
                releaseBlurTask();
                blurTask = new ProcessingThread<>((pixels, width, height) -> applyPixelsToImage(pixels, width, height), new ProcessingThread.ImageSource() {
                    @Override
                    public int getHeight4() {
                        return blurSourceBitmap.getHeight();
                    }

                    @Override
                    public void writePixels(int[] pixels) {
                        blurSourceBitmap.getPixels(pixels, 0, blurSourceBitmap.getWidth(), 0, 0, blurSourceBitmap.getWidth(), blurSourceBitmap.getHeight());
                    }

                    @Override
                    public int getWidth4() {
                        return blurSourceBitmap.getWidth();
                    }
                }, 1300);
            }
            blurTask.offerInput(new float[]{CustomScrollBar.progressToFraction(progress)});
        }
    }

    /**
     * Needs draggableView, so showFrame must have run; it puts back the values writeFrameState
     * saved and replaces the current cookies.
     */
    public void restoreFrameState(PIPEffectCookies cookies) {
        this.cookies = cookies;

        blurLevel = cookies.getBlurLevel();
        //restore hollow frame parameters from new cookies
        draggableView.setRotateAngle(cookies.hRotation);
        draggableView.setScaleFactor(cookies.hScaleX);
        draggableView.setTranslationX(cookies.hTranslationX);
        draggableView.setTranslationY(cookies.hTranslationY);
        draggableView.setNewX(cookies.hX);
        draggableView.setNewY(cookies.hY);
    }

    /**
     * Puts the saved source rects and zoom back into the stickers, with the saved position scaled
     * by rk, the ratio of the current layer's side ratio to the saved one. Example: saved 0.5 and
     * current 0.25 give rk 0.5, so srcRectLeft 0.25 of a 1200-wide background moves the rect by
     * 150 and not 300.
     */
    public void restoreAreaRects(PIPEffectCookies cookies) {
        Bitmap bm = backgroundImage.bitmap;
        List<PIPEffectCookies.PIPArea> areas = cookies.getPIPAreas();

        if (posterController != null) {
            areaViews = posterController.getLayers();
        }

        for (int i = 0; i < areaViews.length; i++) {
            final StickerView sticker = areaViews[i];
            if (sticker == null) {
                continue;
            }

            if (areas != null && areas.size() > i) {
                ImageLayer l = sticker.getLayer();

                PIPEffectCookies.PIPArea area = areas.get(i);
                float sr = area.sideRatio;
                if (l != null && l.bitmap != null) {
                    sr = Math.max(l.bitmap.getWidth(), l.bitmap.getHeight()) / (float) Math.max(bm.getWidth(), bm.getHeight());
                }

                float rk = sr / area.sideRatio;

                RectF r = new RectF(0, 0, bm.getWidth() / area.scale, bm.getHeight() / area.scale);
                r.offset(area.srcRectLeft * bm.getWidth() * rk, area.srcRectTop * bm.getHeight() * rk);
                Rect rect = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);

                sticker.setRect(rect);
                sticker.setZoom(area.scale);
            }
        }
    }

    /**
     * After this the executor service rejects new tasks, so this view cannot queue loads again if
     * it is attached later.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        areaClickListener = null;
        releaseResources();
        executor.shutdown();
    }

    /**
     * Three cases: frame mode draws only the fitted base bitmap, since the frame comes in
     * dispatchDraw; with a background controller it draws background, area layers and front image;
     * otherwise it draws the fitted base bitmap. The guide, when on, follows the area being shown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }

        if (frameMode) {
            canvas.drawBitmap(sourceBitmap, imageMatrix, paint);
        } else if (backgroundController != null) {
            backgroundController.draw(canvas);
            if (posterController != null) {
                posterController.drawBitmapLayers(backgroundController.getLayer().bitmap, canvas);
                posterController.draw(canvas);
            }
            if (guideOverlay.isEnabled()) {
                RectF bgRect = backgroundController.getDrawRect();
                int guideWidth  = (int) bgRect.width();
                int guideHeight = (int) bgRect.height();
                guideOverlay.setOffset(bgRect.left, bgRect.top);
                guideOverlay.setSize(guideWidth, guideHeight);
                guideOverlay.draw(canvas);
            }
        } else {
            canvas.drawBitmap(sourceBitmap, imageMatrix, paint);
            if (guideOverlay.isEnabled()) {
                guideOverlay.setOffset(matrixValues[2], matrixValues[5]);
                int guideWidth  = (int) (sourceBitmap.getWidth()  * matrixValues[0]);
                int guideHeight = (int) (sourceBitmap.getHeight() * matrixValues[4]);
                guideOverlay.setSize(guideWidth, guideHeight);
                guideOverlay.draw(canvas);
            }
        }
    }

    /**
     * Keeps the container rect and the fitted matrix in step with the view's size and tells the
     * listener.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        getDrawingRect(drawingRect);
        containerRect.set(drawingRect);
        updateImageMatrix();
        if (draggableView != null) {
            draggableView.setContainerRect(containerRect);
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged();
        }
    }

    /**
     * In frame mode every event goes to the draggable view. Otherwise up, cancel and pointer-up
     * reach both controllers so their gestures end, then return the default result. Down and move
     * call the default handler, while pointer-down skips it; both then go to routing: a movable
     * front image gets the event first, the background gets it when the main area is active or
     * when it is unused and inside its bounds, and a fixed front image gets it last.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (frameMode) {
            if (draggableView == null) {
                return super.onTouchEvent(e);
            }
            boolean touchRes = draggableView.handleTouch(e);
            draggableView.updateFrame();
            invalidate();
            return touchRes;
        }

        if (backgroundController == null) {
            return super.onTouchEvent(e);
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (backgroundController != null) {
                    backgroundController.onTouchEvent(e);
                }

                handleAreaTouch(e);
                return super.onTouchEvent(e);
            default:
                return super.onTouchEvent(e);
        }

        boolean consumed = false;

        if (!mainAreaActive && frontImageMoveAllowed) {
            consumed = handleAreaTouch(e);
        }

        if (backgroundController != null &&
                (mainAreaActive || (!consumed && backgroundController.contains(e.getX(), e.getY())))) {
            consumed |= backgroundController.onTouchEvent(e);
        }

        if (!mainAreaActive && !frontImageMoveAllowed) {
            consumed |= handleAreaTouch(e);
        }

        if (consumed) {
            invalidate();
        }
        return consumed;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Stored so rebuilt controllers get the flip again; the vertical setter below works the same
     * way.
     */
    public void setBackgroundFlipHorizontally(boolean flipped) {
        backgroundFlipHorizontally = flipped;
        if (backgroundController != null) {
            backgroundController.setFlipHorizontal(flipped);
        }
        invalidate();
    }

    public void setBackgroundFlipVertically(boolean flipped) {
        backgroundFlipVertically = flipped;
        if (backgroundController != null) {
            backgroundController.setFlipVertical(flipped);
        }
        invalidate();
    }

    /**
     * Ignored before the background controller exists or when the id is unchanged. A new texture
     * is blurred and becomes the base. When the front image is movable or not in adjust mode, the
     * controllers are rebuilt for the texture size, unless that size already matches the
     * controller and adjust mode is on.
     */
    public void setBgTextureId(int textureId) {
        if (backgroundController == null) {
            return;
        }
        if (textureId != this.textureId) {
            this.textureId = textureId;
            Bitmap b = loadTextureBitmap(textureId);
            if(b != null) {
                backgroundController.setLayer(new ImageLayer(null, b, null));
                releaseBlurTask();
                applyBlur(blurLevel, b);
                setBaseBitmap(b);

                if (cookies.isFrontImageMoveAllowed() || !cookies.isAdjustFrontImageSizeMode()) {
                    int w = b.getWidth();
                    int h = b.getHeight();

                    if (w == posterController.getViewWidth() &&
                            h == posterController.getViewHeight() &&
                            cookies.isAdjustFrontImageSizeMode()) {
                        return;
                    }
                    frontImageMoveAllowed = cookies.isFrontImageMoveAllowed();
                    posterController.loadCookiesWithFlags(cookies, w, h, getWidth(), getHeight(), frontImageMoveAllowed, cookies.isAdjustFrontImageSizeMode());

                    posterController.createAreas();
                    posterController.applyLayerData(backgroundImage);

                    backgroundController.resize(w, h, getWidth(), getHeight(), false);
                    backgroundController.setLayer(new ImageLayer(null, b, null));

                    posterController.setLayerPosition(posterController.getPanX(), posterController.getPanY());
                    posterController.setBaseX(0);
                    posterController.setBaseY(0);

                    posterController.setTranslation(0, 0);
                    // Area translations are cleared so the areas start at the layer position set
                    // above.
                    for (StickerView s : areaViews) {
                        if (s != null) {
                            s.setTranslateX(0);
                            s.setTranslateY(0);
                        }
                    }
                    posterController.updateMatrix(null);

                    backgroundController.setFlipHorizontal(backgroundFlipHorizontally);
                    backgroundController.setFlipVertical(backgroundFlipVertically);
                    posterController.setLayersEnabled(imageFlipHorizontally);
                    posterController.setLayersVisible(imageFlipVertically);
                }
            }
            postInvalidate();
        }
    }

    /**
     * Stored for the same reason as the background flips; the vertical setter below works the same
     * way.
     */
    public void setImageFlipHorizontally(boolean flipped) {
        imageFlipHorizontally = flipped;
        if (posterController != null) {
            posterController.setLayersEnabled(flipped);
        }
        invalidate();
    }

    public void setImageFlipVertically(boolean flipped) {
        imageFlipVertically = flipped;
        if (posterController != null) {
            posterController.setLayersVisible(flipped);
        }
        invalidate();
    }

    public void setOnPosterAreaClickListener(LayerClickListener listener) {
        areaClickListener = listener;
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * Drops layers, guide data and the blur thread, and empties the load bookkeeping; queued
     * futures are removed from the list, not cancelled.
     */
    public void releaseResources() {
        if (posterController != null) {
            posterController.clearLayers();
        }

        guideOverlay.clear();

        releaseBlurTask();
        synchronized (pendingTasks) {
            pendingTasks.clear();
            finishedTaskCount = 0;
        }
    }

    /**
     * Writes into a clone, so the held cookies stay as they are; saveForSwitch goes to
     * writeAreaState as apply, which also moves the controllers into output pixel space.
     */
    public PIPEffectCookies exportCookies(boolean saveForSwitch) {
        PIPEffectCookies result = cookies.cloneObject();
        if (frameMode) {
            writeFrameState(result);
        } else {
            writeAreaState(result, saveForSwitch);
        }
        return result;
    }

    public boolean isKeepAreaSizes() {
        return keepAreaSizes;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public LiveData<Boolean> getDecodeBitmapsInProgressLiveData() {
        return decodeInProgress;
    }

    /**
     * Only stores the level; applyBlur or startBlurTask applies it.
     */
    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    /**
     * Read by onTouchEvent to send touches to the background.
     */
    public void setMainAreaActive(boolean mainAreaActive) {
        this.mainAreaActive = mainAreaActive;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
