/*
 * Crops like CropAlgorithm, but a template id of zero or more makes the bitmap a full copy of the
 * image with SelectionOverlay.applyTemplate applied over the selection first. A negative id falls
 * back to the plain bitmap.
 */
package com.ixlevia.telmelix.algorithm;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.visual.components.SelectionOverlay;

public class TemplateCropAlgorithm extends CropAlgorithm {

    public TemplateCropAlgorithm(int[] sourcePixels, PixelTaskListener pixelTaskListener, int width, int height, EditableImage cropSize, CropCookies cropCookies) {
        super(sourcePixels, pixelTaskListener, width, height, cropSize, cropCookies);
    }

    /**
     * run calls this only after p1 and p2 hold pixel coordinates, so the template receives pixel
     * positions, not fractions.
     */
    @Override
    protected Bitmap createCroppedBitmap() throws Error {
        int templateId = cropCookies.getTemplateId();

        Bitmap sourceBitmap;
        if (templateId >= 0) {
            sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            sourceBitmap.setPixels(sourcePixels, 0, width, 0, 0, width, height);
            SelectionOverlay.applyTemplate(sourceBitmap, templateId, p1, p2);
        } else {
            sourceBitmap = super.createCroppedBitmap();
        }

        return sourceBitmap;
    }
}
