/*
 * Base for frame renderers that compose border images from a pack folder around a picture. prepare
 * checks which orientation-specific border files exist, picks the variant that fits the output
 * shape, decides whether the border must be flipped, and throws when no usable file is found.
 * Subclasses render into a scratch bitmap shared by all instances through static fields, which
 * createFrame sizes from the first bitmap it sees. drawFullFrame or drawStretchedRight then copy a
 * region of that bitmap onto the output. In lite builds loadPackKey derives a pack key, which
 * subclasses fetch through getKey2.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.BasePackManager;
import com.ixlevia.telmelix.utils.packs.PackKey;

import app.effects.FrameIdTable;
import app.resources.ColorRes;

import java.io.File;

public abstract class FrameBuilder2 {
    // цвет однотонной подложки
    protected int backgroundColor;

    // рабочие буферы, используемые всеми фреймами
    private static Bitmap scratchBitmap;
    /**
     * Set to 0 by initBuffers and used as the top-left corner of dstRect.
     */
    static int offset;
    private static Canvas drawCanvas;
    private static Rect dstRect;
    private static Rect srcRect;

    // дополнительный буфер, используемый фреймом
    public static Rect sharedRect = new Rect();

    /**
     * Set only by loadPackKey in lite builds; otherwise it stays null.
     */
    private PackKey key;


    // Рисовать в буфере или изображении
    protected boolean drawn = false;
    /**
     * Set by prepare when the chosen border file belongs to the other orientation.
     */
    protected boolean flipped = false;

    protected Resources resources;
    protected Paint paint;
    private int textColor;
    private int margin;    // отступ

    /**
     * Chosen variant: 0 horizontal, 1 vertical, 2 square, the same codes buildVariantName turns
     * into suffixes.
     */
    int variant;
    /**
     * Output shape from getOrientation, using the same 0/1/2 codes.
     */
    int sizeClass;
    int frameType;

    // Флаги наличия файлов различных вариантов бордера - вытянут по горизонтали(h=horizontal),
    // вытянут по вертикали(v=vertical), квадратный(s=solid)
    boolean[] hFlags;
    boolean[] vFlags;
    boolean[] sFlags;
    // наличие основного файла каждого варианта и флаги выбранного варианта
    boolean squareExists;
    boolean horizontalExists;
    boolean verticalExists;
    boolean chosenFlags[];

    /**
     * The background colour comes from a theme attribute; it fills new frames and also clears the
     * scratch buffer.
     */
    FrameBuilder2() {
        resources = PSApplication.getInstance().getResources();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setTextSize(resources.getDimensionPixelSize(R.dimen.frame_builder_text_size));
        textColor = resources.getColor(R.color.frame_text_color);
        margin = resources.getDimensionPixelSize(R.dimen.frame_builder_margin);
        backgroundColor = ColorUtils.getAttributeColor(AppCore.getAppContext(), ColorRes.panelBackground);
    }

    /**
     * Must run after chooseVariant, since it reads chosenFlags and variant. On failure every
     * lookup was tried, so the message names the capital-suffix file.
     */
    private void checkFilesExist(String packName, String[] borderName) throws Exception {
        if (!chosenFlags[0]) {
            // файл подложки не существует - выбросить исключение
            String filename = packName + (chosenFlags[1] ? buildVariantName(borderName[0], variant, chosenFlags[2]) : borderName[0]);

            throw new Exception(":::: FrameBuilderAbstract.checkParams: file "
                    + "\"" + filename + "\" not exist.");
        }
    }

    /**
     * The scratch buffer is 4w by 4h, srcRect covers its top-left 2w by 2h, and dstRect the whole
     * w by h output, so copying halves the scale. For a width of 1080 that is a 4320 buffer and a
     * 2160 source square.
     */
    private void initBuffers(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        offset = 0;
        srcRect = new Rect(0, 0, 2 * w, 2 * h);
        dstRect = new Rect(offset, offset, w, h);

        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, for a buffer with 16 times the
        // output's pixel count.
        scratchBitmap = Bitmap.createBitmap(4 * w, 4 * h, Bitmap.Config.ARGB_4444);
        HackBitmapFactory.hackBitmap(scratchBitmap);
        drawCanvas = new Canvas();
    }

    public Bitmap renderFrame(int frameType, Bitmap user, Bitmap fg, PixelTaskListener listener) {
        return render(frameType, user, fg, listener, null);
    }

    /**
     * Return the frame image
     *
     * @return the rendered frame
     */
    public abstract Bitmap render(int frameType, Bitmap user, Bitmap fg, PixelTaskListener listener, FrameCookies cookies);

    /**
     * The flags are: exists, uses a suffix, suffix is capital. Only the horizontal type tries the
     * unsuffixed name first; then the lowercase suffix is tried, then the capital one. For
     * example, "a.png" as type 1 tries a_v.png, then a_V.png, and returns false, true, true if
     * neither exists. packName is joined directly to the file name, so it must end with a
     * separator.
     */
    boolean[] checkFileVariants(int type, String packName, String[] borderName) {
        // [0] - вариант существует, [1] - используется имя с суффиксом, [2] - суффикс заглавный
        boolean[] verificationResults = new boolean[] {true, false, false};
        File f = null;

        // файл без суффикса проверяется только для горизонтального варианта
        if (type == 0) {
            f = new File(packName + borderName[0]);
        }

        if (f == null || !f.exists()) {
            verificationResults[1] = true;

            if (!new File(packName + buildVariantName(borderName[0], type, false)).exists()) {
                verificationResults[2] = true;

                if (!new File(packName + buildVariantName(borderName[0], type, true)).exists()) {
                    verificationResults[0] = false; // вариант не поддерживается
                }
            }
        }

        return verificationResults;
    }

    void loadPackKey() {
        // The key is loaded only in lite builds and only when the frame's pack is found; otherwise
        // key keeps its value.
        if (AppCore.isLiteBuild()) {
            int packId = FrameIdTable.getInstance().getPackIdForItem(frameType);
            PackItem pack = AppCore.getPackManager().getPack(packId);
            if (pack != null) {
                NDKBridge implementation = new NDKBridge();
                key = new PackKey(implementation.getKey(pack.getSku()).getBytes());
            }
        }
    }

    void drawFrame(Bitmap dst) {
        // Stretched frames copy the right-hand part of the scratch buffer and other frames the
        // source square, with no mask.
        if (FrameIdTable.isStretchedFrame(frameType))
            drawStretchedRight(dst, null);
        else
            drawFullFrame(dst, null);
    }

    // покрыть размещенное изображение пользователя всей рамкой
    void drawFullFrame(Bitmap ret, Bitmap mask) {
        // A mask, when given, replaces the scratch bitmap as the source; either one is scaled from
        // srcRect into dstRect.
        drawCanvas.setBitmap(ret);

        if (mask == null) {
            drawCanvas.drawBitmap(scratchBitmap, srcRect, dstRect, null);
        } else {
            drawCanvas.drawBitmap(mask, srcRect, dstRect, null);
        }
    }

    // покрыть размещенное изображение пользователя правой частью рамки
    void drawStretchedRight(Bitmap ret, Bitmap mask) {
        drawCanvas.setBitmap(ret);
        // The right part spans from srcRect.right to the buffer width over the source height; for
        // a width of 1080 that is x 2160 to 4320 and y 0 to 2160.
        Rect r = new Rect(srcRect.right, 0, scratchBitmap.getWidth(), srcRect.bottom);
        if (mask == null) {
            drawCanvas.drawBitmap(scratchBitmap, r, dstRect, null);
        } else {
            drawCanvas.drawBitmap(mask, r, dstRect, null);
        }
    }

    // сбросить и вернуть ключ пакета (null, если ключ не загружен)
    protected PackKey getKey2() {
        // Resetting first hands each caller the key in its starting state.
        if(key!=null)
            key.reset();
        return key;
    }

    protected Bitmap clearBuffer() {
        // Filling with the background colour removes the previous frame's pixels.
        scratchBitmap.eraseColor(backgroundColor);
        return scratchBitmap;
    }


    public Bitmap createFrame(int frameType) {
        this.frameType = frameType;
        int screenWidth = PSApplication.getScreenWidth();
        // A square of the screen width in RGB_565, which has no alpha channel, pre-filled with the
        // background colour.
        Bitmap ret = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.RGB_565);
        Canvas drawCanvas = new Canvas(ret);
        drawCanvas.drawColor(backgroundColor);

        drawn = true;
        // The buffers are built only while null, so their size follows the first bitmap passed
        // here.
        if (scratchBitmap == null)
            initBuffers(ret);
        return renderFrame(frameType, ret, null, null);
    }

    /**
     * File indices 0 to 9, 12 and 13 map to fixed values; any other index, including 10 and 11,
     * returns 0.
     */
    int toResourceId(int file) {
        switch (file) {
            case 0:
                return 3;
            case 1:
                return 6;
            case 2:
                return 8;
            case 3:
                return 9;
            case 4:
                return 39;
            case 5:
                return 42;
            case 6:
                return 52;
            case 7:
                return 53;
            case 8:
                return 56;
            case 9:
                return 91;
            case 12:
                return 273;
            case 13:
                return 295;
        }
        return 0;
    }

    /**
     * Resolves the frame id to its pack id and returns that pack's path, which serves as packName
     * for prepare.
     */
    String getPackName(int frameType) {
        FrameIdTable frameIdTable = FrameIdTable.getInstance();
        int packId = frameIdTable.getPackIdForItem(frameType);
        BasePackManager packManager = AppCore.getPackManager();
        return packManager.getPackPath(packId);
    }

    int getOrientation(int w, int h) {
        // The long side is divided by the short side, so the ratio is at least 1. A ratio from 1.0
        // to 1.053 inclusive counts as square (2); otherwise the result is 0 when wider and 1 when
        // taller. For 1000 by 1040 the ratio 1.04 gives 2; 1000 by 1100 gives 1.1 and so 1. A zero
        // side yields Infinity or NaN, which never counts as square.
        final float srcRatio = (float)Math.max(w, h) / Math.min(w, h);

        int squareCompare = Float.compare(srcRatio, 1.0f), vertOrHorCompare = Float.compare(srcRatio, 1.053f);
        if (((squareCompare == 0 || squareCompare >= 0) && (vertOrHorCompare == 0 || vertOrHorCompare <= 0)))
            return 2;
        if (w > h)
            return 0;
        return 1;
    }

    void prepare(String packName, String[] fileNames, int outputWidth, int outputHeight) throws Exception {
        // All three checks must run before chooseVariant, which reads the three flag arrays.
        hFlags = checkFileVariants(0, packName, fileNames);
        vFlags = checkFileVariants(1, packName, fileNames);
        sFlags = checkFileVariants(2, packName, fileNames);

        chooseVariant(outputWidth, outputHeight);

        // Flipped when the output is taller but has no vertical file, or is wider and has a
        // vertical file but no horizontal one. For example, 1080 by 1920 with only horizontal and
        // square files gives true.
        flipped = outputHeight > outputWidth && !verticalExists || outputWidth > outputHeight && !horizontalExists
                && verticalExists;

        checkFilesExist(packName, fileNames);
    }

    void computeSizeClass(int outputWidth, int outputHeight) {
        sizeClass = getOrientation(outputWidth, outputHeight);
    }

    /**
     * Fallbacks: a wide shape tries h, then v, then s; a tall one v, then h, then s; a square one
     * s, then v, then h. If the last choice is also missing, chosenFlags still points to it with a
     * false exists flag, which checkFilesExist reports.
     */
    void chooseVariant(int outputWidth, int outputHeight) {
        computeSizeClass(outputWidth, outputHeight);

        if (sizeClass == 0) {
            // базовый вариант - h
            chosenFlags = hFlags;
            variant = 0;
            if (!chosenFlags[0]) {
                // новый вариант будет v или s
                chosenFlags = vFlags[0] ? vFlags : sFlags;
                variant = vFlags[0] ? 1 : 2;
            }
        } else if (sizeClass == 1) {
            // базовый вариант - v
            chosenFlags = vFlags;
            variant = 1;
            if (!chosenFlags[0]) {
                // новый вариант будет h или s
                chosenFlags = hFlags[0] ? hFlags : sFlags;
                variant = hFlags[0] ? 0 : 2;
            }
        } else {
            // базовый вариант - s
            chosenFlags = sFlags;
            variant = 2;
            if (!chosenFlags[0]) {
                // новый вариант будет v или h
                int index = vFlags[0] ? 1 : 0;
                chosenFlags = index == 0 ? hFlags : vFlags;
                variant = index;
            }
        }

        // информация о файлах основной рамки
        squareExists = sFlags[0];
        verticalExists = vFlags[0];
        horizontalExists = hFlags[0];
    }

    /**
     * Если nameTemp == abcd_xyz.jpg то variantName будет abcd_xyz_h.jpg
     */
    String buildVariantName(String nameTemp, int orientation, boolean capitalName) {
        StringBuffer buf = new StringBuffer();
        // Uses the first ".jpg", or else the first ".png". A name containing neither makes
        // substring receive -1 and throw. An orientation other than 0, 1 or 2 adds no suffix. For
        // example, "abcd_xyz.png" with orientation 1 and a capital suffix gives "abcd_xyz_V.png".
        int ptrIndex = nameTemp.indexOf(".jpg");
        if (ptrIndex < 0)
            ptrIndex = nameTemp.indexOf(".png");
        buf.append(nameTemp.substring(0, ptrIndex));

        if (orientation == 0)
            buf.append(capitalName ? "_H" : "_h");
        else if (orientation == 1)
            buf.append(capitalName ? "_V" : "_v");
        else if (orientation == 2)
            buf.append(capitalName ? "_S" : "_s");

        buf.append(nameTemp.substring(ptrIndex));

        return buf.toString();
    }

}
