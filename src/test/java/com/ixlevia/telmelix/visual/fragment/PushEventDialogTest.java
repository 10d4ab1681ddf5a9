package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J-pack-events: a pack-event push opens over the start screen the event's dialog, listing the event's known packs. */
@RunWith(RobolectricTestRunner.class)
public class PushEventDialogTest {

    private static void idle(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theEventDialogListsTheEventsPacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            idle(100);
        }
        List<?> packs = AppCore.getPackManager().getAllPacks();
        int first = ((PackItem<?>) packs.get(0)).getPackId();
        int second = ((PackItem<?>) packs.get(1)).getPackId();

        // An id that no pack has is left out.
        new PushAction.OpenEventDialog("u1", "Spring sale", "Two packs", "", new int[]{first, 999999, second}).process(activity);
        idle(1000);
        View dialog = ((PushEventDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(PushEventDialog.class.getSimpleName())).requireView();
        assertEquals("Spring sale", ((TextView) dialog.findViewById(R.id.title_view)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
