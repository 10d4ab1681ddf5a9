/*
 * Maps numeric aspect-ratio ids to width:height pairs, display names and output pixel sizes, and
 * holds one shared current ratio with a saved copy. Ids 0–16 are fixed ratios and 17–20 are paper
 * sizes whose pixel side comes from dimension resources scaled by a resolution level. Negative ids
 * -2, -3 and -4 are encoded as sentinel width/height pairs, which findRatioId turns back into ids.
 * The instance from getInstance keeps width, height and ratioId: setRatioId fills the pair, and
 * backup followed later by restore brings a saved pair back.
 */
package com.ixlevia.belnebex.utils;

import android.content.res.Resources;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AspectRatio {
    private float width = 1.0f;
    /**
     * Saved copies of width and height, written only by backup and read only by restore; they
     * start at 1:1.
     */
    private float backupWidth = 1.0f;
    private float height = 1.0f;
    private float backupHeight = 1.0f;
    /**
     * Defaults to 0 (1:1), matching the initial 1.0 width and height.
     */
    private int ratioId;

    private static AspectRatio instance;

    /**
     * Lazily builds the one shared instance.
     */
    public static AspectRatio getInstance() {
        if (instance == null) {
            synchronized (AspectRatio.class) {
                // Checked again inside the lock so two threads that both passed the outer check do
                // not each construct an instance.
                if (instance == null)
                    instance = new AspectRatio();
            }
        }
        return instance;
    }

    public static String getSizeText(int ratioId, int resolution, float ratio, boolean print) {
        // For a non-paper id at resolution 1 the side is 2000, so ratio 1.5 gives "2000x1333"; the
        // cast truncates the height.
        int side = getPaperPixelSize(ratioId, resolution);
        String text = side +
                "x" + (int) (side / ratio);

        // When print is true an asterisk is appended to the size text.
        if (print) {
            text += "*";
        }

        return text;
    }

    public static int getMaxResolution(int resolution) {
        int sideResolution;
        // Levels 0 and 2 map to 1000 and 4000; level 1 and any unknown level fall to 2000.
        switch (resolution) {
            case 0:
                sideResolution = 1000;
                break;

            case 2:
                sideResolution = 4000;
                break;

            default:
                sideResolution = 2000;
        }

        return sideResolution;
    }

    public static int getPaperPixelSize(int ratioId, int resolution) {
        // Needs the application object to exist, since paper sizes are read from its resources.
        Resources res = PSApplication.getInstance().getApplicationContext().getResources();

        int scaleFactor;
        int baseSize;

        switch (ratioId) {
            // A4
            case 17:
                baseSize = res.getDimensionPixelSize(R.dimen.paper_a4_size);
                scaleFactor = getScaleFactor(resolution);
                break;

            // A4 landscape
            case 18:
                baseSize = res.getDimensionPixelSize(R.dimen.paper_a4_landscape_size);
                scaleFactor = getScaleFactor(resolution);
                break;

            // A5
            case 19:
                baseSize = res.getDimensionPixelSize(R.dimen.paper_a5_size);
                scaleFactor = getScaleFactor(resolution);
                break;

            // A5 landscape
            case 20:
                baseSize = res.getDimensionPixelSize(R.dimen.paper_a5_landscape_size);
                scaleFactor = getScaleFactor(resolution);
                break;

            default:
                // Ids other than 17–20 ignore the ratio here: the side is just the level's maximum
                // resolution.
                return getMaxResolution(resolution);
        }

        // A paper side is its resource size times 1, 2 or 4, so resolution 2 gives four times the
        // dimension value.
        return baseSize * scaleFactor;
    }

    /**
     * Factors 1, 2 and 4 follow the same doubling as 1000, 2000 and 4000 in getMaxResolution;
     * unknown levels get 1.
     */
    private static int getScaleFactor(int resolution) {
        switch (resolution) {
            case 1:
                return 2;

            case 2:
                return 4;

            default:
                return 1;

        }
    }

    /**
     * Arrays.asList makes a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> PAPER_RATIO_IDS = Arrays.asList(17, 18, 19, 20);
    
    /**
     * Builds a new {width, height} array on each call, so a caller can change it without touching
     * the table.
     */
    public static float[] getRatioDimensions(int id) {
        float width;
        float height;
        switch (id) {
            // free rectangle
            case -3:
                // The sentinel pairs (0,-1), (-1,-1) and (-2,-2) are the ones findRatioId tests to
                // recover -3, -4 and -2.
                width = 0;
                height = -1;
                break;

            // free diagonal
            case -4:
                width = -1;
                height = -1;
                break;

            // custom
            case -2:
                width = -2;
                height = -2;
                break;

            case 1:
                width = 1;
                height = 2;
                break;

            case 2:
                width = 2;
                height = 1;
                break;

            case 3:
                width = 2;
                height = 3;
                break;

            case 4:
                width = 3;
                height = 2;
                break;

            case 5:
                width = 3;
                height = 4;
                break;

            case 6:
                width = 4;
                height = 3;
                break;

            case 7:
                width = 4;
                height = 5;
                break;

            case 8:
                width = 5;
                height = 4;
                break;

            case 9:
                width = 5;
                height = 7;
                break;

            case 10:
                width = 7;
                height = 5;
                break;

            case 11:
                width = 8;
                height = 10;
                break;

            case 12:
                width = 9;
                height = 12;
                break;

            case 13:
                width = 9;
                height = 16;
                break;

            case 14:
                width = 10;
                height = 8;
                break;

            case 15:
                width = 12;
                height = 9;
                break;

            case 16:
                width = 16;
                height = 9;
                break;

            // Besides 0, this also covers the paper ids 17–20 and any unknown id, all returning
            // {1, 1}.
            default: // 1:1
                width = 1;
                height = 1;
        }
        return new float[]{width, height};
    }

    /**
     * The side unit, in pixels, of a ratio's 1024-pixel preview: 1024 over the ratio's longer side
     * (free and custom ids, which have no sides: 1024).
     */
    public static int getBaseSize(int ratioId) {
        float[] dimensions = getRatioDimensions(ratioId);
        float longer = Math.max(dimensions[0], dimensions[1]);
        // For 16:9 this is round(1024/16) = 64, for 2:3 round(341.33) = 341; free rectangle's
        // longer side is 0 and custom's is -2, so both take 1024.
        return longer > 0 ? Math.round(1024 / longer) : 1024;
    }

    public static int findRatioId(float w, float h) {
        // Zero width skips the scan, because no id 0–16 has zero width.
        if (Float.compare(w, 0) != 0) {
            for (int i = 0; i < 17; i++) {
                float[] ratioDimensions = getRatioDimensions(i);
                // Only exact float pairs match, so 2:4 or 1.5:1 finds nothing even though it
                // equals a listed ratio.
                if (Float.compare(ratioDimensions[0], w) == 0  && Float.compare(ratioDimensions[1], h) == 0) {
                    return i;
                }
            }
        }
        if (w == 0 && h == -1) {
            return -3;
        }
        if (w == -2 && h == -2) {
            return -2;
        }
        // Any unmatched pair ends here as free diagonal (-4), including (-1,-1), the paper pair
        // 1:1.41 and scaled forms like 2:4.
        return -4;
    }

    public static String getRatioName(int ratioId) {
        String name;
        // Names follow the table's unreduced pairs, so id 11 reads "8:10", not "4:5".
        switch (ratioId) {
            case 0:
                name = "1:1";
                break;
            case 1:
                name = "1:2";
                break;
            case 2:
                name = "2:1";
                break;
            case 3:
                name = "2:3";
                break;
            case 4:
                name = "3:2";
                break;
            case 5:
                name = "3:4";
                break;
            case 6:
                name = "4:3";
                break;
            case 7:
                name = "4:5";
                break;
            case 8:
                name = "5:4";
                break;
            case 9:
                name = "5:7";
                break;
            case 10:
                name = "7:5";
                break;
            case 11:
                name = "8:10";
                break;
            case 12:
                name = "9:12";
                break;
            case 13:
                name = "9:16";
                break;
            case 14:
                name = "10:8";
                break;
            case 15:
                name = "12:9";
                break;
            case 16:
                name = "16:9";
                break;
            case 17:
                name = "A4";
                break;
            case 18:
                name = "A4 Land";
                break;
            case 19:
                name = "A5";
                break;
            case 20:
                name = "A5 Land";
                break;
            case -2:
                // Custom gets an empty name.
                name = "";
                break;
            case -3:
                name = "W:H";
                break;
            case -4:
                name = "X:Y";
                break;

            default:
                // Unlike getRatioDimensions, an unknown id is an error here rather than falling
                // back to 1:1.
                throw new IllegalArgumentException("Can't get text for ratio id: " + ratioId);
        }
        return name;
    }

    public List<float[]> getAllRatioDimensions() {
        List<float[]> dimensions = new ArrayList<>();
        // List index equals ratio id, covering only the fixed ids 0–16.
        for (int i = 0; i < 17; i++) {
            dimensions.add(getRatioDimensions(i));
        }
        return dimensions;
    }

    public List<Float> getAllRatios() {
        List<Float> ratios = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            float[] dims = getRatioDimensions(i);
            // Every id 0–16 has a positive height, so the division is defined; id 16 gives 16/9 ≈
            // 1.778 and id 0 gives 1.0.
            ratios.add(dims[0] / dims[1]);
        }
        return ratios;
    }

    public float getHeight() {
        return height;
    }

    public int getRatioId() {
        return ratioId;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Only width and height are restored; ratioId keeps its current value, and with no earlier
     * backup the pair returns to 1:1.
     */
    public void restore() {
        width = backupWidth;
        height = backupHeight;
    }

    /**
     * Overwrites any earlier saved pair, so only the most recent backup can be restored.
     */
    public void backup() {
        backupWidth = width;
        backupHeight = height;
    }

    public void setRatioId(int ratioId) {
        // The id is stored even when no case below matches, and then width and height stay as they
        // were.
        this.ratioId = ratioId;
        switch (ratioId) {
            // free rectangle
            case -3:
                width = 0;
                height = -1;
                break;

            // free diagonal
            case -4:
                width = -1;
                height = -1;
                break;

            // custom
            case -2:
                width = -2;
                height = -2;
                break;

            case 0:
                width = 1;
                height = 1;
                break;

            case 1:
                width = 1;
                height = 2;
                break;

            case 2:
                width = 2;
                height = 1;
                break;

            case 3:
                width = 2;
                height = 3;
                break;

            case 4:
                width = 3;
                height = 2;
                break;

            case 5:
                width = 3;
                height = 4;
                break;

            case 6:
                width = 4;
                height = 3;
                break;

            case 7:
                width = 4;
                height = 5;
                break;

            case 8:
                width = 5;
                height = 4;
                break;

            case 9:
                width = 5;
                height = 7;
                break;

            case 10:
                width = 7;
                height = 5;
                break;

            case 11:
                width = 8;
                height = 10;
                break;

            case 12:
                width = 9;
                height = 12;
                break;

            case 13:
                width = 9;
                height = 16;
                break;

            case 14:
                width = 10;
                height = 8;
                break;

            case 15:
                width = 12;
                height = 9;
                break;

            case 16:
                width = 16;
                height = 9;
                break;

            // A4
            case 17:
                // Paper ids use 1.41, near the √2 side ratio of A-series sheets, where
                // getRatioDimensions gives them 1:1.
                width = 1;
                height = 1.41f;
                break;

            // A4 landscape
            case 18:
                width = 1.41f;
                height = 1;
                break;

            // A5
            case 19:
                width = 1;
                height = 1.41f;
                break;

            // A5 landscape
            case 20:
                width = 1.41f;
                height = 1;
                break;
        }
    }

    /**
     * Setting width or height directly leaves ratioId unchanged; findRatioId can map the new pair
     * back to an id.
     */
    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
