package com.ixlevia.telmelix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.views.DraggableLayout;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.EditorNoCropActivity;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.fragment.ContentItemIds;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J-photo-source: the background panel's browse item asks PhotoPickerLauncher for a photo; with no
 * library to offer it opens the media picker, and the picked photo becomes the background texture.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerLauncherTest {

    @Test
    public void pickedPhotoBecomesTheBackgroundTexture() throws Exception {
        EditorSession.open();
        EditorNoCropActivity activity = Robolectric.buildActivity(EditorNoCropActivity.class).setup().get();
        EditorSession.idle(1000);
        activity.findViewById(R.id.category_browse).performClick();
        EditorSession.idle(500);

        View panel = activity.getSupportFragmentManager().findFragmentByTag("CollageBackgroundOptionsFragment").getView();
        RecyclerView list = EditorSession.find(panel, RecyclerView.class);
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        int browse = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            IItem<?> item = adapter.getItem(i);
            if (item != null && item.getIdentifier() == ContentItemIds.INSTANCE.browseItemId()) browse = i;
        }
        list.findViewHolderForAdapterPosition(browse).itemView.performClick();
        EditorSession.idle(500);

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File photo = new File(AppCore.getPreferences().getString("SELECTED_PATH"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        EditorSession.idle(1000);
        int texture = TextureRepository.getInstance().findOrAddTexture(photo.getPath(), null);
        assertEquals(texture, EditorSession.find(activity.getWindow().getDecorView(), DraggableLayout.class).getTextureId());
    }
}
