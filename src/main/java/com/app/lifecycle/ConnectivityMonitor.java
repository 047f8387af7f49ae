/*
 * Keeps connectivity state for the whole process. register installs one broadcast receiver for
 * connectivity changes, and listeners are held weakly. The receiver calls notifyListeners whenever
 * the state changes, while isConnected asks ConnectivityManager afresh on each call. All state is
 * static, so every caller shares one receiver and one listener list.
 */
package com.app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectivityMonitor {

    static final String tag = ConnectivityMonitor.class.getSimpleName();
    static final List listeners = new ArrayList();

    private static ConnectivityManager manager;
    private static BroadcastReceiver receiver;

    private ConnectivityMonitor() {}

    public static void register(Context context) {
        // The application context ties the receiver to the app rather than to the component passed
        // in; calling register again creates neither a second manager nor a second receiver.
        context = context.getApplicationContext();
        if (manager == null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public static void addListener(ConnectivityCallback listener) {
        if (listener != null) {
            // Weak references let a listener be collected without removing it first; the same
            // listener added twice is notified twice.
            listeners.add(new WeakReference(listener));
        }
    }

    static void notifyListeners(boolean on) {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ConnectivityCallback listener = (ConnectivityCallback) ((Reference) i.next()).get();
            if (listener != null) {
                if (on) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            } else {
                // Cleared references are pruned here, during notification, through the iterator.
                i.remove();
            }
        }
    }

    public static boolean isConnected() {
        // Before register, or with no active network, the answer is false.
        if (manager != null) {
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isConnected();
            }
        }
        return false;
    }
}
