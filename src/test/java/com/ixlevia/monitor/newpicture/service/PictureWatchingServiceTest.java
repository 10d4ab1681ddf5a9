package com.ixlevia.monitor.newpicture.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** J-picture-watch: a bound client reads the pictures of the watched folders after the update broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PictureWatchingServiceTest {

    @Test
    public void listsThePicturesOfTheWatchedFolders() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File camera = new File(dcim, "Camera");
        assertTrue(camera.mkdirs() || camera.isDirectory());
        File photo = new File(camera, "IMG_0001.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        Files.write(new File(dcim, "notes.txt").toPath(), new byte[]{1});

        PictureWatchingService service = Robolectric.buildService(PictureWatchingService.class).create().get();
        PictureWatchingService bound = ((LocalBinder) service.onBind(new Intent())).getService();
        // The first scan runs on the service's own thread and ends with the update broadcast.
        long deadline = System.currentTimeMillis() + 10000;
        while (!updateSent() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        service.onDestroy();

        assertTrue(updateSent());
        assertArrayEquals(new String[]{photo.getAbsolutePath()}, bound.getPaths());
    }

    private static boolean updateSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.ixlevia.monitor.newpicture.service.BROADCAST_ACTION_PICTURE_UPDATED".equals(i.getAction()));
    }
}
