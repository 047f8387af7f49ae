/*
 * Runs the Job carried by each message on the dispatcher thread and reposts it when the job leaves
 * a nonzero delay; run quits the looper when stop posts this handler itself.
 */
package com.app.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;

class JobHandler extends BlockingHandler implements Runnable {

    private final Lock lock;

    JobHandler(Lock lock) {
        this.lock = lock;
    }

    static Message createJobMessage(Handler handler, Job job) {
        return Message.obtain(handler, job.getPriority(), job);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Job) {
            Job job = (Job) msg.obj;
            job.run();
            long nextDelay = job.getDelay();
            if (nextDelay != 0) {
                // Reposting holds the dispatcher's lock so it does not interleave with the
                // cancel-then-send that schedule performs on another thread.
                lock.lock();
                try {
                    sendMessageDelayed(createJobMessage(this, job), nextDelay);
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    @Override
    public void run() {
        // Posted by the stop() method to stop the looper.
        Looper.myLooper().quit();
    }
}
