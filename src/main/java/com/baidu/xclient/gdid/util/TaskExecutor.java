/*
 * Runs submitted tasks one after another on a single background thread shared by the whole
 * process; TestSupport.drain relies on that order to wait for earlier tasks.
 */
package com.baidu.xclient.gdid.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上依次执行任务
 */
public class TaskExecutor {

    public static volatile TaskExecutor instance = null;

    /**
     * A single-thread executor runs tasks in the order they were submitted, and its queue has no
     * size limit.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
