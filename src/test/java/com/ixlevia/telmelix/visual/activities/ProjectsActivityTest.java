package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.project.ProjectHelper;
import com.ixlevia.telmelix.utils.project.SaveProjectTask;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/** J-projects: a saved project shows in the projects screen; tapping it opens the editor hub with its history to restore. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsActivityTest {

    @Test
    public void tappedProjectOpensInTheEditorHub() throws Exception {
        EditorSession.open();
        AppCore.getOperationsManager().addOperation(new Operation(8), Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888));
        SaveProjectTask task = new SaveProjectTask("Trip");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first((Flow) task.start((Continuation) cont), (Continuation) cont));
        ProjectHelper.retrieveProjects();
        Job retrieve = ProjectHelper.getRetrieveJob();
        for (int i = 0; i < 100 && retrieve.isActive(); i++) {
            Thread.sleep(50);
        }
        AppCore.getPreferences().putBoolean("RESTORE_OPERATIONS", false);

        ProjectsActivity activity = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 40 && list.findViewHolderForAdapterPosition(0) == null; i++) {
            EditorSession.idle(50);
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            EditorSession.idle(50);
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppCore.getPreferences().getBoolean("RESTORE_OPERATIONS"));
        assertEquals(8, AppCore.getOperationsManager().getOperations().get(0).type());
    }
}
