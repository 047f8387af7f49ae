/*
 * A job that, when run, logs a debug line and calls stop on the JobDispatcher it was given; it
 * reports priority 3.
 */
package com.app.lifecycle;

import com.app.core.logging.Logger;

public class TerminateWorkerJob extends Job {
    private final JobDispatcher worker;

    public TerminateWorkerJob(JobDispatcher worker) {
        super("Terminate job");
        this.worker = worker;
    }

    @Override
    protected void doWork() {
        Logger.logDebug("Terminating worker thread");
        worker.stop();
    }

    @Override
    protected int getPriority() {
        return 3;
    }
}
