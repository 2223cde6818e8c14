package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs background work (loading, fetching, storing) on a small shared thread pool.
 */
public class TaskExecutor {
    private static final int THREADS = 3;
    private static final TaskExecutor instance = new TaskExecutor();
    private static ThreadPoolExecutor executor = newExecutor();

    private static ThreadPoolExecutor newExecutor() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle threads end, so an idle app keeps no worker alive.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        getExecutor().execute(task);
    }

    /**
     * Drops the work still queued and starts a new pool. Tasks already running finish on the old
     * pool.
     */
    public static synchronized void reset() {
        executor.getQueue().clear();
        executor.shutdown();
        executor = newExecutor();
    }

    public static synchronized Executor getExecutor() {
        return executor;
    }
}
