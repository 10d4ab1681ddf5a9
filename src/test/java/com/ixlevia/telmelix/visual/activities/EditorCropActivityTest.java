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
 * J-crop: from the hub, a finger on the switch button shows the shape templates, each drawn by the app's Glide module (the
 * template's shape); back to the ratios, a finger on the square ratio, then on apply: the session photo is cropped square and the
 * history gains operation 9.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCropActivityTest {

    @Test
    public void squareRatioAndApplyTouchedWhereShownCropThePhotoAndRecordTheOperation() throws Exception {
        EditorCropActivity activity = fromHub();
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_switch));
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
        // The ratios list above the bar: reset, custom size, segmentation, square, then the fixed ratios.
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        EditorSession.tapWhereShown(ratios.findViewHolderForAdapterPosition(3).itemView);
        EditorSession.idle();
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 9);
        Bitmap cropped = PSApplication.getEditableImage().getBitmap();
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }

    /** From the hub, a finger on the shapes list's fifth shape (a hexagon), then on apply: the photo keeps only what the shape covers. */
    @Test
    public void shapeFromTheListCropsToItsShape() throws Exception {
        EditorCropActivity activity = fromHub();
        activity.findViewById(R.id.bottom_bar_switch).performClick();
        EditorSession.idle(1000);
        RecyclerView shapes = activity.findViewById(R.id.recycler_view);
        shapes.scrollToPosition(5);
        EditorSession.idle();
        EditorSession.tapWhereShown(shapes.findViewHolderForAdapterPosition(5).itemView);
        EditorSession.idle();
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 9);
        Bitmap cropped = PSApplication.getEditableImage().getBitmap();
        // The corner lies outside the hexagon, the red left half's middle inside it.
        assertEquals(0, Color.alpha(cropped.getPixel(0, 0)));
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 4, cropped.getHeight() / 2));
    }

    /** The history's size before the tool. */
    private int before;

    /** The 40x20 photo, the hub, its Crop. */
    private EditorCropActivity fromHub() throws Exception {
        before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.crop);
        EditorCropActivity activity = Robolectric.buildActivity(EditorCropActivity.class, tool).setup().get();
        EditorSession.idle();
        return activity;
    }
}
