package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.packs.BasePackManager;

/**
 * J-pack-start-photo: once a pack is installed, its dialog's Continue (the GALLERY action) shows the pack's photo
 * grid; a photo picked there, or taken with its Camera button, opens the editor hub with the pack as SELECTED_PACK_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPackContentGalleryFragmentTest {

    @Test
    public void aPhotoPickedInTheInstalledPacksGridOpensTheEditorWithThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = EditorSession.mediaPhotos("pack-photo.png", 1, EditorSession.png());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PSPackage pack = EditorSession.uninstalledPack();
        assertNotNull(pack);
        // A whole pack, as the server sends it: its pack.xml lists its item and is not "simple" (installed in part).
        HttpServer server = EditorSession.startPackServer("pack.xml", ("<pack sku=\"" + pack.getSku() + "\" simple=\"false\" size=\"1\">\n"
                + "<item id=\"1\" file=\"item_1.txt\" size=\"1\"/>\n</pack>\n").getBytes(), "item_1.txt", new byte[] {1});
        TextView button;
        try {
            // As the pack store dialog does outside the editor.
            BasePackManager.attach(activity).showPackContentWithAction(new PackDownloadRequest(pack.getPackId()),
                    PackContentDialog.PackContentDialogContinueAction.GALLERY);
            EditorSession.idle(1000);
            PSPackContentDialog dialog = (PSPackContentDialog) activity.getSupportFragmentManager().findFragmentByTag("PackContentDialog");
            button = dialog.requireView().findViewById(R.id.primary_button);
            button.performClick();
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(pack.isInstalled());
        // The pack was bought: its lock is open (here no key can open the stored lock).
        pack.setLocked(false);
        EditorSession.idle(500);
        assertEquals(app.getString(R.string.premium_continue), button.getText().toString());
        button.performClick();
        EditorSession.idle(1000);

        AppPackContentGalleryFragment gallery = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppPackContentGalleryFragment) {
                gallery = (AppPackContentGalleryFragment) fragment;
            }
        }
        assertNotNull(gallery);
        RecyclerView grid = gallery.requireView().findViewById(R.id.gallery_recycler_view);
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() < 4; i++) {
            EditorSession.idle(100);
        }
        // The Browse, Camera and Albums buttons, then the photo.
        assertEquals(4, grid.getAdapter().getItemCount());
        // The Camera button: the photo taken opens the editor hub with the pack too.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(pack.getPackId(), editorStarted(activity).getIntExtra("SELECTED_PACK_ID", 0));

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.image_view).performClick();
        assertEquals(pack.getPackId(), editorStarted(activity).getIntExtra("SELECTED_PACK_ID", 0));
        assertEquals(photo.getAbsolutePath(), AppCore.getPreferences().getString("SELECTED_PATH"));
    }

    private static Intent editorStarted(MainActivity activity) throws Exception {
        Intent editor = null;
        for (int i = 0; i < 50 && editor == null; i++) {
            EditorSession.idle(100);
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && MainMenuActivity.class.getName().equals(started.getComponent().getClassName())) {
                    editor = started;
                }
            }
        }
        assertNotNull(editor);
        return editor;
    }
}
