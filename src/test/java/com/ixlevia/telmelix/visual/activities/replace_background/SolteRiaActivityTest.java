package com.ixlevia.telmelix.visual.activities.replace_background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J-replace-bg: the first colour of the bundled config's colour row is previewed, and apply records
 * operation 115 with that colour as the new background, the photo's subject kept over it.
 */
@RunWith(RobolectricTestRunner.class)
public class SolteRiaActivityTest {

    @After
    public void releaseWorkManager() {
        // WorkManager lives once per sandbox: let the next test's initialize() take it over.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void chosenColourIsAppliedAsOperation115() throws Exception {
        int before = EditorSession.openSubject();
        // The save asks WorkManager to send the usage analytics with the next config request.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(AppCore.getAppContext(), new Configuration.Builder().build());
        }
        SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
        EditorSession.idle(1000);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        EditorSession.idle(300);
        // The second row holds the colours; its own list's first item is the first colour.
        RecyclerView colours = EditorSession.find(rows.getChildAt(1), RecyclerView.class);
        colours.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 480, 200);
        colours.getChildAt(0).performClick();
        EditorSession.idle(1000);
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 115);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        SolteRiaCookies cookies = (SolteRiaCookies) operations.get(operations.size() - 1).cookie();
        assertEquals(Color.parseColor("#1E88E5"), cookies.getBackgroundColor());
        assertFalse(cookies.isTransparentBackground());
        // The subject (the red square) stays where it was, over the new colour.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.parseColor("#1E88E5"), result.getPixel(5, 5));
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }
}
