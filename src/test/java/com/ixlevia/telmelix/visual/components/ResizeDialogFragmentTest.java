package com.ixlevia.telmelix.visual.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J-resize: the hub's Resize opens the dialog; a width typed with proportions kept records op 7 and scales the photo. */
@RunWith(RobolectricTestRunner.class)
public class ResizeDialogFragmentTest {

    @Test
    public void typedWidthKeepsTheAspectAndIsRecorded() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(500);
        shadowOf(hub).clickMenuItem(R.id.resize);
        EditorSession.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.editWidth);
        EditText height = dialog.findViewById(R.id.editHeight);
        assertEquals("40", width.getText().toString());
        assertEquals("20", height.getText().toString());
        width.requestFocus();
        width.setText("30");
        assertEquals("15", height.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorSession.idle(500);

        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        Operation resize = operations.get(operations.size() - 1);
        assertEquals(Operation.OPERATION_RESIZE, resize.type());
        assertArrayEquals(new int[]{30, 15}, (int[]) resize.cookie());
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        assertEquals(30, photo.getWidth());
        assertEquals(15, photo.getHeight());
    }
}
