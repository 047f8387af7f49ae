/*
 * Stand-in for DataDroid's RequestManager (no served package). Runs each request's Operation,
 * taken from the app's RequestService subclass, on a worker thread and hands the result to the
 * request's listeners on the main thread. Identical requests in progress are run once and their
 * listeners all get the result; a listener is dropped after delivery or when removed. It does not
 * start the service (Robolectric does not run started services). Members the app calls only.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestManager {

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private static final String RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE =
            "com.foxykeep.datadroid.extra.connectionErrorStatusCode";
    private static final int ERROR_TYPE_CONNEXION = 1;
    private static final int ERROR_TYPE_DATA = 2;
    private static final int ERROR_TYPE_CUSTOM = 3;

    private static final String TAG = RequestManager.class.getSimpleName();

    private final Context mContext;
    private final RequestService mService;
    /**
     * Listeners are held strongly here until their result is delivered or they are removed. The
     * library's manager holds them through weak references, so a listener no longer referenced
     * elsewhere is dropped there but still gets called here.
     */
    private final HashMap<Request, Set<RequestListener>> mListeners = new HashMap<Request, Set<RequestListener>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        mContext = context.getApplicationContext();
        try {
            // The service is made here by reflection, so its class needs an accessible no-argument
            // constructor, and Android never creates or attaches this instance. The library's
            // manager only keeps the class and hands each request to the service with
            // startService.
            mService = requestService.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final boolean isRequestInProgress(Request request) {
        return mListeners.containsKey(request);
    }

    /** The app never enables a memory cache on its requests, so there is no cached data to give. */
    public final void callListenerWithCachedData(RequestListener listener, Request request) {
    }

    public final void execute(final Request request, RequestListener listener) {
        if (isRequestInProgress(request)) {
            addRequestListener(listener, request);
            return;
        }
        Set<RequestListener> listeners = new LinkedHashSet<RequestListener>();
        if (listener != null) {
            listeners.add(listener);
        }
        mListeners.put(request, listeners);
        final RequestService.Operation operation = mService.getOperationForType(request.getRequestType());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle result;
                try {
                    // The operation gets the application context here, where the library's service
                    // passes itself as the context.
                    result = operation.execute(mContext, request);
                    deliver(request, 0, result != null ? result : new Bundle());
                } catch (ConnectionException e) {
                    Log.w(TAG, "Connection error", e);
                    result = new Bundle();
                    result.putInt(RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE, e.getStatusCode());
                    deliver(request, ERROR_TYPE_CONNEXION, result);
                } catch (CustomRequestException e) {
                    Log.w(TAG, "Custom error", e);
                    result = mService.onCustomRequestException(request, e);
                    deliver(request, ERROR_TYPE_CUSTOM, result != null ? result : new Bundle());
                } catch (RuntimeException e) { // any other fault in the operation: the answer could not be read
                    Log.w(TAG, "Data error", e);
                    deliver(request, ERROR_TYPE_DATA, new Bundle());
                }
            }
        });
    }

    private void deliver(final Request request, final int errorType, final Bundle result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RequestListener> listeners = mListeners.remove(request);
                if (listeners == null) {
                    return;
                }
                for (RequestListener listener : listeners) {
                    if (errorType == 0) {
                        listener.onRequestFinished(request, result);
                    } else if (errorType == ERROR_TYPE_CONNEXION) {
                        listener.onRequestConnectionError(request,
                                result.getInt(RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE));
                    } else if (errorType == ERROR_TYPE_DATA) {
                        listener.onRequestDataError(request);
                    } else {
                        listener.onRequestCustomError(request, result);
                    }
                }
            }
        });
    }

    public final void addRequestListener(RequestListener listener, Request request) {
        Set<RequestListener> listeners = mListeners.get(request);
        if (listeners != null && listener != null) {
            listeners.add(listener);
        }
    }

    public final void removeRequestListener(RequestListener listener, Request request) {
        Set<RequestListener> listeners = mListeners.get(request);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public final void removeRequestListener(RequestListener listener) {
        for (Set<RequestListener> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }
}
