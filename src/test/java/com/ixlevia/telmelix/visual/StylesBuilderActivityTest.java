package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.FileIOTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J-clip-styles-builder: a style id and part typed in, done: the style's folder clipstyles/<id>/<part> is made. */
@RunWith(RobolectricTestRunner.class)
public class StylesBuilderActivityTest {

    @Test
    public void doneMakesTheFolderOfTheChosenPart() {
        StylesBuilderActivity activity = Robolectric.buildActivity(StylesBuilderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.style_idx)).setText("5");
        Spinner part = activity.findViewById(R.id.spinner);
        part.setSelection(1);
        EditorSession.idle();

        activity.findViewById(R.id.btn_done).performClick();

        File folder = new File(FileIOTools.getDataDirSafe(RuntimeEnvironment.getApplication()) + "/clipstyles/5/background");
        assertTrue(folder.isDirectory());
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonClosesTheBuilder() {
        StylesBuilderActivity activity = Robolectric.buildActivity(StylesBuilderActivity.class).setup().get();

        activity.findViewById(R.id.styles_builder_close_btn).performClick();

        assertTrue(activity.isFinishing());
    }
}
