/*
 * Hands out executors whose threads are daemons with a set Android priority and numbered names.
 * getDefault returns a shared cached pool; highLevel returns a cached high-priority pool held by
 * the getInstance singleton; singleThread makes new fixed-size pools. The shared pools are created
 * lazily under synchronization, so concurrent first calls still get one pool each.
 */
package com.ixrorel.basic.utils;

import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理
 */
public class ThreadOffice {

    private static ThreadOffice instance;

    private static ExecutorService defaultExecutor;

    private ExecutorService highLevelExecutor;

    private ThreadOffice() {
    }

    public static synchronized ThreadOffice getInstance() {
        if (instance == null)
            instance = new ThreadOffice();
        return instance;
    }

    /**
     * 默认线程池（网络请求等后台任务）
     */
    public static synchronized ExecutorService getDefault() {
        if (defaultExecutor == null)
            defaultExecutor = Executors.newCachedThreadPool(new OfficeThreadFactory("office-default", Process.THREAD_PRIORITY_BACKGROUND));
        return defaultExecutor;
    }

    /**
     * 新建固定大小的线程池
     *
     * @param size 线程数
     */
    public ExecutorService singleThread(int size) {
        // A new pool with size threads is built on every call; the caller owns it, and nothing
        // here shuts it down.
        return Executors.newFixedThreadPool(size, new OfficeThreadFactory("office-single", Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * 高优先级线程池（音频播放等）
     */
    public synchronized ExecutorService highLevel() {
        if (highLevelExecutor == null)
            highLevelExecutor = Executors.newCachedThreadPool(new OfficeThreadFactory("office-high", Process.THREAD_PRIORITY_URGENT_AUDIO));
        return highLevelExecutor;
    }

    private static class OfficeThreadFactory implements ThreadFactory {

        private final AtomicInteger count = new AtomicInteger();

        private final String name;

        private final int priority;

        OfficeThreadFactory(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(() -> {
                try {
                    // setThreadPriority without a thread id applies to the calling thread, so it
                    // runs inside the new thread before the task.
                    Process.setThreadPriority(priority);
                } catch (Throwable ignored) {
                }
                r.run();
            }, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
