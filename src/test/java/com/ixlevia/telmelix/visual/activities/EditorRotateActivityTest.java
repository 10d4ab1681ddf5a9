package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-rotate: from the hub, a finger on rotate left, then on apply: the session photo turns a quarter anticlockwise and the history gains operation 8. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRotateActivityTest {

    @Test
    public void rotateLeftAndApplyTouchedWhereShownTurnThePhotoAndRecordTheOperation() throws Exception {
        int before = EditorSession.open();
        Bitmap session = PSApplication.getEditableImage().getBitmap();
        int width = session.getWidth();
        int height = session.getHeight();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.rotate);
        EditorRotateActivity activity = Robolectric.buildActivity(EditorRotateActivity.class, tool).setup().get();
        EditorSession.idle();
        // The tools list above the bar: rotate right, rotate left, flip horizontally, flip vertically.
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        EditorSession.tapWhereShown(tools.findViewHolderForAdapterPosition(1).itemView);
        EditorSession.idle();
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 8);
        Bitmap turned = PSApplication.getEditableImage().getBitmap();
        // A quarter turn anticlockwise: the sides swap and the red left half is now the bottom half.
        assertEquals(height, turned.getWidth());
        assertEquals(width, turned.getHeight());
        assertEquals(Color.WHITE, turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4));
        assertEquals(Color.RED, turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4));
    }

    @Test
    public void cancelOnTheDiscardQuestionKeepsTheToolOpen() throws Exception {
        EditorSession.open();
        EditorRotateActivity activity = Robolectric.buildActivity(EditorRotateActivity.class).setup().get();
        EditorSession.idle();
        RecyclerView tools = activity.findViewById(R.id.recycler_view);
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle();

        activity.onBackPressed();
        EditorSession.idle();
        SimpleDialogFragment question = (SimpleDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialog");
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditorSession.idle();

        assertFalse(activity.isFinishing());
    }
}
