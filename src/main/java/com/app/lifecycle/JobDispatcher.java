package com.app.lifecycle;

import android.os.Handler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs jobs on a single looper thread. Schedule and cancel use the handler published by
 * DispatcherThread.
 */
public class JobDispatcher implements JobScheduler {

    final Lock lock = new ReentrantLock();

    // stopped and thread are assigned under lock.
    private boolean stopped;
    private Thread thread;
    volatile JobHandler handler;
    // Callbacks that the registration jobs no longer answer.
    private final Set<RegisterCallback> unregistered = new CopyOnWriteArraySet<RegisterCallback>();

    /**
     * Blocks until the new thread has created its handler, so schedule works as soon as start
     * returns. Calling start again while the thread runs does not start a second one; after stop
     * it does.
     */
    public void start() {
        Condition ready = lock.newCondition();
        lock.lock();
        try {
            if (thread == null || stopped) {
                thread = new DispatcherThread(this, "Job dispatcher thread", ready);
                thread.start();
                while (handler == null) {
                    ready.awaitUninterruptibly();
                }
            }
        } finally {
            stopped = false;
            lock.unlock();
        }
    }

    @Override
    public void schedule(Job job) {
        // Reading the volatile field once keeps both uses on the same handler, even if stop clears
        // the field.
        Handler handler = this.handler;
        if (handler != null) {
            lock.lock();
            try {
                // Cancelling first keeps at most one queued message per priority. The lock is
                // reentrant, so the nested cancel can take it again.
                cancel(job);
                handler.sendMessage(JobHandler.createJobMessage(handler, job));
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void cancel(Job job) {
        Handler handler = this.handler;
        if (handler != null) {
            lock.lock();
            try {
                handler.removeMessages(job.getPriority());
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Like schedule, but the job runs ahead of anything already queued.
     */
    public void scheduleAtFront(Job job) {
        Handler handler = this.handler;
        if (handler != null) {
            lock.lock();
            try {
                cancel(job);
                handler.sendMessageAtFrontOfQueue(JobHandler.createJobMessage(handler, job));
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The job gets this dispatcher as its scheduler; SessionJob also schedules itself at that
     * point.
     */
    public void attach(DispatchedJob dispatchedJob) {
        dispatchedJob.setDispatcher(this);
    }

    /**
     * The registration jobs of this dispatcher hand no further answers to the callback; they still
     * register when scheduled.
     */
    public void unregister(RegisterCallback callback) {
        unregistered.add(callback);
    }

    boolean isRegistered(RegisterCallback callback) {
        return !unregistered.contains(callback);
    }

    public void stop() {
        lock.lock();
        try {
            if (!stopped && handler != null) {
                // The handler runs itself as a Runnable, which quits the looper after the messages
                // already queued.
                handler.post(handler);
            }
        } finally {
            stopped = true;
            // The thread stays set, so join can wait for it to finish.
            handler = null;
            lock.unlock();
        }
    }

    public void join() {
        Thread thread = this.thread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
