/*
 * Draws each shape id onto a blank 500×500 white bitmap with ShapeAlgorithm on a background thread
 * and saves one labelled image per shape. One ShapeCookie is built in the constructor, and only
 * its shape id changes per test, so every shape shares the remaining settings. testShape copies
 * the bitmap's pixels into the algorithm and calls run(). onPixelsReady then releases the
 * algorithm, writes the result back into the same bitmap, labels it, saves it and repaints the
 * bitmap white for the next shape.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.algorithm.ShapeAlgorithm;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

import logging.Logger2;

import java.util.ArrayList;

public class ShapesTest implements PixelTaskListener, Runnable {
    private ShapeAlgorithm worker;
    private Bitmap canvasBitmap;
    private ShapeCookie shapeCookie;
    private int count;
    private EditableImage config;
    private int currentId;

    private ArrayList<Integer> ids;

    public ShapesTest(final ArrayList<Integer> ids) {
        canvasBitmap = Bitmap.createBitmap(500,500,Bitmap.Config.ARGB_8888);
        canvasBitmap.eraseColor(Color.WHITE);
        this.ids = ids;
        // Shared settings for every shape; testShape overwrites only the shape id before each run.
        shapeCookie = new ShapeCookie(
                0,
                -4041728,
                Color.WHITE,
                200,
                0f,
                0f,
                0,
                false,
                false,
                false,
                1f,
                1f,
                -1f
        );
        // Session image handed to each ShapeAlgorithm.
        config = PhotoHolderManager.getInstance().getSession2();
    }

    private boolean testShape(int shapeId){
        currentId = shapeId;
        count++;
        // Set before the algorithm is built, so the cookie passed below already carries this id.
        shapeCookie.setShapeId(shapeId);
        try {
            int w = canvasBitmap.getWidth();
            int h = canvasBitmap.getHeight();
            Logger2.d("::::working with w: " + w + " h: " + h);
            int[] pixels = new int[w * h];
            canvasBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            ShapeAlgorithm algorithm = new ShapeAlgorithm(this, pixels, shapeCookie, w, h, config);
            worker = algorithm;
            algorithm.run();
        } catch (Exception e) {
            Logger2.d("::::error in shapes: " + shapeId);
            return false;
        }
        // Returns true unless an exception escapes; onError records nothing, so reported errors do
        // not change the outcome.
        return true;
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onPixelsReady(int[] result, int w, int h) {
        if (worker != null) {
            worker.release();
            // Cleared after release, so a later callback with no new test does not release the
            // same algorithm again.
            worker = null;
        }
        if (result != null) {
            try {
                int rw = canvasBitmap.getWidth();
                int rh = canvasBitmap.getHeight();
                // Assumes the result holds at least 500×500 pixels, matching the bitmap it was
                // read from.
                canvasBitmap.setPixels(result, 0, rw, 0, 0, rw, rh);
                Canvas c = new Canvas(canvasBitmap);
                String textId = "INDEX: " + Integer.toString(count) + " ID: " + Integer.toString(currentId);
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(50);
                textPaint.setColor(Color.GREEN);
                Rect bounds = new Rect();
                textPaint.getTextBounds(textId, 0, textId.length(), bounds);
                float x = (float) (rw - bounds.width() >> 1);
                int y = rh >> 1;
                c.drawText(textId, x, y,textPaint);
                FileIOTools.save2file(canvasBitmap, null);

                // Repaints white after saving so the next shape starts blank. If an earlier step
                // throws, this is skipped and the next shape starts from this output.
                canvasBitmap.eraseColor(Color.WHITE);
            } catch (Exception e) {
                Logger2.d("::::Error: " + e);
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
        Logger2.d("::::================shapes tests================");
        Logger2.d("::::width: " + canvasBitmap.getWidth() + " height: " + canvasBitmap.getHeight());
        boolean success = true;
        if(ids != null && !ids.isEmpty()){
            for (int id : ids)
                if (!testShape(id))
                    success = false;
        }
        Logger2.d("::::==========DONE success: "+ (success) +"=========");
    }
}
