package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fixed pool of worker threads for BaseTasks. Each worker prepares a Looper, so a task may make a
 * Toast or start an activity from doTask. Results go back to the main looper.
 */
public class ConcurrenceExcutor {

    private static ConcurrenceExcutor instance;

    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Identity set: two equal but distinct tasks are separate entries. Synchronized because pool
     * threads and the main thread both use it.
     */
    private final Set<BaseTask> pending = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<BaseTask, Boolean>()));

    public ConcurrenceExcutor(int maxThreads) {
        pool = Executors.newFixedThreadPool(maxThreads, runnable -> {
            Thread thread = new Thread(() -> {
                // Each thread runs only one runnable, so Looper.prepare is never called twice on
                // it.
                Looper.prepare();
                runnable.run();
            }, "ConcurrenceExcutor");
            // Daemon threads do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized ConcurrenceExcutor getInstance() {
        if (instance == null) {
            // Five workers: a sixth task waits until one is free.
            instance = new ConcurrenceExcutor(5);
        }
        return instance;
    }

    public void appendTask(BaseTask task) {
        // Added before prepareTask, so executeTaskIfNotExist sees the task from this point on.
        pending.add(task);
        task.prepareTask();
        pool.execute(() -> run(task));
    }

    public void addTask(BaseTask task) {
        appendTask(task);
    }

    /** Queues the task unless this very instance is already waiting or running. */
    public void executeTaskIfNotExist(BaseTask task) {
        if (!pending.contains(task)) {
            appendTask(task);
        }
    }

    private void run(BaseTask task) {
        JHException error = null;
        try {
            task.doTask();
        } catch (JHException e) {
            error = e;
        } catch (Throwable e) {
            error = new JHException(e);
        }
        final JHException failure = error;
        mainHandler.post(() -> {
            // Removed on the main looper just before the callback, so the task counts as pending
            // until then.
            pending.remove(task);
            if (failure == null) {
                task.success();
            } else {
                task.fail(failure);
            }
        });
    }
}
