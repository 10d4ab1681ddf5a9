package com.ixlevia.telmelix.utils.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Executors;

import app.operations.PhotoOperations;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * J-save (project format) and J-projects: the session photo and its history saved as a project
 * (SaveProjectTask), listed in the projects table by the rescan, then opened again: the history
 * comes back with its images in the session folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectSaveLoadTest {

    @Test
    public void savedProjectIsListedAndOpensAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().clear();
        PhotoHolderManager.getInstance().load(false);
        Bitmap turned = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        AppCore.getOperationsManager().addOperation(new Operation(8), turned);

        SaveProjectTask task = new SaveProjectTask("Trip");
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FlowKt.first((Flow) task.start((Continuation) cont), (Continuation) cont));
        if (result instanceof SaveResult2.ErrorResult) {
            throw ((SaveResult2.ErrorResult) result).getException();
        }
        String projectPath = SaveResult2.SuccessResult.INSTANCE.getPath();
        assertTrue(new File(projectPath, "operations").exists());

        ProjectHelper.retrieveProjects();
        Job retrieve = ProjectHelper.getRetrieveJob();
        for (int i = 0; i < 100 && retrieve.isActive(); i++) {
            Thread.sleep(50);
        }
        int listed = Executors.newSingleThreadExecutor()
                .submit(() -> ProjectsDatabase.getDatabase().projectDao().count()).get();
        assertEquals(1, listed);
        assertTrue(ProjectHelper.hasProjects());

        AppCore.getOperationsManager().clear();
        PhotoOperations session = ProjectHelper.loadProjectSession(projectPath);
        assertEquals(2, session.getOperationPairList().size());
        assertTrue(ProjectHelper.isSessionValid(session));
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(1, operations.size());
        assertEquals(8, operations.get(0).type());
        Bitmap reopened = AppCore.getOperationsManager().loadBitmap(1);
        assertEquals(20, reopened.getWidth());
        assertEquals(40, reopened.getHeight());
    }
}
