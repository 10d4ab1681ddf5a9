package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView;
import com.ixlevia.telmelix.visual.components.MainOperationsPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J-editor-tests: the mask test editor on the session photo: the layers button enters mask editing
 * and leaves it again, the erase button switches the brush between drawing and erasing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTestActivityTest {

    @Test
    public void layersAndEraseButtonsSwitchTheMaskEditor() throws Exception {
        EditorSession.open();
        EditorTestActivity activity = Robolectric.buildActivity(EditorTestActivity.class).setup().get();
        EditorSession.idle(500);
        MainOperationsPhotoView photoView = activity.findViewById(R.id.imager);

        activity.findViewById(R.id.layers_button).performClick();
        assertEquals(BaseLayersPhotoView.Mode.MODE_EDIT_MASK, photoView.getMode());
        MCBrush.Mode mode = photoView.getBrushMode();
        activity.findViewById(R.id.bottom_bar_erase).performClick();
        assertEquals(mode == MCBrush.Mode.DRAW ? MCBrush.Mode.ERASE : MCBrush.Mode.DRAW, photoView.getBrushMode());

        activity.findViewById(R.id.layers_button).performClick();
        assertEquals(BaseLayersPhotoView.Mode.MODE_SCALE, photoView.getMode());
        activity.findViewById(R.id.bottom_bar_filters).performClick();
        EditorSession.idle(200);
    }
}
