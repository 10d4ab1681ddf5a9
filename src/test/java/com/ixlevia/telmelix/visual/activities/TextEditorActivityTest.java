package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-text: "enter text" in the text editor's menu, a typed text, apply twice: the history gains operation 18 holding that text. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

    @Test
    public void typedTextIsAppliedAsATextOperation() throws Exception {
        int before = EditorSession.open();
        TextEditorActivity activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        EditorSession.idle(500);

        RecyclerView menu = activity.findViewById(R.id.recycler_view);
        menu.findViewById(R.id.menu_enter_text).performClick();
        EditorSession.idle(500);
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hi");
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 18);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MultiTextCookie cookie = (MultiTextCookie) operations.get(operations.size() - 1).cookie();
        assertEquals("Hi", cookie.getTextCookieList().get(0).getText());
    }
}
