package com.ixlevia.telmelix.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.belnebex.utils.AspectRatio;
import com.ixlevia.cloningstamp.visual.EditorCloneActivity;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.views.ImageDraggableView;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J-collage: a collage of the photo, apply: the rendered square collage becomes the photo the editor hub opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /** The collage screen opened on the session photo, given the number of times. */
    private static CollageActivity openCollage(int photos) throws Exception {
        EditorSession.open();
        String photo = AppCore.getPreferences().getString("SELECTED_PATH");
        ArrayList<PhotoPath> paths = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            paths.add(PhotoPath.create(photo, ""));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putParcelableArrayListExtra("IMAGE_PATH_LIST", paths);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        assertEquals(photos, activity.canvasLayout.getChildCount());
        return activity;
    }

    @Test
    public void appliedCollageIsRenderedAndOpenedInTheEditor() throws Exception {
        CollageActivity activity = openCollage(1);

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertTrue(activity.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap collage = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        // The default 1:1 ratio, with the photo's red drawn on it.
        assertEquals(collage.getWidth(), collage.getHeight());
        boolean red = false;
        for (int x = 0; x < collage.getWidth() && !red; x += 8) {
            for (int y = 0; y < collage.getHeight() && !red; y += 8) {
                red = collage.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue(red);
    }

    /** Layers panel (CollageLayersFragment): the top photo's row moves it one place down, under the other photo. */
    @Test
    public void layersPanelMovesTheTopPhotoDown() throws Exception {
        CollageActivity activity = openCollage(2);
        View top = activity.canvasLayout.getChildAt(1);

        activity.findViewById(R.id.bottom_bar_switch).performClick();
        EditorSession.idle();
        View moveDown = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.btn_move_to_top);
        assertTrue(moveDown.isEnabled());
        moveDown.performClick();
        EditorSession.idle();

        assertEquals(0, activity.canvasLayout.indexOfChild(top));
        // The panel's Apply closes it.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CollageLayersFragment"));
        assertFalse(activity.isFinishing());
    }

    /** Ratio picker (RatioPickerFragment): 16:9 picked and kept with OK, the applied collage is 16:9. */
    @Test
    public void pickedRatioShapesTheAppliedCollage() throws Exception {
        CollageActivity activity = pickLastRatio();
        activity.findViewById(R.id.okButton).performClick();
        EditorSession.idle();

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        CollageActivity.resetState();

        Bitmap collage = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        assertEquals(16 / 9f, collage.getWidth() / (float) collage.getHeight(), 0.01f);
    }

    /** Ratio picker: 16:9 tapped, then the cross: the picker closes and the ratio before it comes back. */
    @Test
    public void ratioPickerCrossPutsTheRatioBack() throws Exception {
        int ratio = AspectRatio.getInstance().getRatioId();
        CollageActivity activity = pickLastRatio();
        activity.findViewById(R.id.bottom_bar_cross_button).performClick();
        EditorSession.idle();

        assertEquals(ratio, AspectRatio.getInstance().getRatioId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RatioPickerFragment"));
    }

    /** A collage of one photo, its ratio picker open and its last ratio (16:9) tapped. */
    private static CollageActivity pickLastRatio() throws Exception {
        CollageActivity activity = openCollage(1);
        activity.findViewById(R.id.size_button).performClick();
        EditorSession.idle();
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        ratios.scrollToPosition(ratios.getAdapter().getItemCount() - 1);
        EditorSession.idle();
        ratios.getChildAt(ratios.getChildCount() - 1).performClick();
        return activity;
    }

    /**
     * Layout templates (LayoutTemplateFragment), in 320x470, 360x640 and 411x891 dp: the grid button, the panel's bar (cross, reset, OK, apply) and
     * its whole templates lie in the window over the screen's bar and take a finger at their centres; the diagonal template tapped, then the
     * panel's apply: the panel closes, the first photo top right, the second bottom left, both inside the canvas.
     */
    @Test
    public void pickedTemplateLaysThePhotosOutByTouchesInEachScreenSize() throws Exception {
        for (String size : new String[] {"w320dp-h470dp", "w360dp-h640dp", "w411dp-h891dp"}) {
            RuntimeEnvironment.setQualifiers(size);
            AppCore.getPreferences().putInt("COLLAGE_LAYOUT_TEMPLATE_ID", 0);
            CollageActivity activity = openCollage(2);
            EditorSession.tapWhereShown(activity.findViewById(R.id.grid_button));
            RecyclerView templates = null;
            // The templates' list, once its panel is shown (the first recycler_view until then is another list).
            for (int i = 0; i < 200 && (templates == null || templates.getAdapter() == null || templates.getAdapter().getItemCount() < 20); i++) {
                EditorSession.idle(50);
                templates = activity.findViewById(R.id.recycler_view);
            }
            EditorSession.idle(300);
            View panel = activity.findViewById(R.id.options_container_fragment);
            for (int id : new int[] {R.id.bottom_bar_cross_button, R.id.okButton, R.id.bottom_bar_apply_button}) {
                EditorSession.assertTakesTouchAtItsCentre(panel.findViewById(id));
            }
            android.graphics.Rect shown = new android.graphics.Rect();
            for (int i = 0; i < templates.getChildCount(); i++) {
                View template = templates.getChildAt(i);
                if (template.getGlobalVisibleRect(shown) && shown.width() == template.getWidth()) {
                    EditorSession.assertTakesTouchAtItsCentre(template);
                }
            }
            // The back item, then the templates by id: the diagonal one, id 18, is at 19.
            templates.scrollToPosition(19);
            EditorSession.idle(300);
            EditorSession.tapWhereShown(templates.findViewHolderForAdapterPosition(19).itemView);
            EditorSession.assertTakesTouchAtItsCentre(panel.findViewById(R.id.reset_button));
            EditorSession.tapWhereShown(panel.findViewById(R.id.bottom_bar_apply_button));

            assertNull(size, activity.getSupportFragmentManager().findFragmentByTag("LayoutTemplateFragment"));
            View first = activity.canvasLayout.getChildAt(0);
            View second = activity.canvasLayout.getChildAt(1);
            assertTrue(size, first.getX() + first.getWidth() / 2f > second.getX() + second.getWidth() / 2f);
            assertTrue(size, first.getY() + first.getHeight() / 2f < second.getY() + second.getHeight() / 2f);
            // The template fits its cells: each photo lies inside the canvas.
            for (View photo : new View[] {first, second}) {
                float halfWidth = (photo.getWidth() - 2 * ImageDraggableView.cornerInset) * photo.getScaleX() / 2f;
                float centreX = photo.getX() + photo.getWidth() / 2f;
                assertTrue(size, centreX - halfWidth >= 0 && centreX + halfWidth <= activity.canvasLayout.getWidth());
            }
        }
    }

    /** Layout templates opened on the collage's diagonal template (18), then back with no pick: the collage keeps template 18. */
    @Test
    public void templatePanelBackKeepsTheCollagesTemplate() throws Exception {
        AppCore.getPreferences().putInt("COLLAGE_LAYOUT_TEMPLATE_ID", 18);
        CollageActivity activity = openCollage(2);
        activity.findViewById(R.id.grid_button).performClick();
        EditorSession.idle(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LayoutTemplateFragment"));

        activity.onBackPressed();
        EditorSession.idle();

        assertEquals(18, AppCore.getPreferences().getInt("COLLAGE_LAYOUT_TEMPLATE_ID"));
    }

    /** Background texture (CollageTextureController): two textures tapped in turn, each tile shows its texture, the tapped one marked; apply: the canvas background and the applied collage show the second. */
    @Test
    public void pickedTextureFillsTheBackground() throws Exception {
        CollageActivity activity = openCollage(1);
        activity.findViewById(R.id.color_button).performClick();
        EditorSession.idle();
        RecyclerView textures = activity.findViewById(R.id.list);
        // The list starts with the photo and more tiles.
        int textureId = (int) textures.getAdapter().getItemId(2);
        int texel = TextureRepository.getInstance().getBitmap(textureId).getPixel(0, 0);
        // Another texture tapped first, then this one: the first tile shows its texture again, this one its texture in its mark.
        EditorSession.idle(500);
        View first = textures.getChildAt(3), tile = textures.getChildAt(2);
        int middle = tile.getWidth() / 2;
        int firstTexel = EditorSession.shownAt(first, middle, middle);
        first.performClick();
        tile.performClick();
        EditorSession.idle(500);
        assertEquals(firstTexel, EditorSession.shownAt(first, middle, middle));
        assertEquals(texel, EditorSession.shownAt(tile, middle, middle));
        View mark = tile.findViewById(R.id.preview_image_view);
        assertEquals(Color.BLACK, EditorSession.shownAt(mark, middle, mark.getPaddingTop()));
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(1000);
        assertEquals(View.GONE, textures.getVisibility());

        Bitmap shown = Bitmap.createBitmap(activity.canvasLayout.getWidth(), activity.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        activity.canvasLayout.draw(new Canvas(shown));
        // Below the photo, inside the canvas's border.
        assertEquals(texel, shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 15 / 16));

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        Bitmap collage = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        assertEquals(texel, collage.getPixel(collage.getWidth() / 2, collage.getHeight() * 15 / 16));
    }

    /** Cell editing (CollageEditPhotoDelegate): the selected photo opens in the cut-out editor, and the edited photo takes its place. */
    @Test
    public void editedPhotoComesBackIntoItsCell() throws Exception {
        CollageActivity activity = openCollage(1);
        Intent edit = editCell(activity);
        assertNotNull(edit);
        assertEquals(EditorCloneActivity.class.getName(), edit.getComponent().getClassName());

        // The cut-out editor leaves its result as the session photo: a blue one.
        Bitmap edited = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edited.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            edited.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoHolderManager.getInstance().obtainSession(false).setPhotoPath(PhotoPath.create(file.getPath(), ""));
        shadowOf(activity).receiveResult(edit, CollageActivity.RESULT_OK, null);
        EditorSession.idle(1000);

        ImageDraggableView cell = (ImageDraggableView) activity.canvasLayout.getChildAt(0);
        assertEquals(file.getPath(), cell.getImagePath().getPath());
        assertEquals(Color.BLUE, cell.getBitmap().getPixel(cell.getBitmap().getWidth() / 2, cell.getBitmap().getHeight() / 2));
    }

    /**
     * Two photos as from the start screen (no session photo): the second cell's cut-out editor, Back: the cell is kept;
     * again, its red left part marked, apply: the saved collage shows the cut-out where the cell is. Nothing is thrown,
     * on the editor's worker either (CrashReportHandler would end the app).
     */
    @Test
    public void appliedCollageHoldsTheEditedCell() throws Exception {
        CollageActivity activity = openCollage(2);
        PhotoHolderManager.getInstance().clear();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        String photo = AppCore.getPreferences().getString("SELECTED_PATH");
        Intent edit = editCell(activity);
        EditorCloneActivity editor = Robolectric.buildActivity(EditorCloneActivity.class, edit).setup().get();
        EditorSession.idle(1000);
        editor.onBackPressed();
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        EditorSession.idle(1000);
        assertEquals(photo, ((ImageDraggableView) activity.canvasLayout.getChildAt(1)).getImagePath().getPath());

        edit = editCell(activity);
        editor = Robolectric.buildActivity(EditorCloneActivity.class, edit).setup().get();
        EditorSession.idle(1000);
        View mask = editor.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(mask, mask.getWidth() / 4f, mask.getHeight() / 2f, mask.getWidth() / 3f, mask.getHeight() / 2f);
        editor.findViewById(R.id.apply).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(editor, R.id.bottom_bar_apply_button);
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        EditorSession.idle(1000);
        View cell = activity.canvasLayout.getChildAt(1);
        float fx = (cell.getX() + cell.getWidth() / 2f) / activity.canvasLayout.getWidth();
        float fy = (cell.getY() + cell.getHeight() / 2f) / activity.canvasLayout.getHeight();

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        Bitmap collage = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        // The old photo's middle is where its white half starts; the cut-out is red throughout.
        assertEquals(Color.RED, collage.getPixel((int) (fx * collage.getWidth()), (int) (fy * collage.getHeight())));
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    /** The selected cell's edit button: the editor it starts. */
    private static Intent editCell(CollageActivity activity) throws Exception {
        activity.findViewById(R.id.edit_button).performClick();
        Intent edit = null;
        for (int i = 0; i < 40 && edit == null; i++) {
            EditorSession.idle(50);
            edit = shadowOf(activity).getNextStartedActivity();
        }
        return edit;
    }
}
