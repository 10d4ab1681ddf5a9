/*
 * Renders each layout id into a fixed 500×500 bitmap on a background thread and saves one image
 * per id. For each id, the renderer from LayoutFactory is fitted to the bitmap, every area gets
 * the current session's source photo, the frame and areas are drawn, and an index/id label is
 * stamped on before saving. The bitmap is shared across ids, so it is refilled with the same color
 * after each save or failure, and later images carry nothing from earlier ones.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.belnebex.visual.components.frames.CArea;
import com.ixlevia.belnebex.visual.components.frames.FrameRenderer;

import app.frames.layout.LayoutFactory;
import logging.Logger2;

import java.util.ArrayList;

public class BelnebexTest implements Runnable{
    /**
     * Single drawing surface reused for every id; its size also sets the renderer's frame bounds.
     */
    private Bitmap canvasBitmap;
    /**
     * Counts attempted ids starting at 1, and is shown as INDEX so a saved image can be matched to
     * its place in the list.
     */
    private int count;

    private ArrayList<Integer> ids;

    public BelnebexTest(ArrayList<Integer> ids) {
        canvasBitmap = Bitmap.createBitmap(500,500, Bitmap.Config.ARGB_8888);
        canvasBitmap.eraseColor(-44204);
        this.ids = ids;
    }

    /**
     * Returns false only when an exception is thrown while building, drawing or saving; the bitmap
     * is reset in both outcomes.
     */
    private boolean testObdevo(int id){
        count++;
        try {
            int w = canvasBitmap.getWidth();
            int h = canvasBitmap.getHeight();
            Logger2.d("::::working with w: %s, h: %s", w, h);

            FrameRenderer renderer = LayoutFactory.getInstance().getLayout(id);
            renderer.setAspectRatio(1, 1);
            renderer.setFrameBounds(0, 0, w, h);
            renderer.setMarginX(10);
            renderer.setBorderWidth(10);

            // The same source path feeds every area, so all slots of a layout show one photo.
            String path = PhotoHolderManager.getInstance().getSession2().getSourcePath();
            for (CArea area : renderer.getAreas()){
                area.loadPhoto(PhotoPath.create(path, null));
            }

            Paint paint = new Paint();
            Canvas canvas = new Canvas(canvasBitmap);
            renderer.draw(canvas);
            renderer.drawAreas(canvas, paint, w, h);


            // For example the third id, 42, gives "INDEX: 3 ID: 42", drawn at the left edge with
            // its baseline 50 px down.
            String textId = "INDEX: " + Integer.toString(count) + " ID: " + Integer.toString(id);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(50);
            textPaint.setColor(Color.GREEN);
            Rect bounds = new Rect();
            textPaint.getTextBounds(textId, 0, textId.length(), bounds);
            canvas.drawText(textId, 0, 50,textPaint);

            FileIOTools.save2file(canvasBitmap, null);

            // clear
            canvasBitmap.eraseColor(-44204);
            return true;
        } catch (Exception e) {
            canvasBitmap.eraseColor(-44204);
            Logger2.e(e, "::::error in belnebex: %s", id);
            return false;
        }
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Logger2.d("::::================belnebex tests================");
        Logger2.d("::::width: %s, height: %s", canvasBitmap.getWidth(), canvasBitmap.getHeight());
        boolean success = true;
        // A null or empty list runs nothing and still logs success as true.
        if(ids != null && !ids.isEmpty()){
            for (int id : ids) {
                if (!testObdevo(id))
                    success = false;
            }
        }
        Logger2.d("::::==========DONE success: %s=========", success);
    }
}
