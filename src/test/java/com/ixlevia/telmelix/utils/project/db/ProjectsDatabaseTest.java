package com.ixlevia.telmelix.utils.project.db;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.project2.Project;
import app.project2.ProjectRepository;

/**
 * J-projects / J-save: the projects table that the projects screen lists and the save statistics
 * count. Room opens ProjectsDatabase through its _Impl; saving a project twice under one uri keeps
 * one row, and deleting it by name empties the table. Room refuses the main thread, so the calls
 * run on a worker.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsDatabaseTest {

    @Test
    public void storesProjectsByUri() throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            int[] counts = worker.submit(() -> {
                ProjectRepository dao = ProjectsDatabase.getDatabase().projectDao();
                // The database outlives a test (one application for all); count from what is there.
                int before = dao.count();
                Uri uri = Uri.parse("file:///data/Photo%20Studio%20Projects/Holiday");
                dao.insert(new Project(uri, null, "Holiday", 1000L, false));
                dao.insert(new Project(uri, null, "Holiday", 2000L, true));
                int afterSaves = dao.count() - before;
                Uri found = dao.getProjectUri("Holiday");
                int deleted = dao.deleteByName("Holiday");
                return new int[] {afterSaves, uri.equals(found) ? 1 : 0, deleted, dao.count() - before};
            }).get();
            assertEquals(1, counts[0]);
            assertEquals(1, counts[1]);
            assertEquals(1, counts[2]);
            assertEquals(0, counts[3]);
        } finally {
            worker.shutdownNow();
        }
    }
}
