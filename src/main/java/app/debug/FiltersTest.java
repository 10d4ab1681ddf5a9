/*
 * Runs filters by id over the current session photo on a background thread and saves each labelled
 * output. run() takes the given ids, or, when none are given, every filter in FilterCategories'
 * ordered list. testFilter copies the source pixels, builds the algorithm through
 * AlgorithmIdFactory with parameters {0, 0}, and calls run() on it directly. The result arrives
 * through onPixelsReady, which releases the task, copies the pixels into the reusable result
 * bitmap, stamps the index/id and filter name, and saves. currentId and count are set before each
 * run so the callback labels the right filter.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.lib.data.Filter;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

import collections.AlgorithmIdFactory;
import filters.FilterCategories;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class FiltersTest implements Runnable, PixelTaskListener {
    private ImagePixelTask worker;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private int count;
    private int currentId;
    private ArrayList<Integer> ids;

    public FiltersTest(final ArrayList<Integer> ids) {
        this();
        this.ids = ids;
    }

    public FiltersTest() {
        sourceBitmap = PhotoHolderManager.getInstance().getSession2().getBitmap();
        this.resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private boolean testFilter(int filterId) {
        currentId = filterId;
        count++;
        Logger2.d("::::test effect: %s", filterId);
        // Ids with no registered filter are skipped and count as passed, though count has already
        // advanced.
        if (FilterCategories.getInstance().getFilter(filterId) == null) {
            return true;
        }
        try {
            float[] parameters = new float[]{0, 0};
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Logger2.d("::::working with w: %s h: %s", w, h);
            int[] pixels = new int[w * h];
            sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            ImagePixelTask algorithm = AlgorithmIdFactory.createAlgorithm(pixels, w, h, filterId, parameters, null, this);
            worker = algorithm;
            algorithm.run();
            // onError records nothing, so only an exception thrown in this method counts as a
            // failure.
            return true;
        } catch (Exception e) {
            Logger2.e(e, "::::error in effect: %s", filterId);
            return false;
        }
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onPixelsReady(int[] result, int w, int h) {
        if (worker != null) {
            worker.release();
        }
        if (result != null) {
            try {
                int rw = resultBitmap.getWidth();
                int rh = resultBitmap.getHeight();
                // Writes using the result bitmap's own size, which is copied from the source, so
                // the result array must hold at least rw*rh pixels.
                resultBitmap.setPixels(result, 0, rw, 0, 0, rw, rh);
                Canvas c = new Canvas(resultBitmap);
                String textId = "INDEX: " + Integer.toString(count) + " ID: " + Integer.toString(currentId);
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(50.0f);
                textPaint.setColor(-16711936);
                Rect bounds = new Rect();
                textPaint.getTextBounds(textId, 0, textId.length(), bounds);
                float x = (float) (rw - bounds.width() >> 1);
                // Centres the id label both ways: for a 1000×800 bitmap and a 400×40 label, x =
                // 300 and y = 380.
                float y = (float) (rh - bounds.height() >> 1);
                c.drawText(textId, x, y, textPaint);
                // The filter is looked up again here; testFilter only runs ids for which it
                // exists.
                String packName = FilterCategories.getInstance().getFilter(currentId).getName();
                if (packName != null) {
                    // The offset is twice the id label's height, taken before bounds is reused for
                    // the name. With a 40 px label, the name sits 80 px below the centred position
                    // of its own height.
                    int y1 = bounds.height() << 1;
                    textPaint.getTextBounds(packName, 0, packName.length(), bounds);
                    x = (float) (rw - bounds.width() >> 1);
                    y = (float) (((rh - bounds.height() >> 1) + y1));
                    c.drawText(packName, x, y, textPaint);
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
        Logger2.d("::::================filters tests================");
        Logger2.d("::::width: " + sourceBitmap.getWidth() + " height: " + sourceBitmap.getHeight());
        boolean success = true;
        if (ids == null || ids.isEmpty()) {
            // Printed to standard output rather than through Logger2.
            System.out.println("::::working with default list");
            List<Filter> filters = FilterCategories.getInstance().getOrderedFilters();
            for (int i = 0; i < filters.size(); i++) {
                if (!testFilter(filters.get(i).getId())) {
                    success = false;
                }
            }
        } else {
            for (Integer id : ids) {
                if (!testFilter(id)) {
                    success = false;
                }
            }
        }
        Logger2.d("::::==========DONE success: %s=========", success);
    }
}
