package com.ixlevia.telmelix;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.config.ConfigUtils;
import com.ixlevia.telmelix.utils.preset.PresetManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import kotlinx.coroutines.channels.SendChannel;
import java.util.Map;

import java.util.concurrent.TimeUnit;

/**
 * Tests share one sandbox, so the last test's app-start work (AppCore's single-thread executor)
 * would otherwise still run while the next test's AppCore is being built and read its unset parts.
 * Before each test's app starts, this lets that work finish. FileProvider keeps each authority's
 * roots in a static cache too, while each test has its own files folder: the cache is emptied; so is
 * the presets manager's (a singleton that each app start loads from that folder). The config actor
 * (ConfigUtils.configActor) awaits each load's callback on the main looper, whose queue Robolectric
 * empties after a test, so each app gets a new actor, as a new process does. AppCore.runBackgroundInit's
 * pool (fonts, stickers, textures) runs on after the executor: its EditorCore.refresh, once the fonts
 * are loaded, reads AppCore.getPackManager(), null while the next AppCore is being built (a throw
 * there reaches the app's CrashReportHandler, which ends the JVM), so that pool is let finish too.
 * The tags' list (ContentRepository, a singleton) starts empty too: the tags config publishes it from a
 * background thread through LiveData.postValue, and a post still queued when a test ended, so emptied,
 * left that LiveData waiting for it, posting nothing more (All tags showed an earlier test's list).
 */
public class FinishAppStartWork implements TestEnvironmentLifecyclePlugin {
    private static Object actorInitializer;
    private static Object actorUnset;

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The presets manager, read once at each app's start, starts unloaded as in a new process.
        PresetManager presets = PresetManager.getInstance();
        ReflectionHelpers.setField(presets, "loaded", false);
        ReflectionHelpers.setField(presets, "isLoading", true);
        ReflectionHelpers.<Map<?, ?>>getField(presets, "localPresets").clear();
        ReflectionHelpers.<Map<?, ?>>getField(presets, "exportedPresets").clear();
        ReflectionHelpers.<List<?>>getField(presets, "allPresets").clear();
        ReflectionHelpers.setField(ContentRepository.getInstance(), "packs", null);
        ReflectionHelpers.setField(ContentRepository.getInstance(), "packsLiveData", new MutableLiveData<>());
        Object actor = ReflectionHelpers.getStaticField(ConfigUtils.class, "configActor$delegate");
        if (actorInitializer == null) {
            actorInitializer = ReflectionHelpers.getField(actor, "initializer");
            actorUnset = ReflectionHelpers.getField(actor, "_value");
        } else if (ReflectionHelpers.getField(actor, "_value") instanceof SendChannel) {
            ReflectionHelpers.<SendChannel<?>>getField(actor, "_value").close(null);
        }
        ReflectionHelpers.setField(actor, "initializer", actorInitializer);
        ReflectionHelpers.setField(actor, "_value", actorUnset);
        try {
            AppCore.getExecutor().submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception noAppYet) {
            // the first test: no app has started in this sandbox
        }
        for (int i = 0; i < 600 && appPoolRuns(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a thread of the app's executors (named pool-N-thread-M) is running the app's code. */
    private static boolean appPoolRuns() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey().getName().startsWith("pool-") && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.ixlevia.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
