package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.EditorSharpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.binding.FrameImageBinding;

/**
 * The app's Glide module (GeneratedAppGlideModuleImpl hands on to utils/glide/MyGlideModule): the mask
 * correction panel of the sharpen tool shows each brush's preview, drawn by BrushBitmapProvider2 for its model.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskCorrectionBrushPreviewTest {

    @Test
    public void brushListShowsTheBrushPreview() throws Exception {
        EditorSession.loadPhoto(40, 20);
        EditorSharpenActivity activity = Robolectric.buildActivity(EditorSharpenActivity.class).setup().get();
        EditorSession.idle();
        // The bottom bar's undo-place button opens the mask correction panel.
        activity.findViewById(R.id.bottom_bar_undo).performClick();
        EditorSession.idle(1000);

        RecyclerView brushes = activity.findViewById(R.id.brush_list);
        ImageView preview = FrameImageBinding.bind(brushes.getChildAt(0)).image;
        assertNotNull(preview.getDrawable());
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        // The brush's dot sits in the middle of a transparent square.
        assertNotEquals(0, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }
}
