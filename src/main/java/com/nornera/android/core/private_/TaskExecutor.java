package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work: tasks on a background pool, posts on the main thread.
 */
public final class TaskExecutor
{
    private static TaskExecutor instance;

    private final ExecutorService background = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor()
    {
    }

    public static synchronized TaskExecutor getInstance()
    {
        if (instance == null)
        {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Wraps the runnable in a task that runs on the background pool once started.
     */
    public BackgroundTask createTask(Runnable runnable)
    {
        return new BackgroundTask(runnable);
    }

    public void post(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    public final class BackgroundTask
    {
        private final Runnable runnable;

        BackgroundTask(Runnable runnable)
        {
            this.runnable = runnable;
        }

        public void start()
        {
            background.execute(runnable);
        }
    }
}
