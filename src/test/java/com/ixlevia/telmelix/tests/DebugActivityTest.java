package com.ixlevia.telmelix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.main.GalleryActivity;
import com.ixlevia.telmelix.main.InstrumentInfo;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.fragment.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * J-debug: About's hidden taps (version 3x, logo 2x, then the corner) open the QA panel; its instrument push is
 * handled as a tapped push: the start screen opens the gallery for that tool.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void hiddenTapsOpenThePanelAndItsInstrumentPushOpensTheToolsGallery() {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AboutFragment about = new AboutFragment();
        host.getSupportFragmentManager().beginTransaction().add(about, "about").commitNow();
        View view = about.requireView();
        for (int id : new int[]{R.id.version_text, R.id.version_text, R.id.version_text, R.id.logo, R.id.logo, R.id.debug_trigger}) {
            view.findViewById(id).performClick();
        }
        Intent panel = shadowOf(host).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), panel.getComponent().getClassName());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, panel).setup().get();
        debug.findViewById(R.id.rb_instrument).performClick();
        assertTrue(debug.isFinishing());
        Intent push = shadowOf(debug).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("ACTION_CLICK_ON_PUSH", push.getAction());

        Robolectric.buildActivity(MainActivity.class, push).setup();
        EditorSession.idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !GalleryActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("effects", ((InstrumentInfo) started.getParcelableExtra("INSTRUMENT_INFO")).getName());
    }

    /** The panel's brush grid: after its three entry tiles, each brush tile (the built-in brushes 100..124) shows its brush. */
    @Test
    public void shaderGridTilesShowTheBrushes() throws Exception {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.set_shader_grid).performClick();
        EditorSession.idle(3000);
        RecyclerView grid = debug.findViewById(R.id.recycler_view);
        assertEquals(20, grid.getChildCount());
        for (int i = 3; i < grid.getChildCount(); i++) {
            assertNotNull(EditorSession.find(grid.getChildAt(i), ImageView.class).getDrawable());
        }
    }

    /** The panel's string export reads every language's strings, then leaves the app in the language it was in. */
    @Test
    public void stringExportKeepsTheAppLanguage() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        Locale before = AppCore.getAppContext().getResources().getConfiguration().getLocales().get(0);
        debug.findViewById(R.id.bt_translation_tasks).performClick();
        assertEquals(before, AppCore.getAppContext().getResources().getConfiguration().getLocales().get(0));
    }
}
