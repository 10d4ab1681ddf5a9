package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-hsl: green chosen, its hue stepped up ten times, apply: the history gains operation 133 whose values move the greens' hue only. */
@RunWith(RobolectricTestRunner.class)
public class EditorHSLActivityTest {

    @Test
    public void greenHueAndApplyRecordsTheOperationWithTheGreensShifted() throws Exception {
        EditorSession.loadPhoto(40, 20);
        int before = AppCore.getOperationsManager().getOperations().size();

        EditorHSLActivity activity = Robolectric.buildActivity(EditorHSLActivity.class).setup().get();
        EditorSession.idle();
        activity.findViewById(R.id.radio_button_three).performClick();
        EditorSession.idle();
        // The hue's step-up label, tapped ten times.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.label_four).performClick();
        }
        EditorSession.idle();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 133);
        int[] values = (int[]) ((MaskAlgorithmCookie) last.cookie()).getAttrs();
        // Three values a colour, GREEN's block at 3 * 3: its hue is 10 and nothing else moved.
        assertEquals(10, values[9]);
        int others = 0;
        for (int v : values) {
            others += Math.abs(v);
        }
        assertEquals(10, others);
    }

    @Test
    public void backAfterAChangeLabelsTheButtonsByWhatTheyDo() throws Exception {
        EditorSession.loadPhoto(40, 20);
        EditorHSLActivity activity = Robolectric.buildActivity(EditorHSLActivity.class).setup().get();
        EditorSession.idle();
        activity.findViewById(R.id.radio_button_three).performClick();
        activity.findViewById(R.id.label_four).performClick();
        EditorSession.idle();

        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle();
        SimpleDialogFragment question = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialog");
        AlertDialog dialog = (AlertDialog) question.getDialog();
        // The button that saves reads apply, the one that drops the edits reads discard.
        assertEquals(activity.getString(R.string.apply), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.discard), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
