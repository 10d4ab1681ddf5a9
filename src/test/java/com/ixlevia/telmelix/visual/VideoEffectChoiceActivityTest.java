package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookie.VideoEffectSegmentationCookie;
import com.ixlevia.telmelix.main.GalleryActivity;
import com.ixlevia.telmelix.main.GalleryActivityTest;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J-video-effects: over the session photo, an effect of the bundled config's second category is picked; its pack
 * downloads from the packs' server and the effect is added to the history as operation 39 of that pack.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectChoiceActivityTest {

    @Test
    public void aPickedEffectDownloadsAndIsAddedOverThePhoto() throws Exception {
        int before = EditorSession.open();
        HttpServer server = EditorSession.startPackServer("descriptor.json",
                "{\"file\":\"effect.mp4\",\"preview\":\"effect.png\",\"type\":\"screen\"}".getBytes());
        VideoEffectChoiceActivity activity;
        try {
            activity = Robolectric.buildActivity(VideoEffectChoiceActivity.class).setup().get();
            ListView categories = activity.findViewById(R.id.categories_list);
            for (int i = 0; i < 100 && categories.getChildCount() < 2; i++) {
                EditorSession.idle(50);
            }
            shadowOf(categories).performItemClick(1);
            ListView packs = activity.findViewById(R.id.packs_list);
            for (int i = 0; i < 100 && (packs.getChildCount() != 1); i++) {
                EditorSession.idle(50);
            }
            shadowOf(packs).performItemClick(0);
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                EditorSession.idle(50);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(AppCore.getPackManager().getPack(5000003).isInstalled());
        Operation effect = EditorSession.assertSaved(activity, before, 39);
        assertEquals(5000003, ((VideoEffectSegmentationCookie) effect.cookie()).getVideoEffectCookie().getVideoId());
    }

    /** A pick whose download fails (type 4: the view model posts Empty) is told, adds nothing and leaves the screen open. */
    @Test
    public void aFailedDownloadIsToldAndAddsNothing() throws Exception {
        int before = EditorSession.open();
        // The device is online but the packs' server is gone.
        EditorSession.startPackServer().stop(0);
        VideoEffectChoiceActivity activity = Robolectric.buildActivity(VideoEffectChoiceActivity.class).setup().get();
        ListView packs = activity.findViewById(R.id.packs_list);
        for (int i = 0; i < 100 && packs.getChildCount() < 2; i++) {
            EditorSession.idle(50);
        }
        shadowOf(packs).performItemClick(0);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            EditorSession.idle(50);
        }
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(AppCore.getPackManager().getPack(5000001).isInstalled());
        assertFalse(activity.isFinishing());
        assertEquals(before, AppCore.getOperationsManager().getOperations().size());
    }

    /** A push naming the second category (a banner's bundle carries the same extra) opens, past the gallery, on that category's packs. */
    @Test
    public void theCategoryThatAPushNamesOpensWithItsPacks() throws Exception {
        EditorSession.open();
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new PushAction.OpenVideoEffectsCategory("push-1", "party").process(caller);
        GalleryActivity gallery = GalleryActivityTest.open(shadowOf(caller).getNextStartedActivity());
        GalleryActivityTest.pick(gallery, 0);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        VideoEffectChoiceActivity activity = Robolectric.buildActivity(VideoEffectChoiceActivity.class, next).setup().get();
        ListView packs = activity.findViewById(R.id.packs_list);
        for (int i = 0; i < 100 && packs.getChildCount() == 0; i++) {
            EditorSession.idle(50);
        }
        assertEquals(1, packs.getChildCount());
        assertEquals(PackNameFormatter.format(AppCore.getPackManager().getPack(5000003).getName()), packs.getItemAtPosition(0));
    }
}
