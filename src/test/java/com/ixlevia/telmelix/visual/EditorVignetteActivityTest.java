package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.VignetteCookies;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J-vignette: the photo shows above the vignettes' list and the bar; the first vignette (black) at
 * full strength, apply: the history gains operation 34 and the photo darkens with the square of the distance from the vignette's centre; the strength bar
 * dragged to a quarter of its track (strength -25 of -50..50) darkens a quarter as much. From the hub, the list shows
 * each vignette's tile in its colour; another vignette tapped there, apply: operation 34 in that colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorVignetteActivityTest {

    @Test
    public void vignetteDarkensAwayFromItsCentre() throws Exception {
        int before = EditorSession.open();
        EditorVignetteActivity activity = Robolectric.buildActivity(EditorVignetteActivity.class).setup().get();
        EditorSession.idle(1000);
        // The photo spans the screen's width and most of its height, the vignettes' list and the bar under it.
        View content = activity.findViewById(android.R.id.content);
        View photo = activity.findViewById(R.id.operations_component);
        View list = activity.findViewById(R.id.recycler_view);
        assertEquals(content.getWidth(), photo.getWidth());
        assertTrue(photo.getHeight() > content.getHeight() / 2);
        assertTrue(list.getHeight() > 0 && list.getTop() >= photo.getBottom());
        assertTrue(activity.findViewById(R.id.bottom_bar).getTop() >= list.getBottom());
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        VignetteCookies cookies = (VignetteCookies) EditorSession.assertSaved(activity, before, 34).cookie();

        assertEquals(50f, cookies.getValue(), 0f);
        assertEquals(0.4f, cookies.getVignetteX(), 0f);
        // The centre (0.4, 0.4) keeps its red; the farthest corner (1, 1) is at squared distance 1, the
        // corner (0, 0) at 0.44 and (0.875, 0.5) at 0.51 of it.
        EditorSession.assertPixel(0.4f, 0.4f, Color.RED);
        EditorSession.assertPixel(0.999f, 0.999f, Color.rgb(3, 3, 3));
        EditorSession.assertPixel(0f, 0f, Color.rgb(142, 0, 0));
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(126, 126, 126));
    }

    @Test
    public void draggedStrengthDarkensLess() throws Exception {
        int before = EditorSession.open();
        EditorVignetteActivity activity = Robolectric.buildActivity(EditorVignetteActivity.class).setup().get();
        EditorSession.idle(1000);
        CustomScrollBar bar = EditorSession.find(activity.getWindow().getDecorView(), CustomScrollBar.class);
        // The track runs from the thumb's size to the bar's end.
        int start = activity.getResources().getDimensionPixelSize(R.dimen.scroll_bar_thumb_size);
        float quarter = start + (bar.getWidth() - start) / 4f;
        EditorSession.drag(bar, quarter, quarter);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        VignetteCookies cookies = (VignetteCookies) EditorSession.assertSaved(activity, before, 34).cookie();

        assertEquals(-25f, cookies.getValue(), 0f);
        EditorSession.assertPixel(0.4f, 0.4f, Color.RED);
        EditorSession.assertPixel(0.999f, 0.999f, Color.rgb(192, 192, 192));
        EditorSession.assertPixel(0f, 0f, Color.rgb(227, 0, 0));
    }

    @Test
    public void vignetteTappedInTheListIsApplied() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorVignetteActivity activity = Robolectric.buildActivity(EditorVignetteActivity.class, MainMenuActivityTest.click(hub, R.string.vignette)).setup().get();
        EditorSession.idle(1000);
        // The third tile (#354152) as the window draws it: near its corner, away from the light in its middle, its vignette's colour.
        View tile = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(2);
        View decor = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shown));
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        int corner = shown.getPixel(at[0] + 4, at[1] + 4);
        assertTrue(Math.abs(Color.red(corner) - 0x35) + Math.abs(Color.green(corner) - 0x41) + Math.abs(Color.blue(corner) - 0x52) < 12);
        tile.performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertEquals(0xFF354152, ((VignetteCookies) EditorSession.assertSaved(activity, before, 34).cookie()).getColor());
    }
}
