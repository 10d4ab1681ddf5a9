package com.ixlevia.posters.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixlevia.posters.utils.TextCell;
import com.ixlevia.posters.utils.TextColumn;
import com.ixlevia.posters.utils.TextListType;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.CustomEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** J-text-list: two texts typed into a numbered list's column come back, with a number column before them, as the list's result. */
@RunWith(RobolectricTestRunner.class)
public class TextListEditActivityTest {

    @Test
    public void typedTextsComeBackAsNumberedColumns() throws Exception {
        UUID listId = UUID.randomUUID();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextListEditActivity.class)
                .putExtra("textListTypeArgs", TextListType.WITH_NUMBER)
                .putExtra("textListUUIDExtra", listId);
        TextListEditActivity activity = Robolectric.buildActivity(TextListEditActivity.class, intent).setup().get();
        EditorSession.idle();
        View bottomBar = activity.findViewById(R.id.bottom_bar);
        CustomEditText input = EditorSession.find(bottomBar, CustomEditText.class);
        for (String text : new String[]{"Milk", "Bread"}) {
            input.setText(text);
            activity.findViewById(R.id.add_text_button).performClick();
        }

        shadowOf(activity).clickMenuItem(R.id.action_done);
        EditorSession.awaitFinish(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(listId, result.getSerializableExtra("textListUUIDExtra"));
        @SuppressWarnings("unchecked")
        List<TextColumn> columns = (List<TextColumn>) result.getSerializableExtra("textListExtra");
        assertEquals(2, columns.size());
        assertEquals("[1, 2]", texts(columns.get(0)).toString());
        assertEquals("[Milk, Bread]", texts(columns.get(1)).toString());
    }

    @Test
    public void afterTheFirstColumnIsRemovedTextGoesToTheColumnNowShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextListEditActivity.class)
                .putExtra("textListTypeArgs", TextListType.DEFAULT);
        TextListEditActivity activity = Robolectric.buildActivity(TextListEditActivity.class, intent).setup().get();
        EditorSession.idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        CustomEditText input = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomEditText.class);
        for (String text : new String[]{"a", "b", "c"}) {
            if (!text.equals("a")) tabs.getTabAt(tabs.getTabCount() - 1).select();
            EditorSession.idle();
            input.setText(text);
            activity.findViewById(R.id.add_text_button).performClick();
        }

        // The first column is shown and removed: its neighbour "b" takes its place.
        tabs.getTabAt(0).select();
        EditorSession.idle();
        tabs.getTabAt(0).getCustomView().findViewById(R.id.remove_tab).performClick();
        EditorSession.idle();
        input.setText("x");
        activity.findViewById(R.id.add_text_button).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        EditorSession.awaitFinish(activity);

        @SuppressWarnings("unchecked")
        List<TextColumn> columns = (List<TextColumn>) shadowOf(activity).getResultIntent().getSerializableExtra("textListExtra");
        assertEquals("[b, x]", texts(columns.get(0)).toString());
        assertEquals("[c, ]", texts(columns.get(1)).toString());
    }

    @Test
    public void leavingJustAfterTappingACellDoesNotCrash() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextListEditActivity.class);
        ActivityController<TextListEditActivity> controller = Robolectric.buildActivity(TextListEditActivity.class, intent).setup();
        TextListEditActivity activity = controller.get();
        EditorSession.idle();
        EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomEditText.class).setText("Milk");
        activity.findViewById(R.id.add_text_button).performClick();
        EditorSession.idle();

        // The tapped cell asks for the keyboard 0.7 s later; the screen is gone by then.
        activity.findViewById(R.id.tv_title).performClick();
        controller.pause().stop().destroy();
        EditorSession.idle();
    }

    @Test
    public void aTickedRowStaysTickedAfterTheListScrollsPastIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextListEditActivity.class)
                .putExtra("textListTypeArgs", TextListType.WITH_CHECKBOX);
        TextListEditActivity activity = Robolectric.buildActivity(TextListEditActivity.class, intent).setup().get();
        EditorSession.idle();
        CustomEditText input = EditorSession.find(activity.findViewById(R.id.bottom_bar), CustomEditText.class);
        for (int i = 0; i < 40; i++) {
            input.setText("t" + i);
            activity.findViewById(R.id.add_text_button).performClick();
        }
        EditorSession.idle();
        RecyclerView rows = activity.findViewById(R.id.drag_list_recycler);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check).performClick();

        // Scrolling down and back up binds the rows to holders that showed other rows.
        for (int i = -30; i < 30; i++) {
            rows.scrollBy(0, i < 0 ? 200 : -200);
        }
        EditorSession.idle();
        shadowOf(activity).clickMenuItem(R.id.action_done);
        EditorSession.awaitFinish(activity);

        @SuppressWarnings("unchecked")
        List<TextColumn> columns = (List<TextColumn>) shadowOf(activity).getResultIntent().getSerializableExtra("textListExtra");
        List<Integer> ticked = new ArrayList<>();
        for (int i = 0; i < columns.get(0).getTextList().size(); i++) {
            if (columns.get(0).getTextList().get(i).isSelected()) ticked.add(i);
        }
        assertEquals("[0]", ticked.toString());
    }

    private static List<String> texts(TextColumn column) {
        List<String> texts = new ArrayList<>();
        for (TextCell cell : column.getTextList()) {
            texts.add(cell.getText());
        }
        return texts;
    }
}
