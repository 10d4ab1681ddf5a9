package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.ShapeCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.components.ColorPaletteView2;
import com.ixlevia.telmelix.visual.components.ShapeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J-shapes: from the hub's Shapes, fingers on the centres of the shape panel's complex and simple
 * buttons switch its list, rotate right turns the shape, apply: the history gains operation 27
 * whose shape is turned 90 degrees. The background button's panel keeps its palette and its
 * apply inside the window: a colour picked there is the saved operation's background.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorShapesActivityTest {

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void complexAndSimpleButtonsSwitchTheListAndTheTurnedShapeAppliesByTouch() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.shapes);
        EditorShapesActivity activity = Robolectric.buildActivity(EditorShapesActivity.class, tool).setup().get();
        EditorSession.idle(1000);
        RecyclerView shapes = ((View) activity.findViewById(R.id.divider)).findViewById(R.id.recycler_view);

        // The complex shapes begin at 54, the simple ones at 0.
        EditorSession.tapWhereShown(activity.findViewById(R.id.shapes_complex_button));
        EditorSession.idle(500);
        assertEquals(54, shapes.getAdapter().getItemId(0));
        EditorSession.tapWhereShown(activity.findViewById(R.id.shapes_simple_button));
        EditorSession.idle(500);
        assertEquals(0, shapes.getAdapter().getItemId(0));

        EditorSession.tapWhereShown(activity.findViewById(R.id.rotate_right_button));
        EditorSession.idle(300);
        EditorSession.tapWhereShown(activity.findViewById(R.id.apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 27);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        ShapeCookie cookie = (ShapeCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(90f, cookie.getMaskRotateAngle(), 0.01f);
    }

    /** Flip horizontal flips the shape sideways and not upside down. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void flipHorizontalIsSavedAsAHorizontalFlip() throws Exception {
        int before = EditorSession.open();
        EditorShapesActivity activity = Robolectric.buildActivity(EditorShapesActivity.class).setup().get();
        EditorSession.idle(1000);

        EditorSession.tapWhereShown(activity.findViewById(R.id.flip_horizontal_button));
        EditorSession.idle(300);
        EditorSession.tapWhereShown(activity.findViewById(R.id.apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 27);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        ShapeCookie cookie = (ShapeCookie) operations.get(operations.size() - 1).cookie();
        assertTrue(cookie.isFlipHorizontal());
        assertFalse(cookie.isFlipVertical());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void backgroundPanelColourPickedByTouchIsSavedWithTheShapeByItsApply() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.shapes);
        EditorShapesActivity activity = Robolectric.buildActivity(EditorShapesActivity.class, tool).setup().get();
        EditorSession.idle(1000);

        EditorSession.tapWhereShown(activity.findViewById(R.id.first_button));
        EditorSession.idle(500);
        View panel = activity.findViewById(R.id.divider);
        View apply = panel.findViewById(R.id.apply_button);
        EditorSession.assertTakesTouchAtItsCentre(panel.findViewById(R.id.category_color));
        EditorSession.assertTakesTouchAtItsCentre(apply);
        RecyclerView palette = EditorSession.find(panel, ColorPaletteView2.class);
        View swatch = palette.getChildAt(5);
        EditorSession.assertTakesTouchAtItsCentre(swatch);
        ShapeView shape = activity.findViewById(R.id.component);
        int startColour = shape.getCookies().getColor();
        EditorSession.tapWhereShown(swatch);
        EditorSession.idle(300);
        // The shape view blends the picked colour with the template's layer colour, as it draws it.
        int colour = shape.getCookies().getColor();
        assertNotEquals(startColour, colour);
        EditorSession.tapWhereShown(apply);
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 27);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(colour, ((ShapeCookie) operations.get(operations.size() - 1).cookie()).getColor());
    }
}
