package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;
import com.ixlevia.telmelix.visual.components.ColorPaletteView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J-square: the photo placed on the square canvas over its blurred copy, apply: the history gains operation 106. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorNoCropActivityTest {

    @Test
    public void photoOnTheSquareIsAppliedAsOperation106() throws Exception {
        int before = EditorSession.open();
        EditorNoCropActivity activity = Robolectric.buildActivity(EditorNoCropActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 106);
        // The 2:1 photo now stands on a square canvas.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getWidth(), result.getHeight());
    }

    /** The background options' Gradient tab opens: its gradient types show as images (first the built-in ones). */
    @Test
    public void gradientTabShowsTheGradientTypes() throws Exception {
        EditorSession.open();
        EditorNoCropActivity activity = Robolectric.buildActivity(EditorNoCropActivity.class).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.category_gradient).performClick();
        EditorSession.idle(500);
        ArrayList<View> images = new ArrayList<>();
        collectImages(activity.getWindow().getDecorView(), images);
        ImageView firstType = (ImageView) images.get(0);
        Bitmap shown = ((BitmapDrawable) firstType.getDrawable()).getBitmap();
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), R.drawable.built_in_gradients);
        assertEquals(art.getPixel(0, 0), shown.getPixel(0, 0));
    }

    /** From the hub in a 360x640 dp window, the Color tab lists the palette as square cells showing their colours; the first one tapped, apply: the square's background is that colour, and it holds the whole photo. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void colorTabColourFillsTheBackground() throws Exception {
        int before = EditorSession.open();
        EditorNoCropActivity activity = openTabFromHub(R.id.category_color);
        ColorPaletteView2 palette = EditorSession.find(activity.findViewById(R.id.options_container_fragment), ColorPaletteView2.class);
        View swatch = palette.getChildAt(0);
        assertEquals(swatch.getWidth(), swatch.getHeight());
        Bitmap cell = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(cell));
        assertEquals(ColorPaletteView.mainPaletteValues[0], cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
        int[] at = new int[2];
        swatch.getLocationInWindow(at);
        EditorSession.drag(activity.getWindow().getDecorView(), at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 106);
        // Above the 2:1 photo, the square's background.
        EditorSession.assertPixel(0.5f, 0.1f, ColorPaletteView.mainPaletteValues[0]);
        // Across its middle, the photo's red and white halves are as wide, and span the square (but for a few scaled edge pixels).
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        int red = 0, white = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            int pixel = result.getPixel(x, result.getHeight() / 2);
            red += Color.red(pixel) > 128 && Color.green(pixel) < 128 ? 1 : 0;
            white += Color.red(pixel) > 128 && Color.green(pixel) >= 128 ? 1 : 0;
        }
        assertTrue(red + " red, " + white + " white of " + result.getWidth(), Math.abs(red - white) <= 8 && red + white >= result.getWidth() - 8);
    }

    /** From the hub: the canvas shows the 2:1 photo whole and centred, its red and white halves as wide across the middle; dragged left by an eighth of the canvas, apply: the saved square has it there. */
    @Test
    public void photoIsShownCentredAndSavedWhereItIsDropped() throws Exception {
        EditorSession.open();
        EditorNoCropActivity activity = openTabFromHub(R.id.category_color);
        View canvas = activity.findViewById(R.id.photo_view_container);
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        Bitmap shown = shown(activity);
        int y = at[1] + canvas.getHeight() / 2, red = 0, white = 0;
        for (int x = at[0]; x < at[0] + canvas.getWidth(); x++) {
            red += shown.getPixel(x, y) == Color.RED ? 1 : 0;
            white += shown.getPixel(x, y) == Color.WHITE ? 1 : 0;
        }
        assertTrue(red + " red, " + white + " white of " + canvas.getWidth(), Math.abs(red - white) <= 1 && red + white >= canvas.getWidth() - 12);
        EditorSession.drag(activity.getWindow().getDecorView(), at[0] + canvas.getWidth() / 2f, y, at[0] + canvas.getWidth() * 3 / 8f, y);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        // The halves' border, in the middle before, is an eighth of the square further left.
        EditorSession.assertPixel(0.34f, 0.5f, Color.RED);
        EditorSession.assertPixel(0.41f, 0.5f, Color.WHITE);
    }

    /** From the hub, the Color tab: two swatches tapped in turn; after each, the screen's canvas shows the photo's red on that colour, and the swatch has its frame. */
    @Test
    public void colorTabShowsThePhotoOnThePickedColourAndMarksTheSwatch() throws Exception {
        EditorSession.open();
        EditorNoCropActivity activity = openTabFromHub(R.id.category_color);
        ColorPaletteView2 palette = EditorSession.find(activity.findViewById(R.id.options_container_fragment), ColorPaletteView2.class);
        for (int position : new int[] {3, 7}) {
            View swatch = palette.getChildAt(position);
            int[] at = new int[2];
            swatch.getLocationInWindow(at);
            EditorSession.drag(activity.getWindow().getDecorView(), at[0] + swatch.getWidth() / 2f, at[1] + swatch.getHeight() / 2f, at[0] + swatch.getWidth() / 2f, at[1] + swatch.getHeight() / 2f);
            EditorSession.idle(500);
            assertCanvasShowsTheRedOn(activity, ColorPaletteView.mainPaletteValues[position]);
            Bitmap cell = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
            swatch.draw(new Canvas(cell));
            assertEquals(Color.BLACK, cell.getPixel(cell.getWidth() / 2, 0));
        }
    }

    /** From the hub, the Texture tab: two tiles tapped in turn; each shows its texture, and once tapped the canvas shows the photo's red on it and the tile has its frame; apply: op 106, a square photo with the texture around it. */
    @Test
    public void textureTabShowsThePhotoOnThePickedTextureAndMarksTheTile() throws Exception {
        int before = EditorSession.open();
        EditorNoCropActivity activity = openTabFromHub(R.id.category_texture);
        RecyclerView tiles = EditorSession.find(activity.findViewById(R.id.options_container_fragment), RecyclerView.class);
        int texel = 0;
        // After the More tile, the textures by id: 0, 1, ...
        for (int position : new int[] {1, 2}) {
            texel = TextureRepository.getInstance().getBitmap(position - 1).getPixel(0, 0);
            View tile = tiles.getChildAt(position);
            int[] at = new int[2];
            tile.getLocationInWindow(at);
            // As the window shows it: the tile's middle, then its frame's top edge.
            assertEquals(texel, shown(activity).getPixel(at[0] + tile.getWidth() / 2, at[1] + tile.getHeight() / 2));
            tile.performClick();
            EditorSession.idle(500);
            assertCanvasShowsTheRedOn(activity, texel);
            assertEquals(Color.BLACK, shown(activity).getPixel(at[0] + tile.getWidth() / 2, at[1]));
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 106);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getWidth(), result.getHeight());
        // Above and below the 2:1 photo, the texture.
        EditorSession.assertPixel(0.5f, 0.1f, texel);
        EditorSession.assertPixel(0.5f, 0.9f, texel);
    }

    /** From the hub, the Gradient tab: a gradient tile tapped (after the gradient types) is framed, and no tile shows the check mark's square. */
    @Test
    public void gradientTabFramesOnlyTheTappedGradient() throws Exception {
        EditorSession.open();
        EditorNoCropActivity activity = openTabFromHub(R.id.category_gradient);
        RecyclerView tiles = EditorSession.find(activity.findViewById(R.id.options_container_fragment), RecyclerView.class);
        int position = GradientManager.getInstance().getGradientTypes().size() + 1;
        tiles.scrollToPosition(position);
        EditorSession.idle(500);
        View tile = tiles.findViewHolderForAdapterPosition(position).itemView;
        tile.performClick();
        EditorSession.idle(500);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        Bitmap shown = shown(activity);
        assertEquals(Color.BLACK, shown.getPixel(at[0] + tile.getWidth() / 2, at[1]));
        tiles.getLocationInWindow(at);
        assertEquals(0, EditorSession.pixelsNear(Bitmap.createBitmap(shown, at[0], at[1], tiles.getWidth(), tiles.getHeight()), activity.getColor(R.color.check_marker)));
    }

    /** From the hub, No crop, then one of its background tabs. */
    private static EditorNoCropActivity openTabFromHub(int tab) throws InterruptedException {
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorNoCropActivity activity = Robolectric.buildActivity(EditorNoCropActivity.class, MainMenuActivityTest.click(hub, R.string.no_crop)).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(tab).performClick();
        EditorSession.idle(1000);
        return activity;
    }

    /** The screen's canvas shows the photo's red and the colour. */
    private static void assertCanvasShowsTheRedOn(Activity activity, int colour) {
        Bitmap shown = shown(activity);
        View canvas = activity.findViewById(R.id.colorPicker);
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        boolean red = false, shows = false;
        for (int y = at[1]; y < at[1] + canvas.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + canvas.getWidth(); x++) {
                red |= shown.getPixel(x, y) == Color.RED;
                shows |= shown.getPixel(x, y) == colour;
            }
        }
        assertTrue(red && shows);
    }

    /** The screen as its window draws it. */
    private static Bitmap shown(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        return shown;
    }

    private static void collectImages(View view, ArrayList<View> found) {
        if (view.getId() == R.id.image_view && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectImages(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
