/*
 * Renders a labelled preview image for each texture id in a list on a background thread and saves
 * each one through FileIOTools. Each id is classed as gradient, texture or file. Its bitmap is
 * drawn into one shared 500x500 canvas with an index, the id, the pack name and the class as text.
 * The canvas is then saved and cleared before the next id, and run combines the per-id results
 * into one logged success flag.
 */
package app.debug;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;

import logging.Logger2;

import java.util.ArrayList;

public class TextureTest implements Runnable {
    /**
     * One ARGB_8888 buffer is reused for every id and cleared after each save.
     */
    private Bitmap bitmap500 = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
    private ArrayList<Integer> textureIds;
    private int currentTexture;
    /**
     * Counts every call, custom ids included, so the INDEX label is one-based and matches the
     * position in the list.
     */
    private int counter;

    public TextureTest(ArrayList<Integer> textureIds) {
        this.textureIds = textureIds;
    }

    private boolean createBitmapAllPacks(int textureId) {
        currentTexture = textureId;
        counter++;
        Logger2.d("::::texture: %s", textureId);
        // Custom ids are reported as success without drawing or saving anything.
        if (TextureRepository.isCustomId(textureId)) {
            return true;
        } else {
            String typeString;
            // Ids in the inclusive range 100001100 to 100001299 are drawn by GradientManager and
            // have no pack; other ids are "file" when they are a source id or in pack range,
            // otherwise "texture".
            if (textureId >= 100001100 && textureId <= 100001299) {
                typeString = "gradient";
            } else if (!TextureRepository.isSourceId(textureId) && !TextureRepository.isInPackRange(textureId)) {
                typeString = "texture";
            } else {
                typeString = "file";
            }

            try {
                int width = bitmap500.getWidth();
                int height = bitmap500.getHeight();
                Bitmap bmp500;
                PackItem pack;
                if (!typeString.equals("gradient")) {
                    int packId = TextureRepository.getInstance().getTexture(textureId).getPackId();
                    pack = AppCore.getPackManager().getPack(packId);
                    bmp500 = TextureRepository.getInstance().getBitmap(textureId, width, height);
                } else {
                    bmp500 = GradientManager.getInstance().getGradientBitmap(textureId, width, height, null);
                    pack = null;
                }
                String packName = pack != null ? pack.getName() : "";
                String index = "INDEX: " + Integer.toString(counter);
                String constant = " ID: " + Integer.toString(textureId);
                String sample = index + constant;
                TextPaint paint = new TextPaint();
                paint.setTextSize(50);
                paint.setColor(Color.GREEN);
                Rect boundsText = new Rect();
                paint.getTextBounds(sample, 0, sample.length(), boundsText);
                Canvas canvas = new Canvas(bitmap500);
                canvas.drawBitmap(bmp500, 0, 0, paint);
                // Centres the label horizontally at half height; for text 300 px wide, x = (500 -
                // 300) >> 1 = 100 and y = 500 >> 1 = 250.
                int x = (width - boundsText.width()) >> 1;
                int y = height >> 1;
                canvas.drawText(sample, x, y, paint);
                if (!packName.isEmpty()) {
                    paint.getTextBounds(packName, 0, packName.length(), boundsText);
                    canvas.drawText(packName, (width - boundsText.width()) >> 1, y + 100, paint);
                }
                // boundsText still holds the last measured text, the pack name when one was drawn
                // and otherwise the index and id label, so this x is based on that width.
                canvas.drawText(typeString, (width - boundsText.width()) >> 1, y + 200, paint);

                FileIOTools.save2file(bitmap500, null);
                // Erasing to 0 makes the shared bitmap fully transparent, so the next texture is
                // not drawn over this one.
                bitmap500.eraseColor(0);
            } catch (Exception e) {
                Logger2.logError(e, "::::error in textures: ");
                // Any exception while loading, drawing or saving marks this id as failed; run
                // still goes on to the next id.
                return false;
            }
            return true;
        }
    }

    public void start14() {
        new Thread(this)
                .start();
    }

    @Override
    public void run() {
        Logger2.d("::::================textures tests================");
        boolean res = true;
        if (textureIds != null && !textureIds.isEmpty()) {
            for (Integer textureId : textureIds) {
                // The &= keeps res false once any id fails; a null or empty list logs success as
                // true.
                res &= createBitmapAllPacks(textureId);
            }
        }


        Logger2.d("::::==========DONE success: %s=========", res);
    }

}
