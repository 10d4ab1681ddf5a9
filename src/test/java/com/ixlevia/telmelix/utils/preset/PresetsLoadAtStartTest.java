package com.ixlevia.telmelix.utils.preset;

import static org.junit.Assert.assertFalse;

import com.ixlevia.telmelix.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The downloaded presets are read at the app's start, once the packs are known, so a preset
 * preview's fetch (PresetPreviewProvider waits while the manager is loading) ends without the
 * text presets' list ever being opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetsLoadAtStartTest {

    @Test
    public void presetsFinishLoadingAfterTheAppStartsWithNoPresetScreenOpened() throws Exception {
        AppCore.getExecutor().submit(() -> { }).get(30, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 10_000;
        while (PresetManager.getInstance().isLoading() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(PresetManager.getInstance().isLoading());
    }
}
