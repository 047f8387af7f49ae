/*
 * Base class for work run on the dispatcher. run wraps doWork and logs any Exception, so a failing
 * job does not end the looper thread. After each run JobHandler reads the delay: zero means done,
 * and any other value reposts the job that many milliseconds later.
 */
package com.app.lifecycle;

import com.app.core.logging.Logger;

public abstract class Job implements Runnable {
    private final String name;
    private long delay;

    Job(String name) {
        this(name, 0);
    }

    public Job(String name, int delay) {
        this.name = name;
        this.delay = delay;
    }

    protected abstract void doWork();

    void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * The priority also serves as the message code, so the dispatcher cancels all queued jobs that
     * share a priority together.
     */
    protected abstract int getPriority();

    long getDelay() {
        return delay;
    }

    @Override
    public final void run() {
        try {
            doWork();
        } catch (Exception e) {
            Logger.logError("Error occured while executing a job", e);
        }
    }
}
