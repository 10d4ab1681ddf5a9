package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-stretch: from the hub, a finger three times on the vertical stretch, then on apply: the session photo grows taller and the history gains operation 10. */
@RunWith(RobolectricTestRunner.class)
public class EditorStretchActivityTest {

    @Test
    public void stretchAndApplyTouchedWhereShownScaleThePhotoAndRecordTheOperation() throws Exception {
        int before = EditorSession.open();
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        int width = photo.getWidth();
        int height = photo.getHeight();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.stretch);
        EditorStretchActivity activity = Robolectric.buildActivity(EditorStretchActivity.class, tool).setup().get();
        EditorSession.idle();
        // The hint shown at the screen's first opening goes at a first touch.
        View hint = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (hint != null) {
            EditorSession.drag(hint, 5, 5, 5, 5);
        }
        // The tools list above the bar: stretch and squeeze vertically, then horizontally.
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 3; i++) {
            EditorSession.tapWhereShown(tools.findViewHolderForAdapterPosition(0).itemView);
        }
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        Operation last = EditorSession.assertSaved(activity, before, 10);
        assertEquals(1.045f, ((float[]) last.cookie())[1], 1e-4f);
        Bitmap stretched = PSApplication.getEditableImage().getBitmap();
        // Fitted to the view again, its height to width ratio grows by the vertical scale.
        float ratio = (float) stretched.getHeight() / stretched.getWidth();
        assertEquals(1.045f * height / width, ratio, 0.01f);
    }

    @Test
    public void backAfterAStretchCancelKeepsTheToolAndDiscardClosesWithoutAStep() throws Exception {
        int before = EditorSession.open();
        AppCore.getPreferences().putBoolean("SHOW_STRETCH_HELP", false);
        EditorStretchActivity activity = Robolectric.buildActivity(EditorStretchActivity.class).setup().get();
        EditorSession.idle();
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();

        backQuestion(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditorSession.idle();
        assertFalse(activity.isFinishing());

        AlertDialog question = backQuestion(activity);
        assertEquals(activity.getString(R.string.discard), question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorSession.awaitFinish(activity);
        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(before, AppCore.getOperationsManager().getOperations().size());
    }

    private static AlertDialog backQuestion(EditorStretchActivity activity) {
        activity.onBackPressed();
        EditorSession.idle();
        SimpleDialogFragment question = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialog");
        return (AlertDialog) question.getDialog();
    }
}
