/*
 * Shows one ticket and runs its activation. onCreate reads the ticket from the intent, decrypts
 * its payload when the ticket has not expired, and shows either the inactive view or the activated
 * view. activateTicket, called from the shown fragment, picks a confirmation dialog or activates
 * at once, and onOk finishes the dialog routes through performActivation. performActivation marks
 * the ticket active, sends activation request type 9, and swaps in the activationFragment that
 * showFragment created, so showFragment must have run first. onRequestFinished and
 * onRequestCustomError handle the server's answer, and the custom error path stores the ticket as
 * offline.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import com.app.core.SdkConfig;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import no.dalletro.application.AppSession;
import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.data.model.Payload;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.data.factory.TicketTypeListFactory;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.dialog.CancelCallback;
import no.dalletro.mobileticket.dialog.ErrorDialogFragment;
import no.dalletro.mobileticket.dialog.OkCallback;
import no.dalletro.mobileticket.dialog.OkCancelDialog;
import no.dalletro.mobileticket.events.LogMessages;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.DateUtils;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.StringUtils;
import no.dalletro.util.TicketQueries;
import no.dalletro.util.ToastHelper;

import org.json.JSONException;

/**
 * Acts as listener for the activation request, the OK/Cancel dialog, and the fragment's expire and
 * activate callbacks.
 */
public class Activity_Ticket extends BaseActivity implements RequestListener, CancelCallback, OkCallback,OnTicketExpireListener, OnTicketActivatedListener {

	Ticket ticket;
	Payload payload;
	Fragment inactiveFragment;
	Fragment activationFragment;
	FragmentManager fragmentManager;
    FrameLayout fragmentContainer;
    OkCancelDialog activationDialog;
    /**
     * Set once the short-validity warning has been shown, so the next onOk activates instead of
     * showing the warning again.
     */
    boolean activationPending = false;
	final private String logTag2 = Activity_Ticket.class.getSimpleName();
	/**
	 * A value of 1 selects the activated TicketFragment and any other value selects the inactive
	 * fragment; the default 0 applies when the intent has no extra.
	 */
	private int fragmentType = 0;

	private AppSession appInstance=AppSession.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_activity_with_fragment);
		setupActionBar();
        registerTimeChangeReceiver();

		initViews();

		ticket = getIntent().getParcelableExtra("intent_ticket_object");

		fragmentType = getIntent().getIntExtra("fragment_type", 0);
        if (this.ticket == null) {
            ToastHelper.showToast(this, getString(R.string.dialog_error_title_ticket_error),
                                  getString(R.string.dialog_error_ticket_error_message), null);
            finish();
        }else{
            // Only unexpired tickets get a decrypted payload, so an expired ticket is shown with a
            // null payload.
            if(ticket.getTicketExpired()==0){
                loadPayload();
            }
        }

		showFragment(fragmentType);
	}

	/**
	 * Only configures the action bar.
	 */
	private void setupActionBar() {
		ProgressDialogs.setupActionBar(this, getSupportActionBar(), true);
	}

	private void showFragment(int fragmentType) {
        fragmentManager = getSupportFragmentManager();
		// Both fragments are made fresh on each call, and performActivation later reuses
		// activationFragment without creating it again.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        inactiveFragment = new TicketInactiveFragment();
		activationFragment = new TicketFragment();

        Bundle args = new Bundle();
        args.putParcelable("intent_ticket_object", ticket);
        // The payload is null here when the ticket has expired, because loadPayload is skipped in
        // that case.
        args.putParcelable("intent_payload_object", payload);

        if(1 == fragmentType && activationFragment != null) {
            activationFragment.setArguments(args);
            transaction.replace(R.id.fragment_container, activationFragment);
        }else if(inactiveFragment != null){
            inactiveFragment.setArguments(args);
            transaction.replace(R.id.fragment_container, inactiveFragment);
        }else{
            Log.d(logTag2, "fragment is null");
            finish();
        }

        // Unlike commit(), this does not throw if the activity state has already been saved, but
        // the change may be lost on restore.
        transaction.commitAllowingStateLoss();

	}

	private void initViews() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
	}

	@Override
	public void activateTicket(Ticket ticket) {
        this.ticket = ticket;

        String pluralsString = "";
        String ticketType = this.ticket.typeCode;

        // Sets the validity length text by type code, for example period_ticket_30_day gives the
        // days plural for 30. An unrecognised type leaves the text empty.
        if (ticketType.equalsIgnoreCase("single_ticket")) {
            pluralsString = getResources().getQuantityString(R.plurals.hours, 24, 24);
        } else if (ticketType.equalsIgnoreCase("period_ticket_30_day")) {
            pluralsString = getResources().getQuantityString(R.plurals.days, 30, 30);
        } else if(ticketType.equalsIgnoreCase("value_card")) {
	        pluralsString = getResources().getQuantityString(R.plurals.hours, 2, 2);
        } else if(ticketType.equalsIgnoreCase("transfer_ticket")) {
	        pluralsString = getResources().getQuantityString(R.plurals.hours, 24, 24);
        }


        String extraInfo = "";

        // The expiry time is parsed with DATE_TIME_MINUTE_FORMAT and rewritten as dd.MM.yyyy
        // kk:mm, where kk counts hours 1 to 24. If parsing fails, the raw string is inserted
        // instead, without the leading space that the parsed form gets.
        if(!StringUtils.isEmpty(this.ticket.activeExpirationTime)) {
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(DateUtils.DATE_TIME_MINUTE_FORMAT.parse(this.ticket.activeExpirationTime));
                extraInfo = "\n\n " + getString(R.string.or_expires_at_time, DateUtils.formatCalendar(c, "dd.MM.yyyy kk:mm"));
            } catch (ParseException e) {
                extraInfo = "\n\n" + getString(R.string.or_expires_at_time, this.ticket.activeExpirationTime);
            }
        }

        // Looks for active tickets of the current user. Only whether any row exists matters, and
        // the cursor is closed as soon as it has been counted.
        Cursor idCursor = getContentResolver().query(TicketTable.contentUri, TicketQueries.idProjection,
                                                                   TicketQueries.activeUserSelection, new String[] { preferences.getUser().userId},
                                                                   TicketQueries.idLimitOne);
        int activeTicketCount = idCursor.getCount();
        idCursor.close();

        if (activeTicketCount>0) {
            String activeTicketExists = getString(R.string.active_ticket_exists_do_you_want_to_activate_anyway,
                                                         pluralsString) + (StringUtils.isEmpty(extraInfo) ? "" : extraInfo);

            activationDialog = OkCancelDialog.newInstance(getString(R.string.header_title_activate_ticket),
                                                          activeTicketExists);
            activationDialog.show(getSupportFragmentManager(), "activate ticket?");
        } else if (AppConfig.isLoginRequired()) {

            String areYouSureYouWantToActivate = getString(R.string.are_you_sure_you_want_to_activate_ticket,
                                                           pluralsString) + (StringUtils.isEmpty(extraInfo) ? "" : extraInfo);

                activationDialog = OkCancelDialog.newInstance(getString(R.string.header_title_activate_ticket),
                                                              areYouSureYouWantToActivate);
            activationDialog.show(getSupportFragmentManager(), "activate ticket?");

        } else {
            if(isActivationSoon()) {
                activationDialog = OkCancelDialog.newInstance(getString(R.string.title_question_activate_ticket),
                                                              getString(R.string.dialog_message_the_ticket_will_expire_at_x_are_you_sure_you_want_to_activate_it, getString(R.string.active_expiration_time)));
                activationDialog.show(getSupportFragmentManager(), "activate_ticket");
                // Only this branch sets the flag. After the first two dialogs, onOk still checks
                // isActivationSoon and may show this warning as a second step.
                activationPending = true;
            } else {
			    performActivation(this.ticket);
            }
        }

	}

    // True when less than one hour of validity would be left
    private boolean isActivationSoon() {
        Calendar activationExpires = Ticket.getValidityCalendar(this, ticket, false, false, true);
        Calendar currentTime = Calendar.getInstance();
        // toHours truncates toward zero. 59 minutes left gives 0, so the method returns true; 90
        // minutes gives 1, so it returns false; minus 90 minutes gives minus 1, so it returns
        // true.
        int hoursRemaining = (int) TimeUnit.MILLISECONDS.toHours(activationExpires.getTimeInMillis() - currentTime.getTimeInMillis());

        if(hoursRemaining >= 1)
            return false;

        return true;
    }


	/**
	 * Records activation locally with the current time before the server answers, then shows the
	 * activated fragment with fresh arguments that carry this.ticket.
	 */
	private void performActivation(Ticket ticket) {
		ticket.activate(this, DateUtils.formatMillis(System.currentTimeMillis()));
        if (SdkConfig.isLoggingEnabled()) {
            SdkConfig.logEvent(LogMessages.INACTIVE_VIEW_ACTIVATING);
            SdkConfig.log("Activating ticket: " + ticket.toString());
        }
		// Type 9 is the only type that startTicketRequest acts on, and onRequestFinished checks
		// for it.
		startTicketRequest(9, ticket);

		fragmentManager.beginTransaction();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

        Bundle args = new Bundle();
        args.putParcelable("intent_ticket_object", this.ticket);
        args.putParcelable("intent_payload_object", payload);
        activationFragment.setArguments(args);
		transaction.replace(R.id.fragment_container, activationFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onOk() {
	    if(isActivationSoon() && !activationPending) {
            activationDialog = OkCancelDialog.newInstance(getString(R.string.title_question_activate_ticket),
                                                          getString(R.string.dialog_message_the_ticket_will_expire_at_x_are_you_sure_you_want_to_activate_it, getString(R.string.active_expiration_time)));
            activationDialog.show(getSupportFragmentManager(), "activate_ticket");
            activationPending = true;
        } else {
            performActivation(ticket);
        }
	}

	@Override
	public void onCancel() {
    }

	private void loadPayload() {
        // A null result means the ticket cannot be shown. The activity finishes with
        // RESULT_FIRST_USER so the caller can tell this case apart from a normal close.
        payload = ticket.decryptPayload(this, logTag2);

        if (payload == null) {
            if (SdkConfig.isLoggingEnabled()) {
                SdkConfig.logEvent(LogMessages.NO_PAYLOAD);
                SdkConfig.log("Tried to open ticket with no payload (probably a ticket from an old installation of this app): " + ticket.toString());
            }
            setResult(RESULT_FIRST_USER);
            finish();
        } else {
            // The decrypted payload's active, creation and valid values override the copies that
            // came with the intent's ticket.
            ticket.active = payload.active;
            ticket.creationTime = payload.creation;
            ticket.valid = payload.valid;

            try {
                // If the payload is not valid at the device's current time, a toast is shown and
                // the activity finishes.
                if (!payload.isCurrentlyValid(ticket)) {
                    ToastHelper.showToast(this, getString(R.string.dialog_error_title_ticket_error),
                                          getString(R.string.dialog_error_ticket_device_time_error_message, null), null);
                    finish();
                }
            } catch (ParseException e) {
                // A parse failure only shows the security error toast, and the activity stays
                // open.
                ToastHelper.showToast(this, getString(R.string.title_general_error),
	                                  getString(R.string.dialog_error_application_security_error_message),
	                                  getResources().getDrawable(R.drawable.ic_warning));
            }
        }
	}

	@Override
	public void onTicketExpired(Ticket ticket, Boolean invalid) {
		// Only an invalid expiry clears the payload and expires the ticket; a normal expiry
		// changes nothing here.
		if(invalid){
			payload = null;
			ticket.expire(this);
		}
	}

	private void startTicketRequest(int ticketRequestType, Ticket ticket) {
		switch (ticketRequestType) {

		case 9:
			TicketDataContainer container = new TicketDataContainer();
			container.ticket = ticket;

			try {
				// Fees are rebuilt from the ticket's order lines. On a JSONException a toast is
				// shown and no request is sent.
				container.fees = TicketTypeListFactory.parseTicketTypes(ticket.ticketOrderLines, false, ticket.routeId, ticket.lineId, ticket.productId);

				// Passes savedRequests so that an existing activation request can be reused
				// instead of adding a duplicate.
				Request request = RequestFactory.getOrCreateActivateTicketRequest(savedRequests, preferences.getUsername(), preferences.getPassword(), container);
				request.put("no.dalletro.mobileticket.extras.deviceHash", DeviceInfo.hashedDeviceId);
				// The listener is registered before execute so that the result reaches this
				// activity.
				dataManager.addRequestListener(this, request);
				dataManager.execute(request, this);

			} catch (JSONException e) {
                ToastHelper.showToast(this, getString(R.string.dialog_error_title_ticket_error),
                                      getString(R.string.dialog_error_ticket_error_message), null);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Only activation results are handled here. A missing ticket in the result shows an error,
		// and this.ticket is not replaced by the returned copy in either case.
		if (9 == request.getRequestType()) {

			Ticket ticket = null;
			if (resultData != null) {
				ticket = resultData.getParcelable("no.dalletro.mobileticket.extras.ticketAddEditData");
			}

			if (ticket == null) {
                ToastHelper.showToast(this, getString(R.string.dialog_error_title_ticket_error),
                                      getString(R.string.dialog_error_ticket_error_message), null);
			}

			dataManager.removeRequestListener(this, request);

			ProgressDialogs.dismissProgressDialog();

		}
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
        if (SdkConfig.isLoggingEnabled()) {
            SdkConfig.logEvent(LogMessages.TICKET_REQUEST_FAILED, LogMessages.INACTIVE_TICKET_SCREEN, resultData.getString("no.dalletro.mobileticket.extras.data", ""));
        }

		ProgressDialogs.dismissProgressDialog();

		// Web method returns an error message if the ticket for some reason can't be activated
		if ("invalid activation".equalsIgnoreCase(resultData.getString("no.dalletro.mobileticket.extras.data", "").replace('"',' ').trim())) {
			ticket.online = 0;
            final ContentValues values = TicketQueries.toContentValues(ticket);

            getContentResolver().update(TicketTable.contentUri, values, TicketQueries.wsIdSelection,
                                                         new String[]{Integer.toString(ticket.ticketId)});

		} else  {
			ErrorDialogFragment.showCustomError(this, dataManager, null, null, request, resultData, true);
			dataManager.removeRequestListener(this, request);
		}

	}
}
