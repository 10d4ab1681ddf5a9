package com.ixlevia.telmelix.visual.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ixlevia.belnebex.visual.components.frames.ChooseColorView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** J-empty-layer: the start screen's Empty layer, a size typed, Create: a layer file of that size in the first colour opens in the editor hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmptyLayerDialogFragmentTest {

    @Test
    public void createMakesALayerOfTheTypedSizeAndOpensTheEditor() throws Exception {
        // On a device androidx.startup's provider starts WorkManager; here the test does, and stops it after.
        boolean ownWorkManager = !WorkManager.isInitialized();
        if (ownWorkManager) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        try {
            createLayer();
        } finally {
            if (ownWorkManager) {
                Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }
    }

    private void createLayer() throws Exception {
        // The first-run gates are answered (MainActivityStartTest passes them).
        AppCore.getPreferences().putString("SHOW_PRIVACY_POLICY", "0");
        AppCore.getPreferences().putString("SHOW_GDPR", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.empty), View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        while (!(button.getParent() instanceof RecyclerView)) {
            button = (View) button.getParent();
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EmptyLayerDialogFragment.class.getSimpleName());
        View view = dialog.getDialog().getWindow().getDecorView();
        ((EditText) view.findViewById(R.id.editWidth)).setText("30");
        ((EditText) view.findViewById(R.id.editHeight)).setText("20");
        // The dialog's bar shows its Create inside the window.
        View create = view.findViewById(R.id.bottom_bar_create);
        int[] at = new int[2];
        create.getLocationInWindow(at);
        assertTrue(create.getHeight() > 0 && at[1] + create.getHeight() <= view.getHeight());
        create.performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Bitmap layer = BitmapFactory.decodeFile(AppCore.getPreferences().getString("SELECTED_PATH"));
        assertEquals(30, layer.getWidth());
        assertEquals(20, layer.getHeight());
        assertEquals((int) ChooseColorView.COLORS.get(0), layer.getPixel(15, 10));
    }
}
