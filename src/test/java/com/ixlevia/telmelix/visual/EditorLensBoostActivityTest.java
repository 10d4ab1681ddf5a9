package com.ixlevia.telmelix.visual;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-lens: once the photo is laid out the focus boost previews in the circle; apply keeps it: the history gains operation 15. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLensBoostActivityTest {

    @Test
    public void previewedBoostIsAppliedAsOperation15() throws Exception {
        int before = EditorSession.open();
        EditorLensBoostActivity activity = Robolectric.buildActivity(EditorLensBoostActivity.class).setup().get();
        EditorBasePhotoView photo = activity.findViewById(R.id.image_view);
        for (int i = 0; i < 100 && !photo.isModified(); i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 15);
    }
}
