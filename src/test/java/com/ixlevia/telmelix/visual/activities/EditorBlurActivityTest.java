package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J-blur, from the hub: a finger on the blur slider's centre dragged to 0.8 of its track, one on apply's centre (the
 * slider above the bottom bar): the history gains operation 103 holding that value.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBlurActivityTest {

    @Test
    public void sliderAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorBlurActivity activity = Robolectric.buildActivity(EditorBlurActivity.class, MainMenuActivityTest.click(hub, R.string.blur)).setup().get();
        EditorSession.idle();
        EditorSession.dismissHint(activity);
        EditorSession.slideWhereShown(activity.findViewById(R.id.slider), 0.8f);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        assertEquals(103, operations.get(operations.size() - 1).type());
        Object attrs = ((MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie()).getAttrs();
        assertEquals(0.8f, ((float[]) attrs)[0], 0.01f);
    }
}
