/*
 * Runs the purchase of one product. onCreate reads the product and requests its bus stops. A
 * finished request of type 16 shows the direction chooser, and a chosen direction leads to a bus
 * stop fragment; line products get a period or value card fragment instead. Buying goes through
 * onBuyTicket, which checks the device time and computes a key hash, keeps the ticket in
 * pendingTicket and asks for the PIN. onOk then sends purchase request 8, and success opens the
 * main screen. A failed PIN leads to a password reset chain that ends in request 12 and a logout.
 * Requests are kept in savedRequests so that onResume can reattach to them or replay them.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.dialog.ErrorDialogFragment;
import no.dalletro.mobileticket.dialog.ForgotPasswordDialogFragment;
import no.dalletro.mobileticket.dialog.OnForgotPasswordListener;
import no.dalletro.mobileticket.dialog.OnSendResetPasswordListener;
import no.dalletro.mobileticket.dialog.PinDialogType;
import no.dalletro.mobileticket.dialog.PinFailedCallback;
import no.dalletro.mobileticket.dialog.PinInputDialog;
import no.dalletro.mobileticket.dialog.PinOkCallback;
import no.dalletro.mobileticket.dialog.ResetPasswordDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.LogoutHelper;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.Digest;
import no.dalletro.util.DateUtils;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.ProductImages;
import no.dalletro.util.ToastHelper;

/**
 * Ticket purchase activity which hosts the fragment for choosing direction,
 * bus stops or a line product.
 */
public class Activity_TicketPurchase extends BaseActivity implements OnSendResetPasswordListener,
		OnForgotPasswordListener, PinFailedCallback, PinOkCallback,
		DirectionChosenListener, OnBuyTicketListener,
		TicketListener, OnBuyListener {

	Fragment directionFragment;
	Fragment purchaseFragment;
	Fragment busStopFragment;
	private UserPreferences userSession;
	/**
	 * Required: onCreate finishes the activity without it, and every fragment and request here
	 * reads it.
	 */
	Product product;
	/**
	 * Holds the ticket from onBuyTicket until the PIN is confirmed, when buyTicket sends it.
	 */
	Ticket pendingTicket;

	/**
	 * Will be displayed as the activity title if present in the bundle,
	 * otherwise the default purchase title is displayed
	 */
	String productTitle = null;
	/**
	 * True when the product's returnTicket is 1, and passed to each bus stop fragment as the round
	 * trip checkbox flag.
	 */
	boolean showRoundTrip = false;
    private int fragmentType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_product_purchase);
		userSession = new UserPreferences(this);
		requiresConnection = true;

		ActionBar actionBar = getSupportActionBar();
		// Both flags are in the mask, so home-as-up is turned on and use-logo is turned off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			productTitle = extras.getString("product_purchase_activity_title");
			product = extras.getParcelable("chosen_product_object");
		}
		if (productTitle == null) {
			productTitle = getString(R.string.purchase_product_activity_title);
		}

		actionBar.setTitle(productTitle);

		// Return before requestBusStops, which dereferences product.
		if (product == null) {
			Toast.makeText(this, "An error occured - Must choose product", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		requestBusStops();

		// Set after requestBusStops has started but before any fragment reads it, because
		// fragments are only created when a result arrives.
		showRoundTrip = product.returnTicket == 1;

		if (product.imageUrl != null && !product.imageUrl.isEmpty()) {
			Bitmap picture = ProductImages.loadScaledBitmap(product.imageUrl, this);
			setActionBarIcon(getResources().getColor(R.color.company_main_color), picture);
		}

		LayoutInflater.from(getApplicationContext());
		actionBar.setDisplayShowCustomEnabled(true);

		// Enable the 'up' button
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Only the stop_stop and zone_zone_simple topologies with single or transfer tickets, and the
	 * line topology with period or value card tickets, add a fragment. Any other combination
	 * commits an empty transaction and leaves the container as it was.
	 */
	private void showPurchaseFragment(int direction, boolean showDirections) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (product.topologyName.equalsIgnoreCase("stop_stop") || product.topologyName.equalsIgnoreCase("zone_zone_simple")) {
			if (product.typeCode.equalsIgnoreCase("single_ticket") || product.typeCode.equalsIgnoreCase("transfer_ticket")) {
				if (showDirections) {
					directionFragment = new DirectionChooserFragment();
					transaction.replace(R.id.fragment_container, directionFragment);
				} else {
                    // Direction 0 is kept only for single tickets. A transfer ticket with
                    // direction 0, or any other direction, gets bus stop fragment direction 1.
                    if (product.typeCode.equalsIgnoreCase("single_ticket") && 0 == direction) {
						transaction.replace(R.id.fragment_container, createBusStopFragment(0));
					} else {
						transaction.replace(R.id.fragment_container, createBusStopFragment(1));
					}
				}
			}
		} else if (product.topologyName.equalsIgnoreCase("line")) {
			if (product.typeCode.equalsIgnoreCase("period_ticket_30_day")) {
				purchaseFragment = new PeriodTicketFragment();
                Bundle args = new Bundle();
                args.putParcelable("chosen_product_object", product);
                purchaseFragment.setArguments(args);
                transaction.replace(R.id.fragment_container, purchaseFragment);
            } else if (product.typeCode.equalsIgnoreCase("value_card")) {
				purchaseFragment = new TicketPurchaseFragment();
                Bundle args = new Bundle();
                args.putParcelable("chosen_product_object", product);
                purchaseFragment.setArguments(args);
                transaction.replace(R.id.fragment_container, purchaseFragment);
			}

		}

		transaction.commitAllowingStateLoss();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes a stop chosen in another activity and hands it to the bus stop fragment in the
        // container, with position -1 when no spinner index came back.
        if (resultCode == RESULT_OK) {
            BusStop stop = data.getParcelableExtra("intent_bus_stop_object");
			int direction = data.getIntExtra("selected_direction", 0);
			int position = data.getIntExtra("selected_stop_spinner", -1);

			if (stop != null) {
				BusStopFragment fragment = (BusStopFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

				if (fragment != null) {
					fragment.setPendingStop(stop, direction, position);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requests still running get this activity as listener again. Finished ones have their
		// cached result delivered and are removed, and i-- keeps the index in step: with [A, B]
		// and A finished, i becomes -1, then 0, which checks B.
		if (savedRequests.size() > 0) {
			for (int i = 0; i < savedRequests.size(); i++) {
				Request request = savedRequests.get(i);
				request.getRequestType();

				if (dataManager.isRequestInProgress(request)) {
					dataManager.addRequestListener(this, request);
				} else {
					dataManager.callListenerWithCachedData(this, request);
					i--;
					savedRequests.remove(request);

					handleResult(fragmentType, null);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Positions 0 and 1 set bus_stop_direction; any other value leaves the key out. The fragment
	 * is also kept in busStopFragment for onBackPressed.
	 */
	public Fragment createBusStopFragment(int position) {
		busStopFragment = new BusStopFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("chosen_product_object", product);
        bundle.putBoolean("show_round_trip_checkbox", showRoundTrip);

		switch (position) {
			case 0:
                bundle.putInt("bus_stop_direction", 0);
				break;
			case 1:
                bundle.putInt("bus_stop_direction", 1);
				break;
			default:
				break;
		}

		busStopFragment.setArguments(bundle);
		return busStopFragment;
	}

	@Override
	public void onBuyTicket(Ticket ticket) {
		// The ticket is reset to not activated, hashed and stamped with the device hash before any
		// check, so those changes remain even when the purchase stops here.
		ticket.setTicketActivated(0);
        ticket.generateHash();
		ticket.deviceHash = DeviceInfo.hashedDeviceId;
		// Check the device time against the time of the first fee
        Fee timeFee = ticket.getFees().get(0);
        boolean timeWithinHour = DateUtils.isWithinHour(timeFee.busStopId);
        if (!timeWithinHour) {
            ToastHelper.showToast(this, getString(R.string.network_time),
                                  getString(R.string.the_time_on_this_unit_is_not_the_same_as_network_time), null);
		} else {
            String pubKeyHash = null;
			try {
                // All three exceptions leave pubKeyHash null, which shows the security error
                // dialog instead of the PIN prompt.
                pubKeyHash = Digest.computeHash(this);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
			}

			if (pubKeyHash == null) {
				DialogFragment df = ErrorDialogFragment.newInstance(getString(R.string.dialog_error_title_application_error), getString(R.string.dialog_error_application_security_error_message), null, null, true);
				df.setCancelable(true);
				df.show(getSupportFragmentManager(), "errormessage");
			} else {
				ticket.publicKey = pubKeyHash;
				pendingTicket = ticket;
				// The PIN dialog is given the stored password. A correct entry calls onOk, which
				// sends the purchase, and a wrong one calls onFailed.
				final DialogFragment alert = PinInputDialog.newInstance(PinDialogType.PINCODE, "", userSession.getPassword());
				alert.setCancelable(true);
				alert.show(getSupportFragmentManager(), "confirm_pin_form");
			}
		}
	}

	/**
	 * Both callbacks lead into the same buy flow.
	 */
	@Override
	public void onTicketSelected(Ticket ticket) {
		onBuyTicket(ticket);
	}

	@Override
	public void onBuy(Ticket ticket) {
		onBuyTicket(ticket);
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// Only a BusStopFragment in the container takes the location; the direction chooser or a
		// line product fragment may be there when it comes.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		// The instanceof check also skips the call when the container is empty.
		if (fragment instanceof BusStopFragment) {
			((BusStopFragment) fragment).onGpsLocation(location);
		}
	}

	/*
	*
	*       REQUEST HANDLING
	*
	* */

	/**
	 * Requests the bus stops of the chosen product.
	 */
	public void requestBusStops() {
		// The request is kept in savedRequests so that onResume can reattach to it or replay its
		// result after a pause.
		ProgressDialogs.showProgressDialog(this, null, 0, getString(R.string.ticket), getString(R.string.loading_busstops), false);

		String productId = String.valueOf(product.wsId);
		String productTopology = product.topologyName;

		Request request = RequestFactory.newBusStopsRequest(1);
		request.put("product_id", productId);
		request.put("product_topology_name", productTopology);
		dataManager.execute(request, this);
		savedRequests.add(request);
	}

	public void buyTicket() {
		ProgressDialogs.showProgressDialog(this, null, 0, getString(R.string.ticket), getString(R.string.progress_dialog_buying_ticket), false);
		// Without a pendingTicket no request is sent, because one is only set after a successful
		// key hash in onBuyTicket.
		if (pendingTicket != null) {
            TicketDataContainer dataContainer = new TicketDataContainer();
			dataContainer.fees = pendingTicket.getFees();
			dataContainer.ticket = pendingTicket;

			// Type 8 is the purchase; onRequestFinished reads the bought ticket from its result.
			Request request = new Request(8);

			request.put("no.dalletro.mobileticket.extras.crudTicketAddTicketData", dataContainer);
			request.put("no.dalletro.mobileticket.extras.crudTicketUsername", userSession.getUsername());
			request.put("no.dalletro.mobileticket.extras.crudTicketPwd", userSession.getPassword());
			request.put("no.dalletro.mobileticket.extras.deviceHash", DeviceInfo.hashedDeviceId);

			dataManager.execute(request, this);
			savedRequests.add(request);
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Progress is dismissed for every request type before the type is dispatched.
		super.onRequestFinished(request, resultData);
		ProgressDialogs.dismissProgressDialog();

		int requestListenerType = request.getRequestType();

        if (requestListenerType == 8) {
            Ticket ticket = resultData.getParcelable("no.dalletro.mobileticket.extras.ticketAddEditData");

            // Only a returned ticket counts as a purchase. CLEAR_TOP reuses an existing
            // Activity_Main and removes the activities above it, and fragment_type 1 is passed to
            // it.
            if (ticket != null) {
                ToastHelper.showToast(this, getString(R.string.toast_title_ticket_bought),
                                      getString(R.string.toast_ticket_bought), null);
                final Intent intent = new Intent(this, Activity_Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                intent.putExtra("fragment_type", 1);


                startActivity(intent);
            }

        } 	else if (requestListenerType == 12) {
            // A finished password reset logs the user out.
            ToastHelper.showToast(this, null, getString(R.string.dialog_password_has_been_reset_logout), null);
            LogoutHelper.logout(this, userSession);
        } else if (requestListenerType == 16) {
            // The result of type 16 opens the direction chooser.
            showPurchaseFragment(-1, true);
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // Any custom error closes the progress dialog, shows the server error, and stops listening
        // for that request.
        ProgressDialogs.dismissProgressDialog();
        ErrorDialogFragment.showCustomError(this, dataManager, null, null, request, resultData, true);
        dataManager.removeRequestListener(this, request);
    }

	private void handleResult(int requestListenerType, Bundle resultData) {

	}

	@Override
	public void onOk(int type, String value) {
		buyTicket();
	}

	@Override
	public void onFailed() {
		DialogFragment newFragment = ForgotPasswordDialogFragment.newInstance();
		newFragment.setCancelable(true);
		newFragment.show(getSupportFragmentManager(), "wrong_password");
	}

	@Override
	public void onForgotPassword() {
		DialogFragment newFragment = ResetPasswordDialogFragment.newInstance(preferences.getUsername());
		newFragment.setCancelable(true);
		newFragment.show(getSupportFragmentManager(), "reset_password");
	}

	@Override
	public void sendResetPassword(String username) {
		resetPassword(username);
	}

	/**
	 * @param username provided by user
	 */
	private void resetPassword(String username) {
		ProgressDialogs.showProgressDialog(this, null, 0, null, getString(R.string.progress_reset_password), true);

		// onRequestFinished logs the user out when this type finishes.
		Request request = new Request(12);
		request.put("no.dalletro.mobileticket.extras.userName", username);
		dataManager.execute(request, this);
		savedRequests.add(request);
	}

	@Override
	public void onDirectionChosen(int direction) {
		showPurchaseFragment(direction, false);
	}

	@Override
	public void onBackPressed() {
		// With payment enabled and the bus stop fragment showing, Back returns to the direction
		// chooser instead of leaving the activity.
		if (AppConfig.isPaymentEnabled()) {
			if(busStopFragment != null && busStopFragment.isVisible()) {
				showPurchaseFragment(-1, true);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
}
