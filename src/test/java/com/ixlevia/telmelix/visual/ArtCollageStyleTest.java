package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog;
import com.ixlevia.telmelix.utils.config.ArtCollagePacksConfigLoader;
import com.ixlevia.telmelix.visual.activities.ArtStylesSwipeyTabsActivity;
import com.sun.net.httpserver.HttpServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * J-art-collage: a poster style chosen in the styles grid downloads from the packs' server and opens the art collage
 * editor, which stops at the pack's key (the native library gives none): it tells the style can't be opened and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtCollageStyleTest {

    /** The catalog keeps the poster ids it registered in a static field that outlives each test's application: cleared, so this test's catalog registers the config's styles. */
    @Before
    public void forgetRegisteredPosterIds() throws Exception {
        Field ids = TelmeLixPackCatalog.class.getDeclaredField("posterIds");
        ids.setAccessible(true);
        ids.set(null, new int[0]);
    }

    @Test
    public void aDownloadedStyleOpensTheEditorWhichStopsAtThePackKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int style = 1000001;
        // The bundled art collage config names the style; loaded, it hands its styles to the catalog.
        ArtCollagePacksConfigLoader.getInstance().loadConfig(false, null);

        HttpServer server = EditorSession.startPackServer("descriptor.json", "{\"pages\":[{}]}".getBytes());
        ArtStylesChooserActivity chooser;
        Intent editor;
        try {
            chooser = Robolectric.buildActivity(ArtStylesChooserActivity.class,
                    ArtStylesChooserActivity.createIntent(app, 18)).setup().get();
            RecyclerView grid = chooser.findViewById(R.id.recycler_view);
            for (int i = 0; i < 100 && grid.findViewHolderForAdapterPosition(0) == null; i++) {
                EditorSession.idle(50);
            }
            grid.findViewById(style).performClick();
            editor = shadowOf(chooser).getNextStartedActivity();
            for (int i = 0; i < 100 && editor == null; i++) {
                EditorSession.idle(100);
                editor = shadowOf(chooser).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
        }
        assertTrue(AppCore.getPackManager().getPack(style).isInstalled());
        assertEquals(ArtCollageActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(chooser.isFinishing());

        ArtCollageActivity collage = Robolectric.buildActivity(ArtCollageActivity.class, editor).setup().get();
        EditorSession.awaitFinish(collage);
        assertTrue(collage.isFinishing());
        assertEquals(app.getString(R.string.art_collage_style_error), ShadowToast.getTextOfLatestToast());
    }

    /** Side menu Questionnaire, Collage, Art styles: a style tapped in the "all" tab downloads and opens the art collage editor on it. */
    @Test
    public void aStyleTappedInTheArtStylesTabsOpensTheEditorOnIt() throws Exception {
        int style = 1000002;
        QuestionnaireActivity survey = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        EditorSession.idle(500);
        QuestionnaireActivityTest.tap(survey, survey.getString(R.string.collages));
        QuestionnaireActivityTest.tap(survey, survey.getString(R.string.art_styles));
        Intent styles = shadowOf(survey).getNextStartedActivity();
        assertEquals(ArtStylesSwipeyTabsActivity.class.getName(), styles.getComponent().getClassName());

        HttpServer server = EditorSession.startPackServer("descriptor.json", "{\"pages\":[{}]}".getBytes());
        ArtStylesSwipeyTabsActivity tabs;
        Intent editor = null;
        try {
            tabs = Robolectric.buildActivity(ArtStylesSwipeyTabsActivity.class, styles).setup().get();
            RecyclerView grid = tabs.findViewById(R.id.recycler_view);
            for (int i = 0; i < 100 && grid.findViewById(style) == null; i++) {
                EditorSession.idle(50);
            }
            grid.findViewById(style).performClick();
            for (int i = 0; i < 100 && editor == null; i++) {
                EditorSession.idle(100);
                editor = shadowOf(tabs).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
        }
        assertEquals(ArtCollageActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(style, editor.getIntExtra("STYLE_ID", -1));
        assertTrue(tabs.isFinishing());
    }
}
