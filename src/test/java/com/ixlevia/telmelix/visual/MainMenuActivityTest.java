package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.MainMenuItem;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.MenuItemsRepository;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.project.ProjectHelper;
import com.ixlevia.telmelix.visual.components.ExportDialog;
import com.ixlevia.telmelix.visual.activities.EditorCropActivity;
import com.ixlevia.telmelix.visual.activities.EditorCurvesActivity;
import com.ixlevia.telmelix.visual.activities.EditorRotateActivity;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J-editor-hub: the hub shows the selected photo, opens the tool chosen in its menu, and shows the tool's result when it returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuActivityTest {

    private static MainMenuActivity openHub() throws Exception {
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        return hub;
    }

    /** The menu's entries labelled so, the whole menu laid out. */
    private static ArrayList<View> entries(MainMenuActivity hub, int label) {
        RecyclerView tools = hub.findViewById(R.id.tools_list);
        tools.measure(View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, 100000, 500);
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView entry = (TextView) tools.getChildAt(i);
            if (entry.getText().toString().equals(hub.getString(label))) found.add(entry);
        }
        return found;
    }

    /** Save in the toolbar menu, the export dialog's positive button; the screen the hub opens after saving. */
    public static Intent save(MainMenuActivity hub) throws InterruptedException {
        shadowOf(hub).clickMenuItem(R.id.save);
        EditorSession.idle();
        ExportDialog export = (ExportDialog) hub.getSupportFragmentManager().findFragmentByTag(ExportDialog.TAG);
        ((AlertDialog) export.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            EditorSession.idle(100);
            next = shadowOf(hub).getNextStartedActivity();
        }
        return next;
    }

    /** The menu entry with the label, clicked; the tool it starts. */
    public static Intent click(MainMenuActivity hub, int label) {
        entries(hub, label).get(0).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void toolFromTheMenuOpensAndItsResultIsShown() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = openHub();
        ImageView photo = hub.findViewById(R.id.photo_view);
        assertSame(PSApplication.getEditableImage().getBitmap(), ((BitmapDrawable) photo.getDrawable()).getBitmap());
        // Each entry shows its icon above its label, at a size of its own.
        Rect icon = ((TextView) entries(hub, R.string.rotate).get(0)).getCompoundDrawablesRelative()[1].getBounds();
        assertTrue(icon.width() > 0 && icon.height() > 0);

        Intent tool = click(hub, R.string.rotate);
        assertEquals(EditorRotateActivity.class.getName(), tool.getComponent().getClassName());

        // The tool leaves its result in the session photo and returns RESULT_OK.
        Bitmap result = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        PSApplication.getEditableImage().setBitmap2(result, null);
        shadowOf(hub).receiveResult(tool, Activity.RESULT_OK, null);
        EditorSession.idle(1000);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    /** J-menu-order: the catalogue's entries open their tools by operation type; one unticked on the menu-order screen leaves the hub's menu. */
    @Test
    public void menuFollowsTheCatalogueAndTheMenuOrderScreen() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = openHub();
        assertEquals(EditorCurvesActivity.class.getName(), click(hub, R.string.curves).getComponent().getClassName());
        assertEquals(EditorBlendActivity2.class.getName(), click(hub, R.string.blend).getComponent().getClassName());
        assertEquals(1, entries(hub, R.string.category_ai_tools).size());

        EditorMenuOrderActivity order = Robolectric.buildActivity(EditorMenuOrderActivity.class).setup().get();
        EditorSession.idle();
        ((View) order.findViewById(R.id.category_switch)).performClick();
        EditorSession.idle();
        RecyclerView list = ((DragListView) order.findViewById(R.id.main_layout)).getRecyclerView();
        MainMenuItem first = MenuItemsRepository.getInstance().getAllItems().get(0);
        EditorSession.find(list.findViewHolderForAdapterPosition(0).itemView, CheckBox.class).performClick();
        order.finish();
        try {
            hub = openHub();
            assertEquals(0, entries(hub, first.getIconRes()).size());
            assertEquals(0, entries(hub, R.string.category_ai_tools).size());
            assertEquals(1, entries(hub, R.string.curves).size());
        } finally {
            first.setChecked(true);
        }
    }

    /** J-history: a step of the history reopens in its tool on that step; undo takes the last step back. */
    @Test
    public void historyReopensAStepAndUndoTakesTheLastBack() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = openHub();
        Bitmap original = PSApplication.getEditableImage().getBitmap();
        Bitmap vignetted = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        AppCore.getOperationsManager().addOperation(new Operation(34), vignetted);
        PSApplication.getEditableImage().setBitmap2(vignetted, null);

        shadowOf(hub).clickMenuItem(R.id.history);
        ListView steps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        steps.performItemClick(null, 0, 0);
        Intent tool = shadowOf(hub).getNextStartedActivity();
        assertEquals(EditorVignetteActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals(1, tool.getIntExtra("OPERATION_POSITION", -1));

        shadowOf(hub).clickMenuItem(R.id.undo);
        EditorSession.idle(1000);
        assertEquals(1, AppCore.getOperationsManager().getAllOperations().size());
        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(original.getWidth(), shown.getWidth());
        assertEquals(original.getHeight(), shown.getHeight());
    }

    /** The hub's Rotate: a quarter turn right, applied; the hub shows it. */
    private static void turnRight(MainMenuActivity hub) throws Exception {
        Intent tool = click(hub, R.string.rotate);
        EditorRotateActivity rotate = Robolectric.buildActivity(EditorRotateActivity.class, tool).setup().get();
        EditorSession.idle();
        ((RecyclerView) rotate.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle();
        EditorSession.tapUntilFinished(rotate, R.id.bottom_bar_apply_button);
        shadowOf(hub).receiveResult(tool, Activity.RESULT_OK, null);
        EditorSession.idle(1000);
    }

    private static Bitmap shown(MainMenuActivity hub) {
        return ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
    }

    /** J-history: a step reopened from the history is redone on the photo before it, and the later steps are replayed on its new result. */
    @Test
    public void reopenedStepIsRedoneBeforeTheLaterSteps() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = openHub();
        int width = shown(hub).getWidth();
        int height = shown(hub).getHeight();
        turnRight(hub);
        // Then a crop to the lower three quarters, as the crop tool leaves it.
        Bitmap cropped = Bitmap.createBitmap(height, width * 3 / 4, Bitmap.Config.ARGB_8888);
        AppCore.getOperationsManager().addOperation(new Operation(9, new CropCookies(new PointF(0f, 0.25f), new PointF(1f, 1f), null)), cropped);
        PSApplication.getEditableImage().setBitmap2(cropped, null);

        // History, Rotate: the tool turns the photo before it again, and the crop follows.
        shadowOf(hub).clickMenuItem(R.id.history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent tool = shadowOf(hub).getNextStartedActivity();
        EditorRotateActivity rotate = Robolectric.buildActivity(EditorRotateActivity.class, tool).setup().get();
        EditorSession.idle();
        EditorSession.tapUntilFinished(rotate, R.id.bottom_bar_apply_button);
        shadowOf(hub).receiveResult(tool, Activity.RESULT_OK, null);
        EditorSession.idle(1000);
        assertEquals(height, shown(hub).getWidth());
        assertEquals(width * 3 / 4, shown(hub).getHeight());
        assertEquals(9, AppCore.getOperationsManager().getAllOperations().get(2).type());
    }

    /** J-resize: after a quarter turn, Resize offers the photo's turned shape at the original's size, and the resized photo keeps it. */
    @Test
    public void resizeAfterATurnKeepsThePhotosShape() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = openHub();
        turnRight(hub);
        shadowOf(hub).clickMenuItem(R.id.resize);
        EditorSession.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.editWidth);
        assertEquals("20", width.getText().toString());
        assertEquals("40", ((EditText) dialog.findViewById(R.id.editHeight)).getText().toString());
        width.requestFocus();
        width.setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorSession.idle(500);
        assertEquals(10, shown(hub).getWidth());
        assertEquals(20, shown(hub).getHeight());
    }

    /** J-settings: the theme chosen in the settings (Dark) is the hub's too. */
    @Test
    public void hubFollowsTheChosenTheme() throws Exception {
        EditorSession.open();
        AppCore.getPreferences().putInt("CURRENT_THEME_INDEX", 1);
        TypedValue light = new TypedValue();
        openHub().getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    /** J-preset: the preset that PresetActivity set is replayed on the photo the hub opens, and its steps become the history. */
    @Test
    public void presetStepsAreAppliedToThePhoto() throws Exception {
        EditorSession.open();
        // The preset: a crop to the photo's right (white) quarter.
        AppCore.getOperationsManager().setOperations(Collections.singletonList(
                new Operation(9, new CropCookies(new PointF(0.75f, 0f), new PointF(1f, 1f), null))));
        AppCore.getOperationsManager().setPresetMode(true);
        MainMenuActivity hub = openHub();
        EditorSession.idle(1000);

        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(2 * shown.getWidth(), shown.getHeight());
        assertEquals(Color.WHITE, shown.getPixel(0, 0));
        List<Operation> history = AppCore.getOperationsManager().getAllOperations();
        assertEquals(2, history.size());
        assertEquals(9, history.get(1).type());
    }

    /** J-save, J-final: saved as a JPG, the photo is written at its size with its steps, and the after-save screen opens on the file. */
    @Test
    public void savedPhotoHasItsStepsAndOpensTheFinalScreen() throws Exception {
        // A photo larger than the screen: the hub edits a smaller copy, the save applies the steps to the photo itself.
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(800, 400);
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        MainMenuActivity hub = openHub();
        // A step: the Crop tool's square ratio, applied (the photo's middle, red left and white right).
        Intent tool = click(hub, R.string.crop);
        EditorCropActivity crop = Robolectric.buildActivity(EditorCropActivity.class, tool).setup().get();
        EditorSession.idle();
        RecyclerView ratios = crop.findViewById(R.id.recycler_view);
        ratios.scrollToPosition(3);
        EditorSession.idle();
        ratios.findViewHolderForAdapterPosition(3).itemView.performClick();
        EditorSession.idle();
        EditorSession.tapUntilFinished(crop, R.id.bottom_bar_apply_button);
        shadowOf(hub).receiveResult(tool, Activity.RESULT_OK, null);
        EditorSession.idle(1000);

        // Original, then Medium: the square cut from the photo itself, at that size.
        for (int size : new int[] {2, 1}) {
            AppCore.getPreferences().putInt("OUTPUT_QUALITY", size);
            Intent next = save(hub);
            assertEquals(FinalActionsActivity.class.getName(), next.getComponent().getClassName());
            Bitmap saved = BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath());
            assertEquals(400 / (3 - size), saved.getWidth());
            assertEquals(400 / (3 - size), saved.getHeight());
            // Red, then white (JPEG keeps them within a few levels).
            assertTrue(Color.green(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)) < 20);
            assertTrue(Color.green(saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2)) > 240);
        }

        // The crop taken back, a quarter turn right: Original twice, then Medium, each the turned photo at that size (red half on top).
        shadowOf(hub).clickMenuItem(R.id.undo);
        turnRight(hub);
        for (int size : new int[] {2, 2, 1}) {
            AppCore.getPreferences().putInt("OUTPUT_QUALITY", size);
            save(hub);
            Bitmap saved = BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath());
            assertEquals(800 / (3 - size), saved.getHeight());
            assertEquals(400 / (3 - size), saved.getWidth());
            assertTrue(Color.green(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4)) < 20);
            assertTrue(Color.green(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4)) > 240);
        }
    }

    /** J-projects: saved as a project, the history is kept as a project of that name, which the projects screen lists. */
    @Test
    public void projectSaveIsKeptAsAProject() throws Exception {
        EditorSession.open();
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", true);
        AppCore.getPreferences().putBoolean("SHOW_STORAGE_PROPOSAL", false);
        AppCore.getPreferences().putInt("EDITOR_OUTPUT_FORMAT", 3);
        MainMenuActivity hub = openHub();
        AppCore.getOperationsManager().addOperation(new Operation(34), Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));

        shadowOf(hub).clickMenuItem(R.id.save);
        EditorSession.idle();
        ExportDialog export = (ExportDialog) hub.getSupportFragmentManager().findFragmentByTag(ExportDialog.TAG);
        String name = export.getNameText();
        ((AlertDialog) export.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The project's files are written before the last saved path, both off the main thread.
        for (int i = 0; i < 40 && AppCore.getPreferences().getString("LAST_SAVED_PROJECT_PATH").isEmpty(); i++) {
            EditorSession.idle(100);
        }
        assertTrue(ProjectHelper.isProjectUri(ProjectHelper.getProjectUri(name)));
        assertEquals(ProjectHelper.resolveProjectPath(name), AppCore.getPreferences().getString("LAST_SAVED_PROJECT_PATH"));
    }

    /** J-camera: the camera's photo, a file of the app's provider, opens in the hub. */
    @Test
    public void cameraPhotoOpensInTheHub() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(EditorSession.png());
        }
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ixlevia.telmelix.provider", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("FILE_URI", uri.toString());
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        assertFalse(hub.isFinishing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        // The 20x10 photo, fitted to the screen.
        assertEquals(shown.getWidth(), 2 * shown.getHeight());
    }
}
