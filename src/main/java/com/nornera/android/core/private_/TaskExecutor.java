package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nornera.android.core.log.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work: tasks on a background pool, posts on the main thread.
 */
public final class TaskExecutor
{
    private static final String TAG = LogUtils.getTag(TaskExecutor.class);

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

    /**
     * Starts a task built step by step: the queue it runs on, the task, and what handles its errors.
     */
    public static TaskBuilder create()
    {
        return new TaskBuilder();
    }

    public static final class TaskBuilder
    {
        private Executor queue = ExecutionQueues.background();
        private Task task;
        private ErrorHandler errorHandler;

        public TaskBuilder withQueue(Executor queue)
        {
            this.queue = queue;
            return this;
        }

        public TaskBuilder withTask(Task task)
        {
            this.task = task;
            return this;
        }

        public TaskBuilder onError(ErrorHandler errorHandler)
        {
            this.errorHandler = errorHandler;
            return this;
        }

        /**
         * Runs the task on its queue; a throw goes to the error handler, and one from the handler
         * is logged.
         */
        public void execute()
        {
            final Task task = this.task;
            final ErrorHandler errorHandler = this.errorHandler;
            queue.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        task.run();
                    }
                    catch (Throwable t)
                    {
                        try
                        {
                            if (errorHandler != null)
                            {
                                errorHandler.onError(t);
                            }
                            else
                            {
                                Log.w(TAG, "Task failed: " + RequestException.describe(t));
                            }
                        }
                        catch (Throwable handlerError)
                        {
                            Log.w(TAG, "Error handler failed: " + RequestException.describe(handlerError));
                        }
                    }
                }
            });
        }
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
