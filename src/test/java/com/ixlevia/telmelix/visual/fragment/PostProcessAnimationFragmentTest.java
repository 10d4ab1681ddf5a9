package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.posters.ui.animation.AnimationType;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.PostProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * J-animated-text: on the text tool's post-process screen the menu's animation entry lists the start
 * animations for the first text (selected as the texts come back); the one picked is kept by done, and
 * apply saves it with the text operation (18).
 */
@RunWith(RobolectricTestRunner.class)
public class PostProcessAnimationFragmentTest {

    @Test
    public void pickedAnimationIsSavedWithTheFirstText() throws Exception {
        int before = EditorSession.open();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PostProcessActivity.class).putExtra("OPERATION_TYPE", 18);
        PostProcessActivity activity = Robolectric.buildActivity(PostProcessActivity.class, start).setup().get();
        EditorSession.idle(300);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        TextCookie text = new TextCookie();
        text.setText("Hello");
        String json = new MultiTextCookie(Collections.singletonList(text), 0).makeJSON().toString();
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("PS_EXTRA_COOKIE", json));
        EditorSession.idle(1000);

        // The menu's last entry opens the animations; their list starts with "none", then fade up.
        itemOf(activity, 2).performClick();
        EditorSession.idle(500);
        itemOf(activity, 1).performClick();
        EditorSession.idle(300);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 18);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MultiTextCookie saved = (MultiTextCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(AnimationType.FADE_UP, saved.getTextCookieList().get(0).getAnimation().getType());
    }

    /** The item at the position in the shown screen's list, laid out wide enough for all. */
    private static View itemOf(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
