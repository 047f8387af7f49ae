/*
 * A handler that, after dispatching each message, holds its looper thread for as long as the
 * dispatching flag is set, waiting on the idle condition.
 */
package com.app.lifecycle;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BlockingHandler extends Handler {

    private volatile boolean dispatching;
    private final Lock lock = new ReentrantLock();
    private final Condition idle = lock.newCondition();

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        if (dispatching) {
            Lock lock = this.lock;
            lock.lock();
            try {
                // The flag is checked again after every wake-up, so a spurious or early signal
                // does not release the thread; interrupts are ignored while waiting.
                while (dispatching) {
                    idle.awaitUninterruptibly();
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
