/*
 * Applies effects by id to the current session photo on a background thread and saves each
 * labelled result as an image. testEffect copies the source pixels, picks EffectRunner with a mask
 * cookie for ordinary effects or PipEffectTask for PIP effects, and calls run() on it directly.
 * The task reports back through onPixelsReady or onError. currentId, count, failed and worker are
 * set before run() so those callbacks can label the image, release the task and mark failure.
 * testEffect reads failed after run() returns, so a failure counts only if onError was called by
 * then.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.algorithm.EffectRunner;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PipEffectTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

import app.effects.EffectStore;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Vector;

public class EffectsTest implements Runnable, PixelTaskListener {
    private ImagePixelTask worker;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private int count;
    /**
     * Stays true in this class, so every saved result carries the index/id label and, when found,
     * the pack name.
     */
    private boolean drawLabels = true;
    private int currentId;
    private ArrayList<Integer> ids;
    /**
     * Cleared at the start of each effect and set by onError; testEffect reports false when it is
     * set.
     */
    private boolean failed;

    public EffectsTest(final ArrayList<Integer> ids) {
        this();
        this.ids = ids;
    }

    public EffectsTest() {
        sourceBitmap = PhotoHolderManager.getInstance().getSession2().getBitmap();
        // Mutable copy, so labels are drawn on the output and never on the session bitmap.
        // onPixelsReady replaces it when a result has other dimensions.
        this.resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private boolean testEffect(int effectId) {
        currentId = effectId;
        failed = false;
        count++;
        Logger2.d("::::test effect: %s", effectId);
        try {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            int[] pixels = new int[w * h];
            sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            if (!EffectRunner.isPipEffect(effectId)) {
                Logger2.d("::::working with w: %s h: %s", w, h);
                // Used as the first effect parameter for every ordinary effect.
                int level = 50;
                MaskAlgorithmCookie cookie = new MaskAlgorithmCookie(new Vector<ColorSplashPath>(), effectId, 1, new float[]{level, 0});
                EffectRunner algorithm = new EffectRunner(pixels, w, h, cookie, this);
                worker = algorithm;
                algorithm.run();
            } else {
                EditableImage img = PhotoHolderManager.getInstance().getSession2();
                PIPEffectCookies cookies = PIPEffectCookies.build(effectId);
                PipEffectTask pipEffectTask = new PipEffectTask(pixels, w, h, cookies, img, this);
                worker = pipEffectTask;
                pipEffectTask.run();
            }
        } catch (Exception e) {
            Logger2.d("::::error in effect: %s", effectId);
            return false;
        }
        // An effect fails either by throwing during setup or run, or by reporting through onError.
        return !failed;
    }

    @Override
    public void onError(Throwable t) {
        failed = true;
        Logger2.e(t, "::::Error: ");
    }

    @Override
    public void onPixelsReady(int[] result, int w, int h) {
        // Releases the task that produced this result before drawing; the result array is still
        // read below.
        if (worker != null) {
            worker.release();
        }
        if (result != null) {
            try {
                int rw = resultBitmap.getWidth();
                int rh = resultBitmap.getHeight();
                // Equal sizes keep the existing bitmap; otherwise a new one of the result's size
                // is allocated, so setPixels always writes into a bitmap exactly w by h.
                if (rw == w && rh == h) {
                    w = rw;
                    h = rh;
                } else {
                    // result size differs from the current bitmap: allocate a matching one
                    resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                resultBitmap.setPixels(result, 0, w, 0, 0, w, h);
                if (drawLabels) {
                    Canvas c = new Canvas(resultBitmap);
                    String textId = "INDEX: " + Integer.toString(count) + " ID: " + Integer.toString(currentId);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTextSize(75.0f);
                    textPaint.setColor(-16711936);
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(textId, 0, textId.length(), bounds);
                    // Subtraction binds before the shift, so the label is centred: for w 1000 and
                    // a 400 px wide label, x = 600 >> 1 = 300. The baseline sits at half the
                    // height.
                    float x = (float) (w - bounds.width() >> 1);
                    int y = h >> 1;
                    c.drawText(textId, x, (float) y, textPaint);
                    // Looks up the effect's pack only to print its name; a missing pack gives an
                    // empty name, and the second line is skipped.
                    int packId = EffectStore.getInstance().getItem(currentId).getPackId();
                    PackItem item = AppCore.getPackManager().getPack(packId);
                    String packName = item != null ? item.getName() : "";
                    if (!packName.isEmpty()) {
                        textPaint.getTextBounds(packName, 0, packName.length(), bounds);
                        x = (float) (w - bounds.width() >> 1);
                        y += 100;
                        c.drawText(packName, x, (float) y, textPaint);
                    }
                }
                FileIOTools.save2file(resultBitmap, null);
            } catch (Exception e) {
                Logger2.e(e, "::::Error: ");
            }
        }
    }

    @Override
    public void onMessage(String message) {
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Logger2.d("::::================effects tests================");
        Logger2.d("::::width: %s height: %s", sourceBitmap.getWidth(), sourceBitmap.getHeight());
        boolean success = true;
        // Without an explicit list, ids 1001 through 1180 inclusive are all tried, PIP or not.
        if (ids == null || ids.isEmpty()) {
            // no ids given: test the default effect range
            int startId = 1001;
            int endId = 1180;
            for (int i = startId; i <= endId; i++) {
                if (!testEffect(i)) {
                    success = false;
                }
            }
        } else {
            for (Integer id : ids) {
                // With an explicit list, only PIP effect ids are tested. Others are logged as
                // skipped and do not affect success.
                if (EffectRunner.isPipEffect(id)) {
                    if (!testEffect(id)) {
                        success = false;
                    }
                } else {
                    Logger2.d("::::skip id: %s", id);
                }
            }
        }
        Logger2.d("::::==========DONE success: %s=========", success);
    }
}
