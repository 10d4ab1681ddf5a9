/*
 * Supplies a process-wide ExecutorServiceFactory, starting with a default that builds pools from
 * the caller's ThreadFactory; by default each service gets a single worker thread.
 */
package executor;

import com.google.firebase.messaging.threads.ThreadPriority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the factory used to create executor services.
 */
public class ExecutorProvider {
    private static final ExecutorServiceFactory DEFAULT_FACTORY = new DefaultExecutorFactory();

    /**
     * volatile, so a read from any thread sees the factory most recently assigned.
     */
    private static volatile ExecutorServiceFactory factory = DEFAULT_FACTORY;

    public static ExecutorServiceFactory getFactory() {
        return factory;
    }

    /**
     * The default factory which creates an executor using the provided {@link ThreadFactory}.
     */
    private static class DefaultExecutorFactory implements ExecutorServiceFactory {
        @Override
        public ExecutorService newExecutorService(
                ThreadFactory threadFactory,
                ThreadPriority threadPriority) {
            // The default service runs its tasks on one thread, one at a time.
            return createExecutor(1, threadFactory, threadPriority);
        }

        public ExecutorService createExecutor(
                int maxConcurrency,
                ThreadFactory threadFactory,
                ThreadPriority threadPriority) {
            // Core and maximum sizes are equal and the queue is unbounded, so at most
            // maxConcurrency threads run and any extra tasks wait in the queue.
            ThreadPoolExecutor executor =
                    new ThreadPoolExecutor(
                            maxConcurrency,
                            maxConcurrency,
                            60L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            threadFactory);

            // Lets even core threads exit after 60 seconds idle, so an idle pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            // Wrapped so callers cannot cast it back to ThreadPoolExecutor and change the pool
            // settings.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
