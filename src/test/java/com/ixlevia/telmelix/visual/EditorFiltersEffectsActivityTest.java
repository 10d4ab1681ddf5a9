package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J-filters: the filters screen lists the categories in a row; a category, one of its filters, apply: operation 0.
 * J-effects: the same screen with TYPE 1 lists the effects; one of them, apply: operation 13.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFiltersEffectsActivityTest {

    @Test
    public void filterIsAppliedAsOperation0() throws Exception {
        int before = EditorSession.open();
        // As InstrumentInfo opens "filters".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorFiltersEffectsActivity.class).putExtra("TYPE", 0);
        EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        View help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (help != null) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        EditorSession.idle(500);
        // The category's filters follow the back tile.
        list.getChildAt(2).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 0);
    }

    @Test
    public void effectIsAppliedAsOperation13() throws Exception {
        int before = EditorSession.open();
        // As InstrumentInfo opens "effects".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorFiltersEffectsActivity.class).putExtra("TYPE", 1);
        EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, intent).setup().get();
        EditorSession.idle(1000);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(2).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 13);
    }
}
