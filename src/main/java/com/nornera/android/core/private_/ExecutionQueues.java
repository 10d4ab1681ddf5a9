package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queues that SDK tasks run on: the main thread, or a shared background pool.
 */
public final class ExecutionQueues
{
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static Executor main;

    private ExecutionQueues()
    {
    }

    public static ExecutorService background()
    {
        return BACKGROUND;
    }

    public static synchronized Executor main()
    {
        if (main == null)
        {
            final Handler handler = new Handler(Looper.getMainLooper());
            main = new Executor()
            {
                @Override
                public void execute(Runnable command)
                {
                    if (Looper.myLooper() == Looper.getMainLooper())
                    {
                        command.run();
                    }
                    else
                    {
                        handler.post(command);
                    }
                }
            };
        }
        return main;
    }
}
