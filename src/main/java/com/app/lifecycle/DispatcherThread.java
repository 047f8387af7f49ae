/*
 * Runs the looper behind a JobDispatcher: it creates the job handler on its own thread, wakes the
 * starter waiting on ready, and then loops until the handler quits it.
 */
package com.app.lifecycle;

import android.os.Looper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class DispatcherThread extends Thread {

    final JobDispatcher dispatcher;
    final Condition ready;

    DispatcherThread(JobDispatcher dispatcher, String name, Condition ready) {
        super(name);
        this.dispatcher = dispatcher;
        this.ready = ready;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler must be created after Looper.prepare so that it binds to this thread's
        // looper.
        dispatcher.handler = new JobHandler(dispatcher.lock);

        Lock lock = dispatcher.lock;
        lock.lock();
        try {
            ready.signalAll();
        } finally {
            lock.unlock();
            Looper.loop();
        }
    }
}
