package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.posters.utils.shift.ShiftDirection;
import com.ixlevia.posters.utils.shift.ShiftListener;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.views.ImageDraggableView;
import com.ixlevia.telmelix.visual.activities.EditorTextStartDialogActivity;
import com.ixlevia.telmelix.visual.activities.StickersSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J-sticker-constructor: a photo taken through the camera button, apply: the sticker is saved and its id returned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDecorDesignActivityTest {

    @Test
    public void photoStickerIsSavedAndReturned() throws Exception {
        EditorSession.open();
        EditorDecorDesignActivity activity = Robolectric.buildActivity(EditorDecorDesignActivity.class).setup().get();
        EditorSession.idle(1000);

        activity.findViewById(R.id.camera_button).performClick();
        EditorSession.idle(500);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Uri photo = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        EditorSession.idle(2000);

        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        // The sticker is rendered on the next frame (Robolectric shows none): one frame's pre-draw, as a display gives it.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        EditorSession.awaitFinish(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("id", -1));
    }

    /** J-sticker-constructor templates: a photo's settings, set template, a shape: the cross drops it, Apply keeps it (the photo's corner is cut away). */
    @Test
    public void templateShapeIsDroppedByTheCrossAndKeptByApply() throws Exception {
        EditorDecorDesignActivity activity = openWithPhoto();
        ImageDraggableView cell = EditorSession.find(activity.getWindow().getDecorView(), ImageDraggableView.class);
        assertEquals(Color.RED, corner(cell));

        tapMenu(activity, R.id.settings);
        tapMenu(activity, R.id.set_template);
        tapShape(activity);
        activity.findViewById(R.id.bottom_bar_cross_button).performClick();
        EditorSession.idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImageTemplateOptionsFragment"));
        assertEquals(-1, cell.getTemplateId());
        assertEquals(Color.RED, corner(cell));

        tapMenu(activity, R.id.set_template);
        tapShape(activity);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImageTemplateOptionsFragment"));
        assertEquals(0, cell.getTemplateId());
        assertNotEquals(Color.RED, corner(cell));
    }

    /** J-sticker-constructor templates: with a shape applied, the cross of the reopened template panel keeps that shape. */
    @Test
    public void templateCrossKeepsTheAppliedShape() throws Exception {
        EditorDecorDesignActivity activity = openWithPhoto();
        ImageDraggableView cell = EditorSession.find(activity.getWindow().getDecorView(), ImageDraggableView.class);
        tapMenu(activity, R.id.settings);
        tapMenu(activity, R.id.set_template);
        tapShape(activity);
        apply(activity);

        tapMenu(activity, R.id.set_template);
        activity.findViewById(R.id.bottom_bar_cross_button).performClick();
        EditorSession.idle(500);
        assertEquals(0, cell.getTemplateId());
        assertNotEquals(Color.RED, corner(cell));
    }

    /** J-sticker-constructor menu: Stickers opens the sticker chooser, Text the text editor. */
    @Test
    public void mainMenuOpensStickerChooserAndTextEditor() throws Exception {
        EditorSession.open();
        EditorDecorDesignActivity activity = Robolectric.buildActivity(EditorDecorDesignActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.drag(EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class), 5, 5, 5, 5);

        tapMenu(activity, R.id.stickers);
        EditorSession.idle(500);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickersSwipeyTabsActivity.class.getName(), chooser.getComponent().getClassName());
        tapMenu(activity, R.id.text);
        assertEquals(EditorTextStartDialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J-sticker-constructor photo move: the photo's options, Move, a step right, Apply: the panel closes, the photo stays moved. */
    @Test
    public void movePanelApplyKeepsTheMove() throws Exception {
        EditorDecorDesignActivity activity = openWithPhoto();
        ImageDraggableView cell = EditorSession.find(activity.getWindow().getDecorView(), ImageDraggableView.class);
        float x = cell.getX();
        tapMenu(imageOptions(activity), R.id.btn_position);
        FragmentManager options = activity.getSupportFragmentManager().findFragmentByTag("ImageOptionsFragment").getChildFragmentManager();
        ((ShiftListener) options.findFragmentByTag("ImagePositioningOptionsFragment")).onShift(ShiftDirection.RIGHT, 1f);
        EditorSession.idle(300);
        apply(activity);

        assertNull(options.findFragmentByTag("ImagePositioningOptionsFragment"));
        assertTrue(cell.getX() > x);
    }

    /** J-sticker-constructor photo border and opacity: each bar dragged and Apply keeps it; the closed border panel gives the options their own bar back. */
    @Test
    public void borderAndOpacityAreKeptByApply() throws Exception {
        EditorDecorDesignActivity activity = openWithPhoto();
        ImageDraggableView cell = EditorSession.find(activity.getWindow().getDecorView(), ImageDraggableView.class);
        RecyclerView menu = imageOptions(activity);
        int width = cell.getBorderDrawable().getBorderWidth();
        tapMenu(menu, R.id.btn_border);
        dragBar(activity, 0.9f);
        apply(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImageOptionsFragment").getChildFragmentManager().findFragmentByTag("ImageBorderOptionsFragment"));
        assertTrue(cell.getBorderDrawable().getBorderWidth() > width);
        // The options' own bar: Apply without the cross, and it reaches the options (nothing open: nothing changes).
        assertNull(activity.findViewById(R.id.bottom_bar_cross_button));
        apply(activity);

        tapMenu(menu, R.id.btn_opacity);
        dragBar(activity, 0.1f);
        apply(activity);
        assertTrue(cell.getViewAlpha() < 255);
        assertNull(activity.findViewById(R.id.bottom_bar_cross_button));
    }

    /** J-sticker-constructor photo options' back item: the edit menu comes back with its own bar, whose Apply returns to the main menu. */
    @Test
    public void optionsBackItemGivesTheEditMenuItsBar() throws Exception {
        EditorDecorDesignActivity activity = openWithPhoto();
        tapMenu(imageOptions(activity), R.id.btn_back_menu);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ImageOptionsFragment"));
        apply(activity);
        assertNotNull(activity.findViewById(R.id.camera_button));
    }

    /** What the window shows near the top left corner of the cell's image. */
    private static int corner(ImageDraggableView cell) {
        int width = cell.getDrawable().getIntrinsicWidth(), height = cell.getDrawable().getIntrinsicHeight();
        return EditorSession.shownAt(cell, (cell.getWidth() - width) / 2 + width / 8, (cell.getHeight() - height) / 2 + height / 8);
    }

    /** The constructor's menu entry with the id is tapped. */
    private static void tapMenu(Activity activity, int id) throws InterruptedException {
        tapMenu((RecyclerView) ((View) activity.findViewById(R.id.recycler_view_container)).findViewById(R.id.recycler_view), id);
    }

    /** The menu's entry with the id is tapped, the menu scrolled to it first as a user does. */
    private static void tapMenu(RecyclerView menu, int id) throws InterruptedException {
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            if (menu.getAdapter().getItemId(i) == id) {
                menu.scrollToPosition(i);
                EditorSession.idle(100);
                menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        EditorSession.idle(500);
    }

    /** The constructor with the camera's photo added and selected, its first-run help tapped away as a user does. */
    private static EditorDecorDesignActivity openWithPhoto() throws Exception {
        EditorSession.open();
        EditorDecorDesignActivity activity = Robolectric.buildActivity(EditorDecorDesignActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.drag(EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class), 5, 5, 5, 5);
        activity.findViewById(R.id.camera_button).performClick();
        EditorSession.idle(500);
        Uri photo = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        EditorSession.idle(2000);
        return activity;
    }

    /** The photo's settings, edit: its options panel, whose menu is returned. */
    private static RecyclerView imageOptions(EditorDecorDesignActivity activity) throws InterruptedException {
        tapMenu(activity, R.id.settings);
        tapMenu(activity, R.id.edit);
        return activity.getSupportFragmentManager().findFragmentByTag("ImageOptionsFragment").requireView().findViewById(R.id.recycler_view);
    }

    /** The bottom bar's scroll bar dragged from its middle to the fraction of its width. */
    private static void dragBar(Activity activity, float fraction) throws InterruptedException {
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * fraction);
        EditorSession.idle(300);
    }

    private static void apply(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
    }

    /** The template panel's first shape (the circle, template 0) is tapped. */
    private static void tapShape(EditorDecorDesignActivity activity) throws InterruptedException {
        View panel = activity.getSupportFragmentManager().findFragmentByTag("ImageTemplateOptionsFragment").requireView();
        EditorSession.find(panel, RecyclerView.class).findViewHolderForAdapterPosition(2).itemView.performClick();
        EditorSession.idle(500);
    }
}
