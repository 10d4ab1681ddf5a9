package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ActionSetV3;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.ActionSetManager;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.preset.PresetManager;
import com.ixlevia.telmelix.visual.activities.EditorChangeColorsActivity;
import com.ixlevia.telmelix.visual.adapter.PresetAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import app.serialization.BasicGsonHolder;

/** J-action-sets: a favourite action set is applied to the photo; a one-step preset opens that step's editor. */
@RunWith(RobolectricTestRunner.class)
public class ActionSetsActivityTest {

    @Test
    public void favouriteActionSetIsAppliedToThePhoto() throws Exception {
        int before = EditorSession.open();
        ActionSetV3 actionSet = new ActionSetV3("levels", new Vector<>(Collections.singletonList(new Operation(100, 100))));
        ActionSetManager.getInstance().saveActionSet(actionSet);

        ActionSetsActivity screen = Robolectric.buildActivity(ActionSetsActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.findViewById(actionSet.getId()).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;

        assertFalse(PhotoHolderManager.getSession().isModified());
        ActionSetsPreviewActivity activity = Robolectric.buildActivity(ActionSetsPreviewActivity.class, preview).setup().get();
        EditorSession.tapUntilFinished(activity, R.id.apply);
        EditorSession.assertSaved(activity, before, 100);
        assertTrue(PhotoHolderManager.getSession().isModified());
    }

    /** The list's view made again (as back from the back stack): the favourites show again, and removing the last one closes the screen. */
    @Test
    public void favouritesLoadAgainWhenTheListIsRemade() throws Exception {
        EditorSession.open();
        ActionSetV3 actionSet = new ActionSetV3("levels", new Vector<>(Collections.singletonList(new Operation(100, 100))));
        ActionSetManager.getInstance().saveActionSet(actionSet);

        ActionSetsActivity screen = Robolectric.buildActivity(ActionSetsActivity.class).setup().get();
        EditorSession.idle(500);
        FragmentManager fragments = screen.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.fragment_container);
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        EditorSession.idle(500);

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.findViewById(actionSet.getId()).findViewById(R.id.remove).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aOneStepPresetOpensThatStepsEditorToEditIt() throws Exception {
        EditorSession.open();
        // A downloaded preset: one change-colours step, as the presets' server sends it.
        File presets = new File(FileIOTools.getDataDir(AppCore.getAppContext()), "presets");
        presets.mkdirs();
        Files.write(new File(presets, "recolour.hps").toPath(), BasicGsonHolder.getGson().toJson(
                Collections.singletonList(OperationsManager.Pair.pair(new Operation(2), null))).getBytes(StandardCharsets.UTF_8));
        PresetManager.getInstance().onPresetDownloaded("recolour");

        Intent start = new Intent().putExtra(ActionSetsActivity.CATEGORY, -2);
        ActionSetsActivity screen = Robolectric.buildActivity(ActionSetsActivity.class, start).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        ((PresetAdapter) list.getAdapter()).setData(Collections.singletonList("recolour"));
        EditorSession.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(EditorChangeColorsActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("EDIT_PRESET_OPERATION", false));
        assertEquals(2, AppCore.getOperationsManager().getPresetOperations().get(0).type());
        assertEquals("recolour", screen.getPresetKey());
    }
}
