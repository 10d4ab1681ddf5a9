package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.posters.data.PostersPackage;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.activities.EditorTextStartDialogActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J-art-text: the hub's Text, then Art text in its start screen, lists the styles of the art text config that the config server gives (its loader
 * makes them the catalog's style packs, content type 17); a style chosen downloads from the packs' server and opens
 * the art text editor, which stops at the pack's key (the native library gives none): it tells the style can't be
 * opened and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTextStylesTest {

    @Test
    public void aConfiguredStyleFromTheHubsTextOpensTheEditorWhichStopsAtThePackKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        RecyclerView tools = hub.findViewById(R.id.tools_list);
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            tools.scrollToPosition(i);
            EditorSession.idle();
            RecyclerView.ViewHolder row = tools.findViewHolderForAdapterPosition(i);
            if (app.getString(R.string.text).equals(((TextView) row.itemView).getText().toString())) {
                row.itemView.performClick();
                break;
            }
        }
        EditorTextStartDialogActivity start = Robolectric.buildActivity(EditorTextStartDialogActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        EditorSession.idle();
        start.findViewById(R.id.art_text).performClick();
        EditorSession.idle();
        Intent opened = shadowOf(start).getNextStartedActivityForResult().intent;

        HttpServer server = EditorSession.startConfigServer("/telmelix/art_text_config.json", "{\"styles\": [1000101, 1000102]}");
        ArtStylesChooserActivity chooser;
        RecyclerView grid;
        try {
            chooser = Robolectric.buildActivity(ArtStylesChooserActivity.class, opened).setup().get();
            grid = chooser.findViewById(R.id.recycler_view);
            for (int i = 0; i < 100 && grid.findViewById(1000102) == null; i++) {
                EditorSession.idle(50);
            }
        } finally {
            server.stop(0);
        }
        assertEquals(2, grid.getAdapter().getItemCount());

        server = EditorSession.startPackServer("descriptor.json", "{\"pages\":[{}]}".getBytes());
        Intent editor = null;
        try {
            grid.findViewById(1000101).performClick();
            for (int i = 0; i < 100 && editor == null; i++) {
                EditorSession.idle(100);
                editor = shadowOf(chooser).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
        }
        assertTrue(AppCore.getPackManager().getPack(1000101) instanceof PostersPackage);
        assertTrue(AppCore.getPackManager().getPack(1000101).isInstalled());
        assertEquals(EditorArtTextActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1000101, editor.getIntExtra("STYLE_ID", -1));

        EditorArtTextActivity artText = Robolectric.buildActivity(EditorArtTextActivity.class, editor).setup().get();
        EditorSession.awaitFinish(artText);
        assertEquals(app.getString(R.string.art_collage_style_error), ShadowToast.getTextOfLatestToast());
    }
}
