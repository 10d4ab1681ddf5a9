/*
 * Removes red eye from the current editable image, either per detected eye or on a selection the
 * user draws. When faces were detected, onCreate builds one RedEyeCookie per eye with a rectangle
 * around it, lists them and zooms onto the first; otherwise the user zooms and selects an area by
 * hand. The red-eye button runs EffectAlgorithm on a rectangle's pixels in the background, and
 * listenerFor and onPixelsReady write the result back into the selection view's bitmap; applyFixes
 * instead rebuilds the whole image from the original synchronously. The cookies list,
 * selectionRect and redEyeTask are shared across these steps, and saveResult stores the cookies as
 * the operation together with the view's bitmap.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RedEyeAdapter;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.RedEyeCookie;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;
import com.ixlevia.telmelix.visual.components.ZoomController;
import com.ixlevia.telmelix.visual.components.SelectionTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorRedEyesActivity extends EditorBaseActivity implements PixelTaskListener, View.OnClickListener, MiniatureClickListener {
    private EditorSelectionView selectionView;
    private ZoomController zoomState;
    private SelectionTouchListener touchListener;
    protected EditableImage psData;
    /**
     * One entry per eye rectangle. Each cookie's params hold left, top, right and bottom in bitmap
     * pixels, followed by the bitmap width and height, plus a fixed flag.
     */
    private ArrayList<RedEyeCookie> cookies = new ArrayList<>();
    private View fixButton;
    /**
     * Switches the whole screen between per-eye mode (a list, with fixes toggled per cookie) and
     * manual mode (each press adds a new fixed cookie from the selection).
     */
    private boolean facesFound = false;
    private RedEyeAdapter cookieAdapter;

    /**
     * The most recently created effect task; whether it has source pixels decides whether Back and
     * apply have something to save.
     */
    private ImagePixelTask redEyeTask;
    /**
     * The rectangle that onPixelsReady writes into; listenerFor sets it just before delegating, so
     * each result lands where its task started.
     */
    private RectF selectionRect;
    private BottomBar bottomBar;
    private View undoButton;
    private View redoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_red_eyes);
        setOperationTitle(R.string.red_eye);

        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        psData = PSApplication.getEditableImage();
        RecyclerView cookieRecyclerView = (RecyclerView) findViewById(com.ironsource.sdk.mediation.R.id.recycler_view);
        selectionView = (EditorSelectionView) findViewById(R.id.selection_view);

        // The zoom controller, the touch listener and the selection view share one zoom state: the
        // listener changes it and the view draws with it.
        zoomState = new ZoomController();
        touchListener = new SelectionTouchListener(selectionView);
        touchListener.setTransformController(zoomState);
        selectionView.setZoomState(zoomState.getZoomState());
        selectionView.setOnTouchListener(touchListener);
        selectionView.setDrawMarkers(false);
        // The view gets a copy, so fixes do not touch psData's bitmap until saveResult.
        selectionView.setImage(BitmapUtils2.copy(psData.getBitmap()));
        selectionView.requestInitRect();
        zoomState.setZoomSource(selectionView.getAspectQuotient());


        // Only on a fresh start; after recreation cookies stays empty and facesFound false, so the
        // screen opens in manual mode.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(102));
            if (restoreFromOperation(operationPosition)) {
                // Detected cookies are marked as such while manual ones are not, so a restored list
                // counts as face-based only when its cookies were detected.
                facesFound = !cookies.isEmpty() && cookies.get(0).isEyeDetected();
                applyFixes();
            } else {
                cookies = new ArrayList<>();
                // Face mode needs at least one face and one eye position; otherwise the zoom is
                // reset for manual selection.
                if (psData.getFaces() != null && psData.getFaces().size() > 0 && psData.getEyePositions().size() > 0) {
                    facesFound = true;

                    for (int i = 0; i < psData.getFaces().size(); i++) {
                        // An eye defaults to (-1, -1) when the face has no matching landmark; with
                        // a 20-pixel margin the clamping below turns that into a rectangle from 0
                        // to 19.
                        PointF leftEye = new PointF(-1, -1);
                        PointF rightEye = new PointF(-1, -1);

                        List<Landmark> eyes = psData.getFaces().valueAt(i).getLandmarks();
                        for (Landmark eye : eyes) {
                            if (eye.getType() == Landmark.LEFT_EYE) {
                                leftEye = eye.getPosition();
                            } else if (eye.getType() == Landmark.RIGHT_EYE) {
                                rightEye = eye.getPosition();
                            }
                        }

                        // The rectangle reaches one tenth of the face width on each side of the
                        // eye and is clamped to the bitmap. For a 200-wide face the margin is 20,
                        // so a left eye at (15, 100) in a 1000x800 bitmap gives left 0 (since -5
                        // is clamped), top 80, right 35 and bottom 120.
                        float margin = psData.getFaces().valueAt(i).getWidth() / 10;

                        float[] params = new float [6];
                        params[0] = (leftEye.x - margin) > 0 ? (leftEye.x - margin) : 0;
                        params[1] = (leftEye.y - margin) > 0 ? (leftEye.y - margin) : 0;
                        params[2] = (leftEye.x + margin) < psData.getBitmap().getWidth() ? (leftEye.x + margin) : psData.getBitmap().getWidth();
                        params[3] = (leftEye.y + margin) < psData.getBitmap().getHeight() ? (leftEye.y + margin) : psData.getBitmap().getHeight();
                        params[4] = psData.getBitmap().getWidth();
                        params[5] = psData.getBitmap().getHeight();

                        // true marks the cookie as detected, and the face is kept for focusOnFace.
                        RedEyeCookie cookie1 = new RedEyeCookie(params, true, psData.getFaces().valueAt(i));
                        cookies.add(cookie1);

                        params = new float [6];
                        params[0] = (rightEye.x - margin) > 0 ? (rightEye.x - margin) : 0;
                        params[1] = (rightEye.y - margin) > 0 ? (rightEye.y - margin) : 0;
                        params[2] = (rightEye.x + margin) < psData.getBitmap().getWidth() ? (rightEye.x + margin) : psData.getBitmap().getWidth();
                        params[3] = (rightEye.y + margin) < psData.getBitmap().getHeight() ? (rightEye.y + margin) : psData.getBitmap().getHeight();
                        params[4] = psData.getBitmap().getWidth();
                        params[5] = psData.getBitmap().getHeight();

                        RedEyeCookie cookie2 = new RedEyeCookie(params, true, psData.getFaces().valueAt(i));
                        cookies.add(cookie2);
                    }
                } else {
                    resetZoom();
                }
            }
        }

        if (facesFound) {
            for (RedEyeCookie cookie : cookies) {
                // Each cookie gets a crop of the image covering its rectangle, sized right minus
                // left by bottom minus top after int casts; the example rectangle above yields a
                // 35x40 crop. Restored and newly detected cookies both take this path.
                cookie.setBitmap(Bitmap.createBitmap(psData.getBitmap(), (int) cookie.getParams()[0], (int) cookie.getParams()[1], (int) (cookie.getParams()[2] - cookie.getParams()[0]), (int) (cookie.getParams()[3] - cookie.getParams()[1])));
            }

            // Focuses on the first eye 200 ms later, after onCreate has returned.
            selectionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusOnFace(cookies.get(0).getParams(), cookies.get(0).getFace());
                }
            }, 200);

            cookieRecyclerView.setVisibility(View.VISIBLE);
            cookieAdapter = new RedEyeAdapter(this, cookies);
            // Selects the first cookie, matching the eye focused above; updateButtons reads this
            // position.
            cookieAdapter.setSelectedPosition(0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL.
            layoutManager.setOrientation(0);
            cookieRecyclerView.setLayoutManager(layoutManager);
            cookieRecyclerView.setAdapter(cookieAdapter);
        }

        updateButtons();

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With no task yet, or a task without source pixels, there is nothing to save and
                // Back just finishes; otherwise confirmExit is called.
                if (redEyeTask == null || redEyeTask.getSourcePixels() == null) {
                    finish();
                    return;
                }
                confirmExit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        selectionView.setOnTouchListener(null);
        // Detaches the touch listener and every observer of the zoom state once the activity is
        // destroyed.
        zoomState.getZoomState().deleteObservers();
    }

    @Override
    protected void onDiscardCancelled() {
        // Saves on a new single-thread executor; shutdown lets that one task complete before the
        // thread ends.
        showProgress();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::saveResult);
        executor.shutdown();
    }

    /**
     * Saves only when an effect task exists and has source pixels, because saveResult reads them
     * from redEyeTask; otherwise finishes without saving.
     */
    private void handleBackPress() {
        if (redEyeTask != null && redEyeTask.getSourcePixels() != null) {
            onDiscardCancelled();
            return;
        }
        finish();
    }

    /**
     * Rebuilds the bottom bar. The fields undoButton and redoButton hold the zoom-in and zoom-out
     * buttons, and fixButton holds the red-eye toggle, whose selected state follows the selected
     * cookie's fixed flag in face mode.
     */
    private void updateButtons() {
        bottomBar.removeAllViews();
        undoButton = bottomBar.addZoomInButton();
        redoButton = bottomBar.addZoomOutButton();
        fixButton = bottomBar.addRedEyeButton();

        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();

        if (facesFound) {
            fixButton.setSelected(cookies.get(cookieAdapter.getSelectedPosition()).isFixed());
        } else {
            fixButton.setSelected(false);
        }
        updateUndoRedo();
    }

    /**
     * Saves the result
     */
    private void saveResult() {
        // The whole cookie list becomes the operation's cookie, so restoreFromOperation can
        // rebuild the per-eye state later. The view's bitmap holds every applied fix and is added
        // as a new operation when operationPosition is -1, or replaces the edited operation
        // otherwise.
        Operation operation = new Operation(102, cookies);

        Bitmap result = selectionView.getImageBitmap();
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, result);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, result);
        }

        // Reads the source pixels from the last task, so redEyeTask must not be null when this
        // runs.
        psData.setBitmap2(result, redEyeTask.getSourcePixels());

        logSaveEvent(operation.name());

        dismissProgressDialog();

        setResult(RESULT_OK);
        finish();
    }

    private boolean restoreFromOperation(int operationPosition) {
        Operation operation = AppCore.getOperationsManager().getOperation(operationPosition);
        // Accepts only operations of type 102, the type saveResult writes, and takes their cookie
        // list as is.
        if (operation != null && operation.type() == 102) {
            cookies = (ArrayList<RedEyeCookie>) operation.cookie();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the displayed image from a fresh copy of the original, running the effect
     * synchronously on each fixed cookie's rectangle in list order, while unfixed rectangles keep
     * their original pixels. This is how a fix is undone: the flag is cleared and all remaining
     * fixes are reapplied.
     */
    private void applyFixes() {
        Bitmap bitmap = BitmapUtils2.copy(psData.getBitmap());

        for (RedEyeCookie cookie : cookies) {
            if (cookie.isFixed()) {
                // The buffer holds width times height of the rectangle; with the stride equal to
                // the width, getPixels and setPixels read and write the same region row by row.
                int[] pixels = new int[((int) (cookie.getParams()[2] - cookie.getParams()[0])) * ((int) (cookie.getParams()[3] - cookie.getParams()[1]))];
                bitmap.getPixels(pixels, 0, (int) (cookie.getParams()[2] - cookie.getParams()[0]), (int) cookie.getParams()[0], (int) cookie.getParams()[1], (int) (cookie.getParams()[2] - cookie.getParams()[0]), (int) (cookie.getParams()[3] - cookie.getParams()[1]));


                // There is no listener and run() executes on the calling thread; the same array is
                // written back afterwards, so the result is read from it. redEyeTask ends up as
                // the last fixed cookie's task.
                redEyeTask = new EffectAlgorithm(pixels, null, (int) (cookie.getParams()[2] - cookie.getParams()[0]), (int) (cookie.getParams()[3] - cookie.getParams()[1]), -103);
                redEyeTask.run();

                bitmap.setPixels(pixels, 0, (int) (cookie.getParams()[2] - cookie.getParams()[0]), (int) cookie.getParams()[0], (int) cookie.getParams()[1], (int) (cookie.getParams()[2] - cookie.getParams()[0]), (int) (cookie.getParams()[3] - cookie.getParams()[1]));
            }
        }

        selectionView.setImage(bitmap);

        // Invalidation is posted through historyManager rather than called directly.
        historyManager.post(new Runnable() {
            @Override
            public void run() {
                selectionView.invalidate();
            }
        });
    }

    private void resetZoom() {
        // A pan of 0.5 on both axes with zoom 1 shows the whole image, since pan values are
        // fractions of the image size as in focusOnFace; after observers are notified, the
        // selection rectangle is reinitialised.
        zoomState.getZoomState().setPanX(0.5f);
        zoomState.getZoomState().setPanY(0.5f);
        zoomState.getZoomState().setZoom(1f);
        zoomState.getZoomState().notifyObservers();

        touchListener.redraw();
        selectionView.requestInitRect();
    }

    private void focusOnFace(float[] params, Face face) {
        // Manual cookies have no face, so nothing happens for them.
        if (face == null) {
            return;
        }

        // The zoom is the larger ratio of bitmap size to face size before clamping: a 250x200 face
        // in a 1000x800 bitmap gives max(4, 4) = 4. The pan centres on the face, so a face at x
        // 400 gives (400 + 125) / 1000 = 0.525.
        float currentZoom = Math.max(params[4] / face.getWidth(), params[5] / face.getHeight());
        zoomState.getZoomState().setPanX((face.getPosition().x + (face.getWidth() / 2f)) / params[4]);
        zoomState.getZoomState().setPanY((face.getPosition().y + (face.getHeight() / 2f)) / params[5]);
        zoomState.getZoomState().setZoom(currentZoom);
        zoomState.clampZoom();
        zoomState.getZoomState().notifyObservers();
        touchListener.redraw();
        selectionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 100 ms the eye rectangle is mapped from bitmap to view coordinates using
                // the drawn source and destination rectangles, with viewX = (x - src.left) *
                // dst.width / src.width + dst.left and likewise for y; the result becomes the
                // selection.
                float quotientX = selectionView.getRectDst().width() / selectionView.getRectSrc().width();
                float quotientY = selectionView.getRectDst().height() / selectionView.getRectSrc().height();
                zoomState.setViewPoints(((params[0] * quotientX) - (selectionView.getRectSrc().left*quotientX)) + selectionView.getRectDst().left, ((params[1] * quotientY) - (selectionView.getRectSrc().top*quotientY)) + selectionView.getRectDst().top, ((params[2] * quotientX)  - (selectionView.getRectSrc().left*quotientX)) + selectionView.getRectDst().left, ((params[3] * quotientY) - (selectionView.getRectSrc().top*quotientY)) + selectionView.getRectDst().top);
            }
        }, 100);
    }

    private void updateUndoRedo() {
        // The zoom buttons are enabled only while the touch listener can still zoom in or out.
        if (undoButton != null) undoButton.setEnabled(touchListener.canZoomIn());
        if (redoButton != null) redoButton.setEnabled(touchListener.canZoomOut());
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onPixelsReady(int[] result, int width, int height) {
        // Writes the processed block into the bitmap the view currently shows, at selectionRect,
        // which listenerFor sets just before this call; the block's size comes from the rectangle,
        // and the width and height arguments go unused.
        Bitmap bitmap = selectionView.getImageBitmap();
        bitmap.setPixels(result, 0, (int) selectionRect.width(), (int) selectionRect.left, (int) selectionRect.top, (int) selectionRect.width(), (int) selectionRect.height());
        historyManager.post(new Runnable() {
            @Override
            public void run() {
                selectionView.invalidate();
            }
        });
    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Binds the rectangle given at task start, so the write-back uses it even if a later press
     * reassigns selectionRect.
     */
    private PixelTaskListener listenerFor(final RectF rect) {
        return new PixelTaskListener() {
            @Override
            public void onError(Throwable e) {
                EditorRedEyesActivity.this.onError(e);
            }

            @Override
            public void onPixelsReady(int[] result, int width, int height) {
                selectionRect = rect;
                EditorRedEyesActivity.this.onPixelsReady(result, width, height);
            }

            @Override
            public void onMessage(String message) {
                EditorRedEyesActivity.this.onMessage(message);
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar_zoom_in:
                touchListener.zoomIn();
                updateUndoRedo();
                break;
            case R.id.bottom_bar_zoom_out:
                touchListener.zoomOut();
                updateUndoRedo();
                break;
            case R.id.red_eye_button:
                if (facesFound) {
                    // A fixed cookie is unfixed by rebuilding the image from the original through
                    // applyFixes.
                    if (cookies.get(cookieAdapter.getSelectedPosition()).isFixed()) {
                        cookies.get(cookieAdapter.getSelectedPosition()).setFixed(false);
                        applyFixes();
                    } else {
                        cookies.get(cookieAdapter.getSelectedPosition()).setFixed(true);
                        // Pixels come from the view's current bitmap, so earlier fixes stay in
                        // place; start() runs the task asynchronously, and onPixelsReady writes
                        // the result.
                        selectionRect = selectionView.getSelectionRect();

                        Bitmap temp = selectionView.getImageBitmap();
                        int[] pixels = new int[((int) (selectionRect).width()) * ((int) (selectionRect).height())];
                        temp.getPixels(pixels, 0, (int) (selectionRect).width(), (int) (selectionRect).left, (int) (selectionRect).top, (int) (selectionRect).width(), (int) (selectionRect).height());

                        redEyeTask = new EffectAlgorithm(pixels, listenerFor(new RectF(selectionRect)), (int) (selectionRect).width(), (int) (selectionRect).height(), -103);
                        redEyeTask.start();
                    }
                } else {
                    // Manual mode: each press adds a new fixed cookie from the selection, with the
                    // detected flag false and no face, so focusOnFace ignores it.
                    selectionRect = selectionView.getSelectionRect();
                    float[] params = new float [6];
                    params[0] = selectionRect.left;
                    params[1] = selectionRect.top;
                    params[2] = selectionRect.right;
                    params[3] = selectionRect.bottom;
                    params[4] = psData.getBitmap().getWidth();
                    params[5] = psData.getBitmap().getHeight();

                    RedEyeCookie cookie = new RedEyeCookie(params, false, null);
                    cookie.setFixed(true);
                    cookies.add(cookie);

                    // Here the pixels are read from psData's bitmap, the original image, not from
                    // the view's bitmap.
                    Bitmap temp = psData.getBitmap();
                    int[] pixels = new int[((int) (selectionRect).width()) * ((int) (selectionRect).height())];
                    temp.getPixels(pixels, 0, (int) (selectionRect).width(), (int) (selectionRect).left, (int) (selectionRect).top, (int) (selectionRect).width(), (int) (selectionRect).height());

                    redEyeTask = new EffectAlgorithm(pixels, listenerFor(new RectF(selectionRect)), (int) (selectionRect).width(), (int) (selectionRect).height(), -103);
                    redEyeTask.start();
                }

                // In manual mode the toggle is never shown selected, because presses add cookies
                // instead of toggling them.
                if (facesFound) {
                    fixButton.setSelected(cookies.get(cookieAdapter.getSelectedPosition()).isFixed());
                } else {
                    fixButton.setSelected(false);
                }

                break;
            case R.id.bottom_bar_apply_button:
                // The apply button saves when a task has produced source pixels; otherwise it just
                // finishes.
                handleBackPress();
                break;
        }
    }

    @Override
    public boolean onMiniatureClick(RecyclerView.Adapter a, View v, int i, long id) {
        // The adapter was built on the cookies list, so the tapped index picks the cookie
        // directly; its face is focused and the toggle synced.
        cookieAdapter.setSelectedPosition(i);
        focusOnFace(cookies.get(i).getParams(), cookies.get(i).getFace());
        fixButton.setSelected(cookies.get(i).isFixed());
        return true;
    }
}
