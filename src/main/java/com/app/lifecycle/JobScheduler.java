/*
 * Queues or removes a Job; JobDispatcher implements it on its own looper thread.
 */
package com.app.lifecycle;

public interface JobScheduler {
    void schedule(Job job);
    void cancel(Job job);
}
