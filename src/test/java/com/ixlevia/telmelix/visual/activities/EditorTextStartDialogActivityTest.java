package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-text-start: "Just text" in the text start screen opens the text editor on plain text and leaves the start screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorTextStartDialogActivityTest {

    @Test
    public void justTextOpensTheTextEditorOnPlainText() throws Exception {
        EditorSession.loadPhoto(40, 20);

        EditorTextStartDialogActivity activity =
                Robolectric.buildActivity(EditorTextStartDialogActivity.class).setup().get();
        EditorSession.idle();
        activity.findViewById(R.id.just_text).performClick();
        EditorSession.idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TextEditorActivity.StartWithOption.JUST_TEXT.ordinal(), next.getIntExtra("START_WITH_OPTION_INDEX", -1));
        assertTrue(activity.isFinishing());
    }
}
