/*
 * Shows one category of the user's tickets, chosen by the fragment_list_type argument, from the
 * local ticket content provider, and keeps it in step with the server. On each resume it
 * reattaches to unfinished requests and sends activation requests for the current user's tickets
 * matched by activeOnlineSelection. It then starts a CursorLoader for its category and asks the
 * server for the ticket list. Every request callback restarts that loader, so the list is re-read
 * from the provider. Rows are bound by TicketCursorAdapter, which calls checkTicketValidity, so
 * showing a row can activate or expire its ticket.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.core.SdkConfig;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.factory.TicketTypeListFactory;
import no.dalletro.mobileticket.data.model.Payload;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.data.provider.TicketColumn;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.data.provider.column.OrderBuilder;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.dialog.ErrorDialogFragment;
import no.dalletro.mobileticket.events.LogMessages;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;
import no.dalletro.util.TicketQueries;
import no.dalletro.util.ToastHelper;

import org.json.JSONException;

public final class TicketListFragment extends ListFragment implements LoaderManager.LoaderCallbacks,
        RequestManager.RequestListener {

    /**
     * Shared RequestManager; listeners are attached per request in onResume and when sending, and
     * detached in onPause.
     */
    protected RequestManager    requestManager;
    /**
     * Requests sent by this fragment whose result is still awaited. Each callback removes its
     * request, and onResume drops those no longer in progress. The list is saved and restored
     * under savedStateRequestList.
     */
    protected ArrayList<Request> pendingRequests;
    /**
     * Names from R.array.ticket_type, indexed by listType for the empty-list message, so listType
     * must be a valid index into this array.
     */
    private String[]            ticketTypes;
    /**
     * Kept from onCreateView because TicketCursorAdapter.newView inflates each row with it.
     */
    LayoutInflater              inflater;
    Context                     context;
    private UserPreferences     userSession;
    private android.widget.ListView          listView;
    private android.widget.TextView          noTicketsView;
    private TicketCursorAdapter ticketAdapter;
    private final int[]         listTypes = { 0, 1, 2 };

    private String              logTag    = TicketListFragment.class.getSimpleName();

    /**
     * Category shown, taken from the fragment_list_type argument, or 0 when absent. It is the
     * first selection argument of the loader query and, plus 10, the loader id.
     */
    private int listType = 0;

    public TicketListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = RequestManager.getInstance(getActivity());
        ticketTypes = getActivity().getResources().getStringArray(R.array.ticket_type);
        if (null != savedInstanceState) {
            // Restores the requests that were pending when state was saved; onResume then drops
            // any that finished in the meantime.
            pendingRequests = savedInstanceState.getParcelableArrayList("savedStateRequestList");
        } else {
            pendingRequests = new ArrayList<Request>();
        }
        // getArguments must not be null here, so the fragment has to be created with an arguments
        // bundle or this call throws.
        listType = this.getArguments().getInt("fragment_list_type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = inflater;
        context = getActivity();
        // activateTickets, requestTickets and onCreateLoader all read the user and credentials
        // from this object, so they can only run after onCreateView.
        userSession = new UserPreferences(context);
        View view = inflater.inflate(R.layout.fragment_my_tickets_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = this.getListView();
        noTicketsView = (TextView) view.findViewById(R.id.textview_no_tickets);
        // The adapter starts with no cursor and receives one in showCursor when the loader
        // delivers.
        ticketAdapter = new TicketCursorAdapter(this, context);
        listView.setAdapter(ticketAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches this fragment to requests still running and drops the rest. The index steps
        // back after each removal because the next entry slides into the current slot. For
        // example, with [A, B] and A finished, A is removed at i = 0 and B moves to index 0; i--
        // makes the next pass check index 0 again.
        for (int i = 0; i < pendingRequests.size(); i++) {
            Request mPendingRequest = pendingRequests.get(i);
            if (requestManager.isRequestInProgress(mPendingRequest)) {
                requestManager.addRequestListener(this, mPendingRequest);
            } else {
                pendingRequests.remove(mPendingRequest);
                i--;
            }
        }
        // Both views stay hidden while loading; showCursor makes the right one visible again.
        listView.setVisibility(View.INVISIBLE);
        noTicketsView.setVisibility(View.INVISIBLE);
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminate(true);
        activateTickets();
        // The loader lives on the activity's LoaderManager, which sibling list fragments share.
        // Its id is listType + 10, so each category keeps its own loader; for example, category 2
        // uses id 12. If any loader is running, this one is restarted to force a fresh query;
        // otherwise initLoader reuses an existing loader and its last result.
        if (getActivity().getSupportLoaderManager().hasRunningLoaders()) {
            getActivity().getSupportLoaderManager().restartLoader(listType + 10, null, this);
        } else {
            getActivity().getSupportLoaderManager().initLoader(listType + 10, null, this);
        }
        // Runs after the loader is set up, so local data shows first and is reloaded from the
        // provider when this request's callback arrives.
        requestTickets();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are attached only to pending requests, so detaching is needed only when some
        // remain; onResume attaches them again.
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
        noTicketsView.setVisibility(View.INVISIBLE);
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Request objects must be Parcelable for this list to be written; onCreate reads it
        // back under the same key.
        outState.putParcelableArrayList("savedStateRequestList", pendingRequests);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends an activation request for each ticket the query returns. With no matching ticket, both
     * the SDK log entry and the loop are skipped.
     */
    private void activateTickets() {
        String[] mArgs = { userSession.getUser().userId };
        ArrayList<Ticket> mTicketList = TicketQueries.cursorToTickets(getActivity().getContentResolver().query(TicketTable.contentUri, null,
                TicketQueries.activeOnlineSelection, mArgs, null));
        int count = mTicketList.size();
        if (count > 0 && SdkConfig.isEnabled()) {
            SdkConfig.log(LogMessages.OFFLINE_TICKET_ACTIVATING);
        }
        for (int i = 0; i < count; i++) {
            final Ticket mTicket = mTicketList.get(i);
            if (SdkConfig.isEnabled()) {
                SdkConfig.debugOptional("Activating ticket: " + mTicket.toString());
            }
            activateTicket(mTicket);
        }
    }

    /**
     * Wraps the ticket and the fees parsed from its order lines in a container and sends it as an
     * activation request. The request is flagged as coming from the background offline activation
     * service and carries the hashed device id. If the order lines cannot be parsed, no request is
     * sent and the error only goes to the debug log.
     */
    private void activateTicket(Ticket ticket) {

        TicketDataContainer container = new TicketDataContainer();
        container.ticket = ticket;
        try {
            container.fees = TicketTypeListFactory.parseTicketTypes(ticket.ticketOrderLines, false,
                    ticket.routeId, ticket.lineId, ticket.productId);
            Request mRequest = RequestFactory.createActivateTicketRequest(pendingRequests, userSession.getUsername(),
                    userSession.getPassword(), container);
            mRequest.put("no.dalletro.mobileticket.extras.deviceHash", DeviceInfo.hashedDeviceId);
            mRequest.put("no.dalletro.mobileticket.extras.isRequestFromBackgroundOfflineActivationService", true);
            requestManager.addRequestListener(this, mRequest);
            requestManager.execute(mRequest, this);
        } catch (JSONException e) {
            Log.d("Activating offline ticket", e.getMessage());
        }
    }

    /**
     * Asks the server for the ticket list using the stored username, password, hashed device id
     * and this device's public key. The public key is required: without it, no request is sent and
     * a cancelable security error dialog is shown instead. A sent request is added to
     * pendingRequests so its callback can clear it and onResume can reattach to it.
     */
    private void requestTickets() {
        String userName = userSession.getUsername();
        String password = userSession.getPassword();
        String deviceId = DeviceInfo.hashedDeviceId;
        String myPublicKey = null;
        try {
            myPublicKey = Digest.getPublicKey(getActivity());
        } catch (NoSuchAlgorithmException |InvalidKeySpecException |IOException e) {
        }
        if (null != myPublicKey) {
            Request request = RequestFactory.createGetTicketsRequest(1);
            request.put("no.dalletro.mobileticket.extras.userName", userName);
            request.put("no.dalletro.mobileticket.extras.userPwd", password);
            request.put("no.dalletro.mobileticket.extras.deviceHash", deviceId);
            request.put("no.dalletro.mobileticket.extras.publicKey", myPublicKey);
            requestManager.execute(request, TicketListFragment.this);
            pendingRequests.add(request);
        } else {
            DialogFragment dialog = ErrorDialogFragment.newInstance(getString(R.string.dialog_error_title_application_error),
                    getString(R.string.dialog_error_application_security_error_message), null, null, false);
            dialog.setCancelable(true);
            dialog.show(getActivity().getSupportFragmentManager(), "errormessage");
        }
    }

    /**
     * Builds the query for this category with the projection, selection and ordering from
     * TicketQueries. The selection arguments bind to the selection's placeholders in order: list
     * type first, then user id.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Hides the empty message until the new result decides whether it is needed.
        noTicketsView.setVisibility(View.GONE);
        Log.d(logTag, "onCreateLoader");
        String[] mArgs = { String.valueOf(listType), userSession.getUser().userId };
        new OrderBuilder().addOrder(TicketColumn._ID, false);
        return new CursorLoader(context, TicketTable.contentUri, TicketQueries.ticketProjection,
                TicketQueries.internalStateUserSelection, mArgs, TicketQueries.newestOrderLimit);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    /**
     * Swaps the new cursor into the adapter; CursorAdapter.changeCursor closes the previous one.
     * data must not be null, because getCount is called on it.
     */
    public void showCursor(Loader loader, Cursor data) {
        Log.d(logTag, "onLoadFinished");
        Log.d(logTag, "LIST: " + listType);
        ticketAdapter.changeCursor(data);

        // An empty result shows the no-tickets message with this category's name in lower case;
        // for example, listType 1 uses ticketTypes[1]. In that case the list view keeps its
        // earlier visibility, which after onResume is invisible.
        if (data.getCount() == 0) {
            noTicketsView.setVisibility(View.VISIBLE);
            Log.d(logTag, "mCurrentTicketsView: " + listType);
            noTicketsView.setText(getString(R.string.you_have_no_tickets, (ticketTypes[listType]).toLowerCase()));
        } else {
            noTicketsView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.d(logTag, "onLoaderReset");
        // Clears the adapter's cursor, which CursorAdapter closes, so no row is read from a reset
        // loader.
        ticketAdapter.changeCursor(null);
    }

    /**
     * Only type 9 sends anything; any other type is ignored. Type 9 sends the same activation
     * request as activateTicket but without the background-service flag. A failure to parse the
     * order lines is shown to the user as a toast rather than logged.
     */
    private void activateTicketOfType(int type, Ticket ticket) {
        switch (type) {
        case 9: {
            TicketDataContainer mContainer = new TicketDataContainer();
            mContainer.ticket = ticket;
            try {
                mContainer.fees = TicketTypeListFactory.parseTicketTypes(ticket.ticketOrderLines, false,
                        ticket.routeId, ticket.lineId, ticket.productId);
                Request mRequest = RequestFactory.createActivateTicketRequest(pendingRequests, userSession.getUsername(),
                        userSession.getPassword(), mContainer);
                mRequest.put("no.dalletro.mobileticket.extras.deviceHash", DeviceInfo.hashedDeviceId);
                requestManager.addRequestListener(this, mRequest);
                requestManager.execute(mRequest, this);
            } catch (JSONException e) {
                ToastHelper.showToast(getActivity(), getString(R.string.dialog_error_title_ticket_error),
                        getString(R.string.dialog_error_ticket_error_message), null);
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Runs for every bound row. A ticket neither activated nor expired is activated locally once
     * its time from Ticket.getValidityCalendar has passed, then sent for activation. An activated,
     * unexpired ticket is expired once its time has passed. Expired tickets are left alone.
     */
    final void checkTicketValidity(Ticket ticket) {

        if (1 != ticket.getTicketActivated() && 1 != ticket.getTicketExpired()) {
            // In both branches the same validity calendar, with all three flags false, serves as
            // the deadline: activation time here, expiry time below.
            Calendar mActivationTime = Ticket.getValidityCalendar(getActivity(), ticket, false, false, false);
            Calendar mNow = Calendar.getInstance();
            if (mNow.after(mActivationTime)) {
                // The payload's creation, valid and active values replace the ticket's own. If
                // reading them throws, the ticket keeps its earlier values and activation still
                // goes ahead.
                Payload p = ticket.decryptPayload(getActivity(), logTag);
                try {
                    ticket.creationTime = p.getCreation();
                    ticket.valid = p.getValid();
                    ticket.active = p.getActive();
                } catch (Exception e) {
                }
                // The calendar is computed again after the payload values are copied, so the
                // stored time can differ from mActivationTime. The kk pattern writes hours from 1
                // to 24, so 00:30 is written as 24:30.
                String mTime = (String) DateFormat.format("yyyy-MM-dd kk:mm:ss",
                        Ticket.getValidityCalendar(getActivity(), ticket, false, false, false));
                // Local activation happens before the server request is sent and does not wait for
                // its result.
                ticket.activate(getActivity(), mTime);
                activateTicketOfType(9, ticket);
            }
        } else if (1 == ticket.getTicketActivated() && 1 != ticket.getTicketExpired()) {
            Calendar mExperationTime = Ticket.getValidityCalendar(getActivity(), ticket, false, false, false);
            Calendar mNow = Calendar.getInstance();
            // The comparison is strict: at exactly the validity time the ticket is not yet
            // expired.
            if (mNow.after(mExperationTime)) {
                ticket.expire(getActivity());
            }
        }
    }

    /**
     * Opens the ticket screen for the tapped row. A ticket that is valid now but carries another
     * device's hash is refused with a toast and an SDK log entry, unless it is already expired. A
     * ticket not valid now gets a toast naming its activation time. fragment_type is 0 for a
     * ticket neither activated nor expired and 1 for one that is activated or expired.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Ticket ticket = ticketAdapter.getTicketAt(position);
        try {
            if (null != ticket && ticket.isValidNow()) {
                // Expired tickets from another device can still be opened; only unexpired ones are
                // refused.
                if (false == ticket.deviceHash.equals(DeviceInfo.hashedDeviceId) && ticket.getTicketExpired() == 0) {
                    ToastHelper.showToast(
                            getActivity(),
                            getString(R.string.dialog_error_title),
                            getString(R.string.dialog_error_application_security_error_ticket_does_not_belong_to_device),
                            null);
                    if (SdkConfig.isEnabled()) {
                        SdkConfig.error(LogMessages.SECURITY_ERROR, LogMessages.MY_TICKET_LIST_ERROR,
                                LogMessages.DEVICE_HASH_MISMATCH);
                        SdkConfig.debugOptional("Device hash:" + DeviceInfo.hashedDeviceId);
                        SdkConfig.debugOptional("Ticket: " + ticket.toString());
                    }
                    return;
                }
                Intent intent = new Intent(getActivity(), Activity_Ticket.class);
                intent.putExtra("intent_ticket_object", ticket);
                if (ticket.getTicketActivated() == 0 && ticket.getTicketExpired() == 0) {
                    intent.putExtra("fragment_type", 0);
                } else if (1 == ticket.getTicketActivated() && ticket.getTicketExpired() == 0) {
                    intent.putExtra("fragment_type", 1);
                } else if (1 == ticket.getTicketExpired()) {
                    intent.putExtra("fragment_type", 1);
                }
                // Started from the activity, so the result goes to the activity's onActivityResult
                // with request code 0.
                getActivity().startActivityForResult(intent, 0);
            } else {
                ToastHelper.showToast(getActivity(), getString(R.string.dialog_error_title_ticket_error),
                        getString(R.string.dialog_error_ticket_device_time_error_message, ticket.activationTime), null);
                if (SdkConfig.isEnabled()) {
                    SdkConfig.error(LogMessages.TICKET_ERROR, LogMessages.MY_TICKET_LIST_ERROR,
                            LogMessages.DEVICE_TIME_BEFORE_CREATION);
                    SdkConfig.debugOptional("Time:" + Calendar.getInstance().getTimeInMillis());
                    SdkConfig.debugOptional("Ticket: " + ticket.toString());
                }
            }
        } catch (ParseException e) {
            if (SdkConfig.isEnabled()) {
                SdkConfig.error(LogMessages.TICKET_ERROR, "My ticket list parse exception", LogMessages.DEVICE_TIME_BEFORE_CREATION);
                SdkConfig.debugOptional("Ticket: " + ticket.toString());
            }
        }
    }

    /**
     * This is the method that will be called when a {@link Request} is completed.
     * @param request The request
     * @param resultData The result data
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Log.d(logTag, "onRequestFinished");
        // Clears the request, hides the progress indicator and reloads this category, so the list
        // reflects the provider after the request.
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        getActivity().getSupportLoaderManager().restartLoader(listType + 10, null, this);
    }

    /**
     * This is the method that will be called when a {@link Request} throws a ConnectionException.
     * @param request The request
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        Log.d(logTag, "onRequestConnectionError");
        // A connection error takes the same path as success: the list is still reloaded from the
        // provider, so locally stored tickets keep showing.
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        getActivity().getSupportLoaderManager().restartLoader(listType + 10, null, this);
    }

    /**
     * This is the method that will be called when a {@link Request} throws a DataException.
     * @param request The request
     */
    @Override
    public void onRequestDataError(Request request) {
        Log.d(logTag, "onRequestDataError");
        // Handled like a connection error: the request is cleared and the list is reloaded.
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        getActivity().getSupportLoaderManager().restartLoader(listType + 10, null, this);
    }

    /**
     * This is the method that will be called when a {@link Request} throws a CustomRequestException.
     * @param request The request
     * @param resultData The result data
     */
    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        Log.d(logTag, "onRequestCustomError ");
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
        // Unlike the other callbacks, a custom error is first shown to the user in a dialog built
        // from the result data.
        ErrorDialogFragment.showCustomError(TicketListFragment.this.getActivity(), requestManager, null, null, request,
                resultData, false);
        ((BaseActivity) getActivity()).setSupportProgressBarIndeterminate(false);
        getActivity().getSupportLoaderManager().restartLoader(listType + 10, null, this);
    }
}
