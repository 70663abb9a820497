/*
 * Moves work between the Android main thread and background threads. runOnUiThread runs a callback
 * directly when already on the main looper's thread, and otherwise posts it through one shared
 * main-looper Handler. Background runnables go to a lazily built pool of fixed size, and the
 * pool's bounded queue is checked before each submission. The Callable overload wraps its task so
 * that the result, or an empty Optional on exception, is delivered back on the main thread.
 */
package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Optional;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MRGSThreadUtil {

    private static final String LOG_PREFIX = "[ThreadPool] ";
    private static final int QUEUE_CAPACITY = 50;
    private static final int POOL_ALIVE_TIME_SEC = 5;
    private static final int POOL_CORE_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int POOL_MAX_SIZE = POOL_CORE_SIZE;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static ThreadPoolExecutor mExecutor = null;
    private static ExecutorService mBackgroundExecutor = null;

    /**
     * @deprecated use {@link #runOnUiThread(Runnable)}
     */
    @Deprecated
    public static void invokeInUiThread(Runnable runnable) {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(runnable);
    }

    public static void runOnUiThread(Runnable callback){
        // On the main thread the callback runs synchronously before this method returns; from any
        // other thread it runs later, from the main looper's queue.
        if (!isMainThread()) {
            uiHandler.post(callback);
        } else {
            callback.run();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one executor. Returns false only if
     * construction throws, and then the next call tries again.
     */
    static synchronized boolean initThreadPool() {
        if (null != mExecutor) {
            return true;
        }
        try {
            mExecutor = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, POOL_ALIVE_TIME_SEC, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(QUEUE_CAPACITY));
        } catch (Throwable ex) {
            MRGSLog.error(LOG_PREFIX + "Thread pool Init failed", ex);
            return false;
        }
        return true;
    }

    public static synchronized ExecutorService getExecutor() {
        if(mBackgroundExecutor == null) {
            // This single-thread executor is separate from the pool used by invokeInBackground, so
            // tasks sent here run one at a time in submission order.
            mBackgroundExecutor = Executors.newSingleThreadExecutor();
        }
        return mBackgroundExecutor;
    }

    public static void invokeInBackground(Runnable callback) {
        // A task is logged and never run if the pool failed to build or the 50-slot queue is full.
        // For example, with every thread busy and 50 tasks waiting, remainingCapacity is 0.
        if (initThreadPool() && 0 < mExecutor.getQueue().remainingCapacity()) {
            mExecutor.execute(callback);
            MRGSLog.d(String.format(Locale.ENGLISH, LOG_PREFIX + "Current size: %d. Active threads count: %d. Blocking queue remaining capacity: %d",
                    mExecutor.getPoolSize(), mExecutor.getActiveCount(), mExecutor.getQueue().remainingCapacity()));
        } else {
            MRGSLog.error(LOG_PREFIX + "Thread pool blocking queue is full. Something went wrong...");
        }
     }

    public static <T> void invokeInBackground(Callable<T> callable, MRGSAction<T> result) {
        invokeInBackground(new MainThreadResult(callable, result));
    }

    public static void sleepSilently(long time) {
        try {
            // On interrupt it returns early and logs the exception instead of rethrowing it.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            MRGSLog.error(LOG_PREFIX + " sleep exception", e);
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static class MainThreadResult<T> implements Runnable {

        private final Callable<T> task;
        private final MRGSAction<T> result;

        MainThreadResult(Callable<T> task, MRGSAction<T> result) {
            this.task = task;
            this.result = result;
        }

        @Override
        public void run() {
            try {
                final T data = task.call();
                // A null result becomes an empty Optional, so the action sees the same value as in
                // the exception path below.
                uiHandler.post(() -> result.execute(Optional.ofNullable(data)));
            } catch (Exception e) {
                MRGSLog.error("MRGSThreadUtil error", e);
                uiHandler.post(() -> result.execute(Optional.empty()));
            }
        }

    }

}
