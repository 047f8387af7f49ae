/*
 * Stand-in for DataDroid's RequestService (no served package). The app's subclass maps each
 * request type to its Operation; RequestManager runs the operations itself on a worker thread,
 * so nothing depends on startService (Robolectric does not run started services).
 */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

public abstract class RequestService extends Service {

    public interface Operation {
        Bundle execute(Context context, Request request)
                throws ConnectionException, CustomRequestException;
    }

    public abstract Operation getOperationForType(int requestType);

    /** The bundle handed to onRequestCustomError for an operation's CustomRequestException. */
    public Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
