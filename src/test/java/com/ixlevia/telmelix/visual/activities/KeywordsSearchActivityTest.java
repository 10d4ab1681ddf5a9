package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.KeywordRepository;
import com.ixlevia.telmelix.utils.config.Keyword;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J-search: typing part of a keyword that the remote config names lists it, and searching opens the
 * tag's pack list with the keyword's packs.
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordsSearchActivityTest {

    @After
    public void forgetKeywords() {
        KeywordRepository.INSTANCE.setKeywords(Collections.emptyList());
    }

    @Test
    public void aTypedQueryListsTheKeywordAndOpensItsPacks() throws Exception {
        // As the remote config's loader hands its keywords on.
        KeywordRepository.INSTANCE.setKeywords(List.of(new Keyword("flowers", Arrays.asList(1001, 1002), null)));
        KeywordsSearchActivity activity = Robolectric.buildActivity(KeywordsSearchActivity.class).setup().get();
        EditorSession.idle(500);

        EditText search = activity.findViewById(R.id.search_text);
        search.setText("flo");
        EditorSession.idle(200);
        RecyclerView list = activity.findViewById(R.id.keywords_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("flowers", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        EditorSession.idle(200);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagPackagesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("flowers", opened.getStringExtra("TITLE"));
        assertTrue(opened.getIntegerArrayListExtra("PACKS_LIST").containsAll(Arrays.asList(1001, 1002)));
    }
}
