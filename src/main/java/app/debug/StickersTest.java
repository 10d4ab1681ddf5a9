/*
 * Draws each sticker id onto a copy of the current session photo on a background thread and saves
 * one labelled image per sticker. testSticker looks up the clipart, resets the result bitmap to
 * the source pixels, builds an SvgCookies from the clipart's resource id and file path, and draws
 * it through StickerRenderer. It then writes the index/id and pack name and saves. All of this
 * runs inside testSticker, so any exception marks that id as failed.
 */
package app.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.StickersStore;

import app.overlay.StickerRenderer;
import logging.Logger2;

import java.util.ArrayList;

public class StickersTest implements Runnable {
    private Context context;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private int count;
    private ArrayList<Integer> ids;

    public StickersTest(Context context, final ArrayList<Integer> ids) {
        this();
        this.ids = ids;
        this.context = context;
    }

    private StickersTest() {
        sourceBitmap = PhotoHolderManager.getInstance().getSession2().getBitmap();
        this.resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private boolean testSticker(int id) {
        count++;
        Logger2.d("::::test sticker: %s", id);
        try {

            Clipart clipart = StickersStore.getInstance().getClipart(id);

            // Unknown ids throw, so the catch below logs them as failures instead of skipping
            // them.
            if (clipart == null){
                throw new NullPointerException("sticker with " + id + " is not exist");
            }

            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            int[] pixels = new int[w * h];
            sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // Restores the source pixels first, so the previous sticker is not left under this
            // one.
            resultBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            SvgCookies cookie = new SvgCookies(id);
            // Every sticker is drawn in the same white color.
            cookie.setNewColor(Color.WHITE);
            cookie.setResId(clipart.getResId());
            cookie.setFilePath(clipart.getPath());
            Canvas canvas = new Canvas(resultBitmap);
            StickerRenderer.drawStickerSimple(canvas, cookie);

            int packId = clipart.getPackId();
            PackItem item = AppCore.getPackManager().getPack(packId);
            String packName = item != null  ?  item.getName() : "";

            String textId = "INDEX: " + Integer.toString(count) + " ID: " + Integer.toString(id);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(50);
            textPaint.setColor(Color.GREEN);
            Rect bounds = new Rect();
            textPaint.getTextBounds(textId, 0, textId.length(), bounds);
            // The id label sits at the left with its baseline at 50 px; the pack name, when
            // present, goes at 150 px.
            canvas.drawText(textId, 0, 50,textPaint);

            if (!packName.isEmpty()) {
                textPaint.getTextBounds(packName, 0, packName.length(), bounds);
                canvas.drawText(packName, 0, 150,textPaint);
            }

            FileIOTools.save2file(resultBitmap, null);
        } catch (Exception e) {
            Logger2.e(e, "::::error in sticker: %s", id);
            return false;
        }
        return true;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Logger2.d("::::================stickers tests================");
        Logger2.d("::::width: %s height: %s", sourceBitmap.getWidth(), sourceBitmap.getHeight());
        boolean success = true;
        // A null or empty list tests nothing and still logs success as true.
        if (ids != null && !ids.isEmpty()) {
            for (Integer id : ids) {
                if (!testSticker(id))
                    success = false;
            }
        }
        Logger2.d("::::==========DONE success: %s=========", success);
    }
}
