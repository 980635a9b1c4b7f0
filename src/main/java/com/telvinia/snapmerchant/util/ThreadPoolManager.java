/*
 * A lazily created singleton around a single-thread executor. Tasks run one at a time, in the
 * order they were submitted.
 */
package com.telvinia.snapmerchant.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background executor for the printer service calls.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable task) {
        executor.execute(task);
    }
}
