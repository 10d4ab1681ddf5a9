package com.ixlevia.telmelix;

import androidx.core.content.FileProvider;

import com.ixlevia.telmelix.core.AppCore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import java.util.concurrent.TimeUnit;

/**
 * Tests share one sandbox, so the last test's app-start work (AppCore's single-thread executor)
 * would otherwise still run while the next test's AppCore is being built and read its unset parts.
 * Before each test's app starts, this lets that work finish. FileProvider keeps each authority's
 * roots in a static cache too, while each test has its own files folder: the cache is emptied.
 */
public class FinishAppStartWork implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        try {
            AppCore.getExecutor().submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception noAppYet) {
            // the first test: no app has started in this sandbox
        }
    }
}
