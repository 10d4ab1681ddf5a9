package com.ixlevia.telmelix.utils.packs.marketing.visual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.tests.DebugActivity;
import com.ixlevia.telmelix.utils.packs.marketing.model.PackEvent;
import com.ixlevia.telmelix.utils.packs.marketing.model.PackEventStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * J-pack-events: the debug screen's pack-events entry opens the editor on the list of events; a new event gets a name,
 * a start day and a pack picked from the list of packs, and saving it writes it to the events config.
 */
@RunWith(RobolectricTestRunner.class)
public class PackEventActivityTest {

    @Test
    public void aNewEventWithItsPackAndStartDayIsSavedToTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            EditorSession.idle(100);
        }
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.pack_events).performClick();
        Intent intent = shadowOf(debug).getNextStartedActivity();
        PackEventActivity activity = Robolectric.buildActivity(PackEventActivity.class, intent).setup().get();
        EditorSession.idle();

        activity.findViewById(R.id.create).performClick();
        EditorSession.idle();
        ((EditText) activity.findViewById(R.id.event_name_edit_text)).setText("Spring sale");
        activity.findViewById(R.id.start_date_text_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorSession.idle();

        activity.findViewById(R.id.add_packs_btn).performClick();
        EditorSession.idle();
        RecyclerView packs = activity.findViewById(R.id.recycler_view);
        packs.getChildAt(0).findViewById(R.id.action_button).performClick();
        int picked = ((PackItem<?>) AppCore.getPackManager().getAllPacks().get(0)).getPackId();
        activity.findViewById(R.id.buttonContinue).performClick();
        EditorSession.idle();
        activity.findViewById(R.id.save_event_btn).performClick();
        EditorSession.idle();

        List<PackEvent> events = new PackEventStore(new File(app.getFilesDir(), "pack_events.json")).getEvents();
        PackEvent event = events.get(events.size() - 1);
        assertEquals("Spring sale", event.getName());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(event.getStartTime());
        assertEquals(21, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(Collections.singleton(picked), event.getPackIds());
    }

    /** Opened for a pack, the editor shows the pack's events; an event ticked in the list of events then sells the pack. */
    @Test
    public void anEventTickedOnThePacksPageSellsThePack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            EditorSession.idle(100);
        }
        int pack = ((PackItem<?>) AppCore.getPackManager().getAllPacks().get(0)).getPackId();
        File config = new File(app.getFilesDir(), "pack_events.json");
        new PackEventStore(config).addEvent(new PackEvent("Summer", 0, 1, new java.util.HashSet<>(), -1));
        Intent intent = new Intent(app, PackEventActivity.class).putExtra("EXTRA_KEY_PACK_ID", pack);
        PackEventActivity activity = Robolectric.buildActivity(PackEventActivity.class, intent).setup().get();
        EditorSession.idle();
        assertEquals(0, ((android.widget.ListView) activity.findViewById(R.id.listView)).getCount());

        activity.findViewById(R.id.add_event_btn).performClick();
        EditorSession.idle();
        android.widget.ListView events = activity.findViewById(R.id.listView);
        events.getChildAt(0).findViewById(R.id.select_button).performClick();
        activity.findViewById(R.id.save).performClick();
        EditorSession.idle();

        assertEquals(Collections.singleton(pack), new PackEventStore(config).getEvents().get(0).getPackIds());
        assertEquals(1, ((android.widget.ListView) activity.findViewById(R.id.listView)).getCount());
    }

    /** Opened on every event (no pack), the pack selector still lists the events. */
    @Test
    public void thePackSelectorWithNoPackListsTheEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        new PackEventStore(new File(app.getFilesDir(), "pack_events.json"))
            .addEvent(new PackEvent("Winter", 0, 1, new java.util.HashSet<>(), -1));
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.pack_events).performClick();
        Intent intent = shadowOf(debug).getNextStartedActivity();
        PackEventActivity activity = Robolectric.buildActivity(PackEventActivity.class, intent).setup().get();
        EditorSession.idle();

        activity.openPackSelector(1);
        EditorSession.idle();

        assertEquals(1, ((android.widget.ListView) activity.findViewById(R.id.listView)).getCount());
    }
}
