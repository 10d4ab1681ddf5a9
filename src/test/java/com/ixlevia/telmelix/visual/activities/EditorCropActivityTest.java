package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import app.binding.RoundedImageBinding4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-crop: the switch button shows the shape templates, each drawn by the app's Glide module (the template's shape); back to the
 * ratios, the square ratio, apply: the session photo is cropped square and the history gains operation 9.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCropActivityTest {

    @Test
    public void squareRatioAndApplyCropsThePhotoAndRecordsTheOperation() throws Exception {
        EditorSession.loadPhoto(80, 40);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorCropActivity activity = Robolectric.buildActivity(EditorCropActivity.class).setup().get();
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_switch).performClick();
        EditorSession.idle(1000);
        RecyclerView templates = activity.findViewById(R.id.recycler_view);
        templates.scrollToPosition(1);
        EditorSession.idle(1000);
        Drawable template = RoundedImageBinding4.bind(templates.findViewHolderForAdapterPosition(1).itemView).image.getDrawable();
        // Loaded (no shimmer placeholder): the template's shape, opaque, on a transparent square.
        Bitmap shown = ((BitmapDrawable) template).getBitmap();
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        // Back goes to the ratios.
        activity.onBackPressed();
        EditorSession.idle();
        // The ratios list: reset, custom size, segmentation, square, then the fixed ratios.
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        ratios.scrollToPosition(3);
        EditorSession.idle();
        ratios.findViewHolderForAdapterPosition(3).itemView.performClick();
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 9);
        Bitmap cropped = PSApplication.getEditableImage().getBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    /** From the hub, the shapes list's fifth shape (a hexagon) and apply: the photo keeps only what the shape covers. */
    @Test
    public void shapeFromTheListCropsToItsShape() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.crop);
        EditorCropActivity activity = Robolectric.buildActivity(EditorCropActivity.class, tool).setup().get();
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_switch).performClick();
        EditorSession.idle(1000);
        RecyclerView shapes = activity.findViewById(R.id.recycler_view);
        shapes.scrollToPosition(5);
        EditorSession.idle();
        shapes.findViewHolderForAdapterPosition(5).itemView.performClick();
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 9);
        Bitmap cropped = PSApplication.getEditableImage().getBitmap();
        // The corner lies outside the hexagon, the red left half's middle inside it.
        assertEquals(0, Color.alpha(cropped.getPixel(0, 0)));
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 4, cropped.getHeight() / 2));
    }
}
