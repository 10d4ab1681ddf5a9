package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.PhotoPathSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J-final: after a save the screen shares the saved file, and "edit" opens it again in the editor hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalActionsActivityTest {

    @Test
    public void savedPhotoIsSharedAndEditedAgain() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "result.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ixlevia.telmelix.provider", file);
        // As the save flow hands the result on (SaveResultCallback): the saved photo in the application's slot.
        PSApplication.getInstance().setPhotoPathSlot(PhotoPathSlot.create(2, PhotoPath.create(file.getPath(), uri.toString())));
        FinalActionsActivity screen = Robolectric.buildActivity(FinalActionsActivity.class).setup().get();
        EditorSession.idle(500);

        RecyclerView actions = screen.findViewById(R.id.recycler_view);
        actions.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getPath(), AppCore.getPreferences().getString("SELECTED_PATH"));
        assertTrue(screen.isFinishing());
    }
}
