package no.dalletro.mobileticket.data.requests;

import android.content.Context;

/**
 * The app's one request manager; its requests run the operations MobileTicketRequestService maps
 * to their types.
 */
public final class RequestManager extends com.foxykeep.datadroid.requestmanager.RequestManager {

    private static RequestManager instance;

    private final Context context;

    private RequestManager(Context context) {
        super(context, MobileTicketRequestService.class);
        this.context = context.getApplicationContext();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RequestManager(context);
        }
        return instance;
    }
}
