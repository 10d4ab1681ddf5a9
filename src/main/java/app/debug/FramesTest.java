/*
 * Renders PIP frames by id over the current session photo on a background thread and saves one
 * labelled image per frame. testFrame copies the source pixels into a PipFrameRenderer and calls
 * run() directly. The renderer delivers its output through onPixelsReady, which releases it,
 * writes the pixels into the reusable result bitmap, draws the index/id and the frame's pack name,
 * and saves. currentId and count are updated before each run so the callback labels the right
 * frame.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.PipFrameRenderer;

import app.effects.FrameIdTable;
import logging.Logger2;

import java.util.ArrayList;

public class FramesTest implements Runnable, PixelTaskListener {
    private ImagePixelTask worker;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private int count;
    private int currentId;
    private ArrayList<Integer> ids;

    public FramesTest(final ArrayList<Integer> ids) {
        this();
        this.ids = ids;
    }

    /**
     * Reached only through the list constructor, which then assigns the ids.
     */
    private FramesTest() {
        sourceBitmap = PhotoHolderManager.getInstance().getSession2().getBitmap();
        this.resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private boolean testFrame(int frameId) {
        currentId = frameId;
        count++;
        Logger2.d("::::test effect: " + (frameId));
        try {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Logger2.d("::::working with w: " + w + " h: " + h);
            int[] pixels = new int[w * h];
            sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            PipFrameRenderer pixelTask = new PipFrameRenderer(pixels, w, h, frameId, null, this);
            worker = pixelTask;
            pixelTask.run();
        } catch (Exception e) {
            Logger2.d("::::error in frame: " + (frameId));
            return false;
        }
        // Returns true whenever no exception escapes; onError records nothing, so a frame fails
        // only by throwing here.
        return true;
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
                // Copies using the result bitmap's dimensions, which equal the source's because
                // the bitmap is a copy of it.
                resultBitmap.setPixels(result, 0, rw, 0, 0, rw, rh);
                Canvas c = new Canvas(resultBitmap);
                String textId = "INDEX: " + Integer.toString(count) + " ID: " + Integer.toString(currentId);
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(50);
                textPaint.setColor(Color.GREEN);
                Rect bounds = new Rect();
                textPaint.getTextBounds(textId, 0, textId.length(), bounds);
                // Centred horizontally; the baseline is at half the height, so for example rh 800
                // gives y 400.
                float x = (rw - bounds.width()) >> 1;
                int y = rh >> 1;
                c.drawText(textId, x, y,textPaint);

                // The pack comes from FrameIdTable's entry for the id; no pack gives an empty name
                // and no second line.
                int packId = FrameIdTable.getInstance().getItem(currentId).getPackId();
                PackItem item = AppCore.getPackManager().getPack(packId);
                String packName = item != null  ?  item.getName() : "";

                if(!packName.isEmpty()){
                    textPaint.getTextBounds(packName, 0, packName.length(), bounds);
                    x = (rw - bounds.width()) >> 1;
                    // The pack name is drawn 100 px below the id label and centred the same way.
                    y += 100;
                    c.drawText(packName, x, y,textPaint);
                }

                FileIOTools.save2file(resultBitmap, null);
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
        Logger2.d("::::================frames tests================");
        Logger2.d("::::width: " + sourceBitmap.getWidth() + " height: " + sourceBitmap.getHeight());
        boolean success = true;
        // A null or empty list runs no frames and still logs success as true.
        if(ids != null && !ids.isEmpty()){
            for (Integer id : ids)
                if (!testFrame(id))
                    success = false;
        }
        Logger2.d("::::==========DONE success: " + (success) + "=========");
    }
}
