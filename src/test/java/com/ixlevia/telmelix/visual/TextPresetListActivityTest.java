package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.preset.PresetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import app.serialization.BasicGsonHolder;

/**
 * J-text-presets: the presets folder's presets that style text are listed (one without a text
 * step is not); the picked one goes back to the text options with its text style and name.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPresetListActivityTest {

    private final PresetActivityTest cdn = new PresetActivityTest();

    @After
    public void stopServer() {
        cdn.stopServer();
    }

    @Test
    public void savedTextPresetIsListedAndReturned() throws Exception {
        File folder = new File(FileIOTools.getDataDir(RuntimeEnvironment.getApplication()), "presets");
        folder.mkdirs();
        TextCookie text = new TextCookie();
        text.setFontColor(0xFF3366CC);
        write(new File(folder, "greeting.hps"), new Operation(18, new MultiTextCookie(Collections.singletonList(text), 0)));
        write(new File(folder, "retro.hps"), new Operation(8));
        // Stored after this app's start: the start's own load (AppCore.runBackgroundInit, once the packs
        // are known, which may be now) may have read the folder before them, so they are handed on as
        // the downloader hands on a stored preset.
        PresetManager.getInstance().onPresetDownloaded("greeting");
        PresetManager.getInstance().onPresetDownloaded("retro");

        ActivityController<TextPresetListActivity> controller = Robolectric.buildActivity(TextPresetListActivity.class).setup();
        TextPresetListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            EditorSession.idle(20);
        }
        EditorSession.idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView item = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("greeting", item.getText().toString());

        item.performClick();
        EditorSession.idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("greeting", result.getStringExtra("PRESET_NAME"));
        MultiTextCookie cookies = result.getParcelableExtra("multi_text_cookies");
        assertEquals(0xFF3366CC, cookies.getTextCookieList().get(0).getFontColor());

        // A text preset opened (downloaded) after the presets were read is listed too.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        cdn.serve("/hello.hps", BasicGsonHolder.getGson().toJson(Collections.singletonList(OperationsManager.Pair.pair(
                new Operation(18, new MultiTextCookie(Collections.singletonList(text), 0)), null))));
        Intent open = new Intent(activity, PresetActivity.class).putExtra("PRESET_NAME", "hello");
        PresetActivity preset = Robolectric.buildActivity(PresetActivity.class, open).setup().get();
        for (int i = 0; i < 200 && shadowOf(preset).peekNextStartedActivityForResult() == null; i++) {
            EditorSession.idle(50);
        }
        list = Robolectric.buildActivity(TextPresetListActivity.class).setup().get().findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            EditorSession.idle(20);
        }
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static void write(File file, Operation operation) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(BasicGsonHolder.getGson().toJson(
                    Collections.singletonList(OperationsManager.Pair.pair(operation, null))));
        }
    }
}
