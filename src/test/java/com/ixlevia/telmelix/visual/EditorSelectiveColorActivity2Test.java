package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SelectiveColorCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J-selective-color: the reds range picked from the bar, its yellow ink dragged up, apply:
 * operation 20 holds the raised value for reds, the red half of the photo is recoloured and the
 * white half is not.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSelectiveColorActivity2Test {

    @Test
    public void raisedYellowOfTheRedsRecoloursTheRedsAsOperation20() throws Exception {
        int before = EditorSession.open();
        EditorSelectiveColorActivity2 activity = Robolectric.buildActivity(EditorSelectiveColorActivity2.class).setup().get();
        EditorSession.idle(300);

        activity.findViewById(R.id.category_button).performClick();
        EditorSession.idle(300);
        activity.findViewById(R.id.channel_reds).performClick();
        EditorSession.idle(300);
        activity.findViewById(R.id.selective_colors_yellow).performClick();
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.scroll_bar_base_operation), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * 0.95f);
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 20);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie();
        int[][] table = ((SelectiveColorCookies) cookie.getAttrs()).getAttrs();
        assertTrue(table[0][2] > 0);
        assertEquals(0, table[8][2]);
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        assertNotEquals(Color.RED, photo.getPixel(photo.getWidth() / 8, photo.getHeight() / 2));
        assertEquals(Color.WHITE, photo.getPixel(photo.getWidth() * 7 / 8, photo.getHeight() / 2));
    }
}
