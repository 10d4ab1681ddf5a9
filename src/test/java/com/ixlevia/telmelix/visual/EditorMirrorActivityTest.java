package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.OperationsManager;

import app.operations.FileSessionStore;
import app.serialization.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-mirror: the first mirror template, apply: the history gains operation 30, and its restore copy is written. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMirrorActivityTest {

    @Test
    public void mirrorTemplateIsAppliedAsOperation30() throws Exception {
        int before = EditorSession.open();
        EditorMirrorActivity activity = Robolectric.buildActivity(EditorMirrorActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 30);
        // The first template mirrors one half onto the other: both halves now match.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getPixel(result.getWidth() / 4, result.getHeight() / 2), result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));

        // As the hub does when a tool returns: the restore copy of the history is written, the mirror step last.
        AppCore.getPreferences().putString("RESTORE_OPERATIONS", "0");
        AppCore.getLocalizer().scheduleRestore();
        File copy = new File(AppCore.getLocalizer().getSessionDir(), "operations");
        List<OperationsManager.Pair> steps = null;
        for (int i = 0; i < 100 && steps == null; i++) {
            EditorSession.idle(50);
            if (copy.exists() && "1".equals(AppCore.getPreferences().getString("RESTORE_OPERATIONS"))) {
                steps = FileSessionStore.readSession(new FileInputStream(copy), GsonProvider.getGson()).getOperationPairList();
            }
        }
        assertEquals(30, steps.get(steps.size() - 1).getOperation().type());
    }
}
