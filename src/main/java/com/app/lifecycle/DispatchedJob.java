package com.app.lifecycle;

/**
 * A job that holds the scheduler it was attached to, which it uses to reschedule or cancel itself.
 */
public abstract class DispatchedJob extends Job {

    private JobScheduler dispatcher;

    DispatchedJob(String name) {
        super(name);
    }

    void setDispatcher(JobScheduler dispatcher) {
        this.dispatcher = dispatcher;
    }

    JobScheduler getDispatcher() {
        return dispatcher;
    }

    /**
     * Takes the job off its dispatcher's queue, including a pending retry.
     */
    public void cancel() {
        dispatcher.cancel(this);
    }
}
