package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-pip: the first built-in PIP effect tapped in the effects panel, apply: the history gains operation 14 holding that effect. */
@RunWith(RobolectricTestRunner.class)
public class EditorPIPEffectsActivityTest {

    @Test
    public void builtInEffectIsAppliedAsAPipOperation() throws Exception {
        int before = EditorSession.open();
        EditorPIPEffectsActivity activity = Robolectric.buildActivity(EditorPIPEffectsActivity.class).setup().get();
        EditorSession.idle(1000);

        RecyclerView effects = EditorSession.find(activity.findViewById(R.id.fragment_container_3), RecyclerView.class);
        effects.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.apply_button).performClick();
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 14);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(1300, ((PIPEffectCookies) operations.get(operations.size() - 1).cookie()).getId());
    }
}
