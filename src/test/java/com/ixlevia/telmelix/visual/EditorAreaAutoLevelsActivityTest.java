package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.AAutoLevelsCookies;
import com.ixlevia.telmelix.data.Operation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J-area-auto-levels: levels from the selected area (half the photo, centred) run on opening; apply: operation 104 keeps that area. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorAreaAutoLevelsActivityTest {

    @Test
    public void areaLevelsAreAppliedAsOperation104() throws Exception {
        int before = EditorSession.open();
        EditorAreaAutoLevelsActivity activity = Robolectric.buildActivity(EditorAreaAutoLevelsActivity.class).setup().get();
        // The selection is placed as the screen draws (Robolectric shows no frames): two frames, as a display draws them.
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(frame));
        screen.draw(new Canvas(frame));
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 104);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        AAutoLevelsCookies cookies = (AAutoLevelsCookies) operations.get(operations.size() - 1).cookie();
        float w = cookies.getWidth();
        float h = cookies.getHeight();
        RectF area = cookies.getRectF();
        assertEquals(w / 4, area.left, 0.01f);
        assertEquals(h / 4, area.top, 0.01f);
        assertEquals(w * 3 / 4, area.right, 0.01f);
        assertEquals(h * 3 / 4, area.bottom, 0.01f);
    }
}
