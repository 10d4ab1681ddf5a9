package com.nornera.android.core.private_;

/**
 * A unit of work run by {@link TaskExecutor}; what it throws goes to the task's {@link ErrorHandler}.
 */
public interface Task
{
    void run() throws Throwable;
}
