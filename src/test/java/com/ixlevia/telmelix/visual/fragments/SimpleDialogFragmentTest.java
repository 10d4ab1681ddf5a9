package com.ixlevia.telmelix.visual.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.EditorRotateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-generic-dialogs: the message dialog a tool asks with (back after a change in the rotate tool):
 * it shows its title, message and buttons, and its positive button runs the caller's choice
 * (discard: the tool closes, the history keeps its size).
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleDialogFragmentTest {

    @Test
    public void discardQuestionClosesTheToolWithoutAStep() throws Exception {
        int before = EditorSession.open();
        EditorRotateActivity activity = Robolectric.buildActivity(EditorRotateActivity.class).setup().get();
        EditorSession.idle(1000);
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(1000);

        activity.onBackPressed();
        EditorSession.idle();
        SimpleDialogFragment question = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialog");
        AlertDialog dialog = (AlertDialog) question.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.discard_operations), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorSession.idle();

        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(before, AppCore.getOperationsManager().getOperations().size());
    }
}
