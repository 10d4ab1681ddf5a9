package com.ixlevia.telmelix.visual;

import android.view.View;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-3d: a stroke over the subject, the mask panel's apply (the subject pops out), then apply: the history gains operation 110. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Editor3DEffectActivityTest {

    @Test
    public void poppedOutSubjectIsAppliedAsOperation110() throws Exception {
        int before = EditorSession.open();
        Editor3DEffectActivity activity = Robolectric.buildActivity(Editor3DEffectActivity.class).setup().get();
        EditorSession.idle(1000);

        View photo = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(photo, photo.getWidth() * 0.2f, photo.getHeight() * 0.4f, photo.getWidth() * 0.4f, photo.getHeight() * 0.6f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 110);
    }
}
