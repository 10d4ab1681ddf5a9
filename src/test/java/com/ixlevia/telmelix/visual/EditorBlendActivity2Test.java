package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.components.CustomElementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J-blend: the first built-in texture of the list, apply: the history gains operation 29. The mask mode lists the masks, each
 * tile showing its mask.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBlendActivity2Test {

    @Test
    public void textureIsBlendedAsOperation29() throws Exception {
        int before = EditorSession.open();
        EditorBlendActivity2 activity = Robolectric.buildActivity(EditorBlendActivity2.class).setup().get();
        EditorSession.idle(1000);
        View help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (help != null) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }

        // The list starts with the photo and more tiles.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(2).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 29);
    }

    /** The first-run help tapped through from the hub: a texture then chosen is blended into the photo as operation 29. */
    @Test
    public void textureChosenAfterTheHelpShowsOnThePhotoAndIsApplied() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.blend);
        EditorBlendActivity2 activity = Robolectric.buildActivity(EditorBlendActivity2.class, tool).setup().get();
        EditorSession.idle(1000);
        // The help's hints tapped through, off their targets, until none shows.
        View help;
        for (int i = 0; i < 10 && (help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class)) != null; i++) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two textures tapped in turn: the first tile shows its texture again, the second its texture in its mark.
        View first = list.getChildAt(3), second = list.getChildAt(2);
        int middle = first.getWidth() / 2;
        int[] texels = {EditorSession.shownAt(first, middle, middle), EditorSession.shownAt(second, middle, middle)};
        first.performClick();
        EditorSession.idle(1000);
        second.performClick();
        EditorSession.idle(1000);
        assertEquals(texels[0], EditorSession.shownAt(first, middle, middle));
        assertEquals(texels[1], EditorSession.shownAt(second, middle, middle));
        View mark = second.findViewById(R.id.preview_image_view);
        assertEquals(Color.BLACK, EditorSession.shownAt(mark, middle, mark.getPaddingTop()));
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 29);
        assertNotEquals(Color.WHITE, PSApplication.getEditableImage().getBitmap().getPixel(30, 10));
    }

    /** The masks' tiles load through the app's Glide module (MaskStateBitmapProvider). */
    @Test
    public void maskModeShowsEachMasksMiniature() throws Exception {
        EditorSession.open();
        EditorBlendActivity2 activity = Robolectric.buildActivity(EditorBlendActivity2.class).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.mode_mask).performClick();
        EditorSession.idle(1000);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        CustomElementView tile = EditorSession.find(list.getChildAt(0), CustomElementView.class);
        // Loaded (no shimmer placeholder): the bundled mask, its circle in the mask's colour on black.
        Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        assertNotEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.BLACK, shown.getPixel(0, 0));
    }

    /** The blend modes' tiles show the photo's middle square (red left, white right) under the texture. */
    @Test
    public void blendModeTilesShowThePhotosMiddle() throws Exception {
        EditorSession.open();
        EditorBlendActivity2 activity = Robolectric.buildActivity(EditorBlendActivity2.class).setup().get();
        EditorSession.idle(1000);
        View help;
        for (int i = 0; i < 10 && (help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class)) != null; i++) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(2).performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.mode_blend).performClick();
        EditorSession.idle(1000);

        CustomElementView tile = EditorSession.find(list.getChildAt(0), CustomElementView.class);
        Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        int w = shown.getWidth(), h = shown.getHeight();
        // The photo's red half ends at the tile's middle.
        assertTrue(Color.green(shown.getPixel(3 * w / 8, h / 2)) < Color.green(shown.getPixel(5 * w / 8, h / 2)));
    }

    /** The list's browse tile opens the image picker (its more tile: MoreContentTabTest). */
    @Test
    public void browseTileOpensTheImagePicker() throws Exception {
        EditorSession.open();
        EditorBlendActivity2 activity = Robolectric.buildActivity(EditorBlendActivity2.class).setup().get();
        EditorSession.idle(1000);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        list.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
