/*
 * Drives the bus-stop step of a ticket purchase: the user picks a boarding and an alighting stop
 * for the product passed in the arguments, chooses fee types and counts, and hands the finished
 * Ticket to the host activity. Two loaders fill the stop spinners from the bus stop table. Each
 * new selection on both sides sends a fee-list request, and its result is read back from the fee
 * type table. The fee list is rebuilt as table rows whose prices feed a running total that enables
 * the buy button. Progress dialogs are shown and dismissed through FragmentHandler messages 1 and
 * 0.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.mobileticket.data.provider.BusStopColumn;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.data.provider.FeeTypeColumn;
import no.dalletro.mobileticket.data.provider.FeeTypeTable;
import no.dalletro.mobileticket.data.provider.column.OrderBuilder;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.dialog.CancelCallback;
import no.dalletro.mobileticket.dialog.ErrorDialogFragment;
import no.dalletro.mobileticket.dialog.FeeSelectionListener;
import no.dalletro.mobileticket.dialog.FeeTypeDialog;
import no.dalletro.mobileticket.dialog.OkCallback;
import no.dalletro.mobileticket.dialog.OkCancelDialog;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.BusStopMapper;
import no.dalletro.util.FeeMapper;
import no.dalletro.util.LineMapper;
import no.dalletro.util.NearestStopFinder;
import no.dalletro.util.ToastHelper;

/**
 * The host activity must implement TicketListener (checked in onAttach) and must be an
 * Activity_TicketPurchase (cast in onCreate), because both its product and its listener are used.
 */
public final class BusStopFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, FeeSelectionListener, OkCallback,
        CancelCallback {

    private static final String LOG_TAG = BusStopFragment.class.getSimpleName();
    Spinner fromBusStopSpinner;
    CheckBox roundTripCheckBox;
    Product product;
    /**
     * Chosen fee types with their counts; replaced by the fee dialog, by database reloads and by
     * saved state, and copied into the ticket on pause and on buy.
     */
    ArrayList<Fee> fees = new ArrayList<Fee>();
    /**
     * Three selection values in route, line, product order; fromSelectionArgs uses the line's
     * fromRouteId and toSelectionArgs its toRouteId.
     */
    String[] fromSelectionArgs;
    String[] toSelectionArgs;
    /**
     * Stop to select once the next stop load finishes, with pendingSpinnerViewId naming its
     * spinner; -1 there means nothing is waiting.
     */
    BusStop pendingStop;
    Activity_TicketPurchase activity;
    OkCancelDialog feeInfoDialog;
    LayoutInflater inflater;
    int pendingSpinnerViewId = -1;
    boolean roundTripAllowed = true;
    boolean transferAllowed = true;
    /**
     * Sort order of the currently selected stops, passed on to the map screen.
     */
    int fromStopOrder = 0;
    int toStopOrder = 0;

    private Ticket ticket;
    private Button addTicketTypeButton;
    private Button buyButton;
    private android.support.v4.widget.SimpleCursorAdapter fromStopAdapter;
    private android.support.v4.widget.SimpleCursorAdapter toStopAdapter;
    /**
     * 0 or 1; chooses both the ticket's route and which selection arguments the loaders and map
     * screen use.
     */
    private int direction = 0;
    /**
     * Fee-list requests still running, kept so onResume can reattach this fragment as their
     * listener.
     */
    private ArrayList<Request> pendingRequests;
    private RequestManager requestManager;
    private Spinner toBusStopSpinner;
    private TextView selectedTotalView;
    private TicketListener listener;
    /**
     * Remembers which GPS button asked for a location so onGpsLocation knows which spinner to
     * move.
     */
    private int pendingGpsButtonId = -1;
    private TicketOrder lineInfo;
    private ImageButton fromGpsButton;
    private ImageButton toGpsButton;
    private ImageButton fromMapButton;
    private ImageButton toMapButton;
    private LinearLayout roundTripContainer;
    private UserPreferences preferences;
    private Context context;
    /**
     * Posts 0 to dismiss and 1 to show the loading-prices progress dialog.
     */
    private Handler messageHandler = new FragmentHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails for any activity that does not implement TicketListener; it is rethrown
        // with the activity named in the message.
        try {
            listener = (TicketListener) activity;
        } catch (ClassCastException e) {
            AppLog.logException(LOG_TAG, "Bad class", e);
            throw new ClassCastException(activity.toString() + " must implement OnBuyListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the direction defaults to 1 and the product stays null, which finishes
        // the activity just below.
        direction = (this.getArguments() != null) ? this.getArguments().getInt("bus_stop_direction") : 1;
        product = (this.getArguments() != null) ? this.getArguments().getParcelable("chosen_product_object") : null;
        if (product == null) {
            ToastHelper.showToast(getActivity(), getString(R.string.dialog_error_title), "Product missing", null);
            getActivity().finish();
            return;
        }
        // Transfer tickets have no round trip and are always priced on direction 1, whatever
        // direction came in the arguments.
        if (product.typeCode.equalsIgnoreCase("transfer_ticket")) {
            roundTripAllowed = false;
            transferAllowed = false;
            direction = 1;

        }
        // The line is looked up by the activity's product id, not by the argument product.
        activity = (Activity_TicketPurchase) this.getActivity();
        context = getActivity();
        lineInfo = LineMapper.loadLinesByProduct(activity, activity.product.wsId);
        preferences = new UserPreferences(context);
        // A product with no stored line (id 0) closes the screen.
        if (lineInfo.id == 0) {
            Log.d(LOG_TAG, "No active line id");
            activity.finish();
        }

        requestManager = RequestManager.getInstance(getActivity());
        pendingRequests = new ArrayList<Request>();

        // After a restart the saved ticket and fee list are reused, but line, product and route
        // are set again below so they always follow the current line.
        if (savedInstanceState != null) {
            // Restore state
            ticket = savedInstanceState.getParcelable("savedStateTicket");
            fees = savedInstanceState.getParcelableArrayList("savedStateIsTicketTypeArrayList");
        } else {
            ticket = new Ticket();
        }

        ticket.lineId = lineInfo.wsId;
        ticket.productId = activity.product.wsId;
        // Direction 0 takes its route from toRouteId and direction 1 from fromRouteId. Any other
        // value leaves routeId as restored or defaulted.
        switch (direction) {
            case 0: {
                ticket.routeId = lineInfo.toRouteId;
                break;
            }
            case 1: {
                ticket.routeId = lineInfo.fromRouteId;
                break;
            }
        }

        // Both argument sets are built here once; onCreateLoader picks one of them by direction.
        fromSelectionArgs = new String[]{String.valueOf(lineInfo.fromRouteId), String.valueOf(lineInfo.wsId), String.valueOf(product.wsId)};
        toSelectionArgs = new String[]{String.valueOf(lineInfo.toRouteId), String.valueOf(lineInfo.wsId), String.valueOf(product.wsId)};

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = inflater;
        View v = this.inflater.inflate(R.layout.fragment_purchase_stop_stop, container, false);

        toBusStopSpinner = (Spinner) v.findViewById(R.id.Spinner_ToBusStop);
        fromBusStopSpinner = (Spinner) v.findViewById(R.id.Spinner_FromBusStop);
        fromGpsButton = (ImageButton) v.findViewById(R.id.IButton_FromBusStopGps);
        toGpsButton = (ImageButton) v.findViewById(R.id.IButton_ToBusStopGps);
        fromMapButton = (ImageButton) v.findViewById(R.id.IButton_FromBusStopMap);
        toMapButton = (ImageButton) v.findViewById(R.id.IButton_ToBusStopMap);
        addTicketTypeButton = (Button) v.findViewById(R.id.TextView_AddTicketType);

        String labelStr = getString(R.string.flybussen_in);
        labelStr += " ";

        selectedTotalView = (TextView) v.findViewById(R.id.TextView_SelectedTicketTypesTotalValue);
        buyButton = (Button) v.findViewById(R.id.Button_Buy);
        roundTripContainer = (LinearLayout) v.findViewById(R.id.linearlayout_is_roundtrip_container);
        roundTripCheckBox = (CheckBox) v.findViewById(R.id.Checkbox_round_trip);
        roundTripCheckBox.setOnCheckedChangeListener(this);
        // Hidden when the product offers no return ticket or is a transfer ticket; the buy button
        // only marks a round trip if this box is visible and checked.
        if (activity.product.returnTicket == 0 || !roundTripAllowed) {
            roundTripCheckBox.setVisibility(View.GONE);
        }
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fromGpsButton.setOnClickListener(this);
        toGpsButton.setOnClickListener(this);
        fromMapButton.setOnClickListener(this);
        toMapButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        addTicketTypeButton.setOnClickListener(this);

        // Create an empty adapter we will use to display the loaded data.
        toStopAdapter = new BusStopAdapter(this, getActivity(),
                R.layout.sherlock_spinner_dropdown_item, null,
                new String[]{BusStopColumn.NAME.getName()},
                new int[]{android.R.id.text1}, 0, toBusStopSpinner.getId());
        // Adapters start with no cursor; onLoadFinished swaps in the cursor of the loader whose id
        // equals the adapter's spinner id.
        fromStopAdapter = new BusStopAdapter(this, getActivity(),
                R.layout.sherlock_spinner_dropdown_item, null,
                new String[]{BusStopColumn.NAME.getName()},
                new int[]{android.R.id.text1}, 0, fromBusStopSpinner.getId());
        toBusStopSpinner.setAdapter(toStopAdapter);
        toBusStopSpinner.setOnItemSelectedListener(this);
        fromBusStopSpinner.setAdapter(fromStopAdapter);
        fromBusStopSpinner.setOnItemSelectedListener(this);

        // With no fees chosen yet this shows a total of 0 and leaves the buy button disabled.
        refreshForDirection(direction);
    }


    /**
     * Only recalculates the total; the direction argument is not used.
     */
    private void refreshForDirection(int direction) {
        updateTotal();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("savedStateTicket", ticket);
        outState.putParcelableArrayList("savedStateIsTicketTypeArrayList", fees);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Toggling round trip changes every row price, so the rows are rebuilt and the total
            // recalculated.
            case R.id.Checkbox_round_trip: {
                refreshFeeList();
                updateTotal();
                break;
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The spinner's adapter is cursor based, so the item is the cursor moved to that position.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        BusStop stop = BusStopMapper.readStopAt(c, position, false);
        int busStopId = stop.wsId;
        // Spinners are told apart by view id; any other spinner counts as the from side.
        if (toBusStopSpinner.getId() == parent.getId()) {
            ticket.toBusStopId = busStopId;
            toStopOrder = stop.sortOrder;
        } else {
            ticket.fromBusStopId = busStopId;
            fromStopOrder = stop.sortOrder;
        }
        // Sends a request only when both stops are set, so the first of the two selections sends
        // nothing.
        requestFeeList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TextView_AddTicketType: {
                // The dialog starts from the current fees and round-trip state and cannot be
                // dismissed by tapping outside it.
                DialogFragment feeTypeDialog = FeeTypeDialog.newInstance(fees, ticket.routeId, roundTripCheckBox.isChecked(), ticket.lineId, ticket.productId);
                feeTypeDialog.setCancelable(false);
                // The target fragment lets the dialog reach this fragment, which implements
                // FeeSelectionListener; the request code carries the direction.
                feeTypeDialog.setTargetFragment(this, direction);
                feeTypeDialog.show(this.getActivity().getSupportFragmentManager(), "ticket_types_from");
                break;
            }
            case R.id.IButton_ToBusStopGps: {
                Log.d(LOG_TAG, "To - gps button clicked");
                // The id is stored before asking for a location so the answer in onGpsLocation
                // moves the right spinner.
                pendingGpsButtonId = v.getId();
                ((BaseActivity) getActivity()).requestLocation(R.id.IButton_ToBusStopGps);
                break;
            }
            case R.id.IButton_FromBusStopGps: {
                Log.d(LOG_TAG, "From - gps button clicked");
                pendingGpsButtonId = v.getId();
                ((BaseActivity) getActivity()).requestLocation(R.id.IButton_FromBusStopGps);
                break;
            }

            case R.id.IButton_ToBusStopMap: {
                Intent i = new Intent(context, Activity_Map.class);
                // Both map buttons send the same selection args, chosen by direction as in
                // onCreateLoader, plus the spinner the pick belongs to.
                if (1 == direction) {
                    i.putExtra("selection_args_from_destination", fromSelectionArgs);
                } else {
                    i.putExtra("selection_args_to_destination", toSelectionArgs);
                }
                i.putExtra("selected_stop_spinner", R.id.Spinner_ToBusStop);
                i.putExtra("selected_direction", direction);
                i.putExtra("selection_args_current_from_stop_order", fromStopOrder);
                i.putExtra("selection_args_current_to_stop_order", toStopOrder);
                // Both map buttons use request code 2001; selected_stop_spinner tells the two
                // apart.
                startActivityForResult(i, 2001);
                break;
            }
            case R.id.IButton_FromBusStopMap: {
                Intent i = new Intent(context, Activity_Map.class);
                if (1 == direction) {
                    i.putExtra("selection_args_from_destination", fromSelectionArgs);
                } else {
                    i.putExtra("selection_args_to_destination", toSelectionArgs);
                }
                i.putExtra("selected_direction", direction);
                i.putExtra("selected_stop_spinner", R.id.Spinner_FromBusStop);
                i.putExtra("selection_args_current_from_stop_order", fromStopOrder);
                i.putExtra("selection_args_current_to_stop_order", toStopOrder);
                startActivityForResult(i, 2001);
                break;
            }
            case R.id.Button_Buy: {
                Log.d(LOG_TAG, "buy button clicked");
                /* Set the selected ticket types */
                ticket.setFees(fees);
                ticket.productId = activity.product.wsId;
                // A checked box that is hidden, such as for a transfer ticket, still counts as a
                // single trip.
                if (roundTripCheckBox.getVisibility() == View.VISIBLE && roundTripCheckBox.isChecked()) {
                    ticket.roundTrip = 1;
                } else {
                    ticket.roundTrip = 0;
                }
                ticket.setTicketActivated(0);

                // The host activity takes over from here with the fully filled ticket.
                listener.onTicketSelected(ticket);
                break;
            }
        }
    }

    public void onGpsLocation(Location location) {

        ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminate(false);
        ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
        // Picks the index of the nearest stop in the matching spinner's cursor and selects it,
        // which fires onItemSelected and a new fee request.
        if (pendingGpsButtonId == R.id.IButton_ToBusStopGps) {
            int toIndex = NearestStopFinder.nearestBusStopIndex(location, toStopAdapter.getCursor());
            toBusStopSpinner.setSelection(toIndex, true);
        } else if (pendingGpsButtonId == R.id.IButton_FromBusStopGps) {

            int fromIndex = NearestStopFinder.nearestBusStopIndex(location, fromStopAdapter.getCursor());
            fromBusStopSpinner.setSelection(fromIndex, true);
        }
    }

    /**
     * Stores a stop to select later; the selection happens in onLoadFinished once the spinners'
     * cursors are loaded.
     */
    public void setPendingStop(BusStop stop, int direction, int spinnerViewId) {
        pendingStop = stop;
        pendingSpinnerViewId = spinnerViewId;
        refreshForDirection(direction);
    }

    @Override
    public void onFeesSelected(ArrayList<Fee> feeTypes) {
        this.fees = feeTypes;
        refreshFeeList();
    }

    // Pairs adult and child tickets into family tickets
    void convertToFamilyTicket() {
        // Runs only in offline mode. Example: 3 adult and 2 child become 1 adult, 0 child and 2
        // more family tickets; 1 adult and 3 child become 0 adult, 2 child and 1 more family
        // ticket; equal counts all turn into family tickets.
        if (AppConfig.isOfflineMode()) {
            int child = 0;
            int adult = 0;
            int family = 0;
            for (Fee ft : fees) {
                // count is the ticket count, the same value each row shows as its
                // amount. With duplicate descriptions, only the last one counts.
                if (ft.description.equalsIgnoreCase("child")) {
                    child = ft.count;
                } else if (ft.description.equalsIgnoreCase("adult")) {
                    adult = ft.count;
                } else if (ft.description.equalsIgnoreCase("family_1_adult_1_child")) {
                    family = ft.count;
                }
            }
            // Nothing changes and no toast is shown unless there is at least one adult and one
            // child.
            if (child > 0 && adult > 0) {
                int childR = 0;
                int adultR = 0;
                if (adult == child) {
                    adultR = 0;
                    childR = 0;
                } else if (adult > child) {
                    //We have more adults than children
                    adultR = adult - child;
                    childR = 0;
                    adult = child;
                } else if (adult < child) {
                    //We have more children than adults
                    adultR = 0;
                    childR = child - adult;
                } else {
                    adultR = 0;
                    childR = 0;
                    adult = 0;
                }
                //Set the remaining tickets
                for (Fee ft : fees) {
                    // Rows are matched by description without case, so every row with a matching
                    // description gets the new count.
                    if (ft.description.equalsIgnoreCase("child")) {
                        ft.count = childR;
                    } else if (ft.description.equalsIgnoreCase("adult")) {
                        ft.count = adultR;
                    } else if (ft.description.equalsIgnoreCase("family_1_adult_1_child")) {
                        ft.count = family + adult;
                    }
                }
                refreshFeeList();
                ToastHelper.showToast(getActivity(), null, getActivity().getString(R.string.ticket_converted_to_family_ticket), null);
            }
        }
    }

    private void refreshFeeList() {
        TableLayout parentLayout = (TableLayout) getView().findViewById(R.id.TableLayout_SelectedTicketTypesList);
        parentLayout.removeAllViews();

        if (fees != null) {
            if (fees.size() > 0) {
                for (int i = 0; i < fees.size(); i++) {

                    final Fee fee = fees.get(i);

                    TableRow row = new TableRow(context);
                    row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Row price is count times the unit price for the current trip type, for
                    // example 2 × 150 gives "300,-".
                    final String priceStr = String.valueOf(fee.getCount() * fee.getPriceInUnits(roundTripCheckBox.isChecked())) + ",-";
                    String itemStr = null;
                    // A description with no localized name in Fee.typeNames falls back to the
                    // fee's own name.
                    try {
                        itemStr = getString(Fee.typeNames.get(fee.description));
                        itemStr += "  " + priceStr;
                    } catch (Exception e) {
                        itemStr = fee.getName();
                        itemStr += "  " + priceStr;
                    }
                    View innerparentLayout = LayoutInflater.from(context).inflate(R.layout.fee_type_list_element, null);
                    TextView info = null;
                    // A name containing "(" is split there: the part before goes on the main line
                    // with the price and the rest, with "(" put back, in the small line. The -1
                    // split limit keeps an empty trailing part, so params[1] exists whenever "("
                    // does.
                    if (fee.getName().contains("(")) {
                        String[] params = fee.getName().split("\\(", -1);
                        if (params != null && params.length > 0) {
                            itemStr = params[0] + " " + priceStr;
                            info = (TextView) innerparentLayout.findViewById(R.id.TextView_TicketDescription_small);
                            info.setVisibility(View.VISIBLE);
                            info.setText("(" + params[1]);
                        }
                    }
                    TextView tv = (TextView) innerparentLayout.findViewById(R.id.TextView_TicketDescription);
                    tv.setText(itemStr);
                    tv.setEnabled(true);
                    tv.setTag(fee);
                    tv.setOnClickListener(new FeeInfoClickListener(this));
                    TextView amountView = (TextView) innerparentLayout.findViewById(R.id.TextView_TicketAmount);
                    amountView.setText(String.valueOf(fee.getCount()));

                    ImageButton minus = (ImageButton) innerparentLayout.findViewById(R.id.ImageView_TicketAmountDecrease);
                    // Both buttons are tagged with the row index so their listeners can find the
                    // fee in the list.
                    minus.setTag(Integer.valueOf(i));
                    ImageButton minusImage = (ImageButton) innerparentLayout.findViewById(R.id.ImageView_TicketAmountDecrease);
                    minusImage.setOnClickListener(new TicketDecreaseListener(this));

                    ImageButton plus = (ImageButton) innerparentLayout.findViewById(R.id.ImageView_TicketAmountIncrease);
                    plus.setTag(Integer.valueOf(i));
                    ImageButton plusImage = (ImageButton) innerparentLayout.findViewById(R.id.ImageView_TicketAmountIncrease);
                    plusImage.setOnClickListener(new TicketIncreaseListener(this));

                    row.addView(innerparentLayout);
                    parentLayout.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }


        }
        updateTotal();
    }

    /**
     * Sums each fee's price for the current trip type; the buy button is enabled only when the sum
     * is above zero.
     */
    void updateTotal() {
        int total = 0;
        for (int i = 0; i < fees.size(); i++) {
            total += fees.get(i).getPrice(roundTripCheckBox.isChecked());
        }
        selectedTotalView.setText(String.valueOf(total) + ",-");
        if (total > 0) {
            buyButton.setEnabled(true);
        } else {
            buyButton.setEnabled(false);
        }
    }

    /*
     * Creates the loader for a stop spinner; the loader id is the id of the
     * spinner whose stops are loaded.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
        // The loader id is the spinner's view id, so each spinner gets its own query.
        String sel = BusStopMapper.routeLineProductNotSpecialSelection;
        String[] args = null;
        OrderBuilder sort = new OrderBuilder();

        // Both spinners use the same route's arguments, picked by direction; only the entry or
        // exit filter and sort direction differ.
        if (1 == direction) {
            args = fromSelectionArgs;
        } else {
            args = toSelectionArgs;
        }
        // Boarding stops need ENTRY = 1 and alighting stops EXIT = 1, and the two are sorted by
        // SORT_ORDER in opposite directions.
        if (fromBusStopSpinner.getId() == loaderId) {
            sel += " AND " + BusStopColumn.ENTRY + " = 1";
            sort.addOrder(BusStopColumn.SORT_ORDER, true);
        } else if (toBusStopSpinner.getId() == loaderId) {
            sel += " AND " + BusStopColumn.EXIT + " = 1";
            sort.addOrder(BusStopColumn.SORT_ORDER, false);
        }
        // _ID breaks ties between stops with the same sort order.
        sort.addOrder(BusStopColumn._ID, false);
        // Returns a new CursorLoader

        return new CursorLoader(
                getActivity(),   // Parent activity context
                BusStopTable.contentUri, // Table to query
                null,     // Projection to return
                sel,            // Selection clause
                args,            // Selection arguments
                sort.build()             // Sort order
        );
    }

    /*
      * Callback that's invoked when the system has finished querying the data and
      * has returned the cursor.  Puts the cursor into it's corresponding adapter
      */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The cursor goes to the adapter whose spinner id matches the loader id.
        if (this.fromBusStopSpinner.getId() == loader.getId()) {
            fromStopAdapter.changeCursor(cursor);
        } else if (this.toBusStopSpinner.getId() == loader.getId()) {
            toStopAdapter.changeCursor(cursor);
        }
        // Scans the matching spinner's cursor for the pending stop's wsId and selects that row,
        // which sends a fee request through onItemSelected.
        if (pendingStop != null) {
            //We have a list that we want to iterate over and set the selection
            if (pendingSpinnerViewId == R.id.Spinner_ToBusStop) {
                Cursor tCursor = toStopAdapter.getCursor();
                if (tCursor != null) {
                    // The cursor is shared with the adapter; the scan moves its position but the
                    // adapter reads rows by index.
                    tCursor.moveToFirst();
                    while (!tCursor.isAfterLast()) {
                        BusStop stop = BusStopMapper.stopFromCursor(tCursor);
                        if (stop.wsId == pendingStop.wsId) {
                            this.toBusStopSpinner.setSelection(tCursor.getPosition(), true);
                            break;
                        }
                        tCursor.moveToNext();
                    }
                }

            } else if (this.pendingSpinnerViewId == R.id.Spinner_FromBusStop) {
                Cursor tCursor = fromStopAdapter.getCursor();
                if (tCursor != null) {
                    tCursor.moveToFirst();
                    while (!tCursor.isAfterLast()) {
                        BusStop stop = BusStopMapper.stopFromCursor(tCursor);
                        if (stop.wsId == pendingStop.wsId) {
                            this.fromBusStopSpinner.setSelection(tCursor.getPosition(), true);
                            break;
                        }
                        tCursor.moveToNext();
                    }
                    tCursor.moveToNext();
                }
            }
            // The pending stop is cleared after this load whether or not it was found.
            pendingStop = null;
            pendingSpinnerViewId = -1;
        }
        // Any progress dialog still showing is dismissed once stops are loaded.
        messageHandler.sendEmptyMessage(0);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Both adapters drop their cursors whichever loader was reset.
        toStopAdapter.changeCursor(null);
        fromStopAdapter.changeCursor(null);
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onOk() {
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Log.d(LOG_TAG, "onRequestFinished");
        messageHandler.sendEmptyMessage(0);


        // The finished request no longer needs a listener reattached on resume.
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }

        // The fees fetched by the request are read back from the fee type table for the ticket's
        // route, at most 10 rows, replacing the current list.
        loadFeesFromDatabase(10);
    }

    @Override
    public void onRequestFailed(Request request, Bundle resultData) {
        messageHandler.sendEmptyMessage(0);
        String message = resultData.getString("no.dalletro.mobileticket.extras.data");
        // This message means no fees exist for the chosen stops: the list is emptied with limit 0
        // and buying is disabled; any other failure goes to the shared error dialog.
        if ("fee list could not parse json".equalsIgnoreCase(message)) {
            ToastHelper.showToast(getActivity(), "Avstigning/Påstigning", "Det er ikke mulig å bestille billett til valgt reise", null);
            loadFeesFromDatabase(0);
            buyButton.setEnabled(false);
        } else {
            ErrorDialogFragment.showCustomError(getActivity(), requestManager, null, null, request, resultData, true);
        }

        requestManager.removeRequestListener(this, request);
    }

    private void loadFeesFromDatabase(int limit) {
        // Rows are matched on the ticket's route, and the limit is passed inside the sort-order
        // string.
        String where = FeeTypeColumn.ROUTE_ID.getName() + " = ? ";
        String[] selectionArgs = {String.valueOf(ticket.routeId)};
        ArrayList<Fee> typesFromDB = new ArrayList<Fee>();
        if (fees.size() > -1) {

            // Limit 10 after a fee request and 0 after the "could not parse json" failure.
            Cursor childCursor = getActivity().getContentResolver().query(FeeTypeTable.contentUri, null, where, selectionArgs, "_ID limit " + limit);
            childCursor.moveToFirst();
            while (!childCursor.isAfterLast()) {
                Fee fee = FeeMapper.feeFromCursor(childCursor);
                Log.d(LOG_TAG, "objtickettype = " + fee.getFeeTypeId() + " db ticket type = " + childCursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal()));
                typesFromDB.add(fee);
                childCursor.moveToNext();
            }
            childCursor.close();
            // The loaded fees replace the list, so counts the user had set are not kept.
            fees = typesFromDB;
        } else {

            updateFeesFromDatabase();
        }

        refreshFeeList();

    }

    @Override
    public void onResume() {
        // Loaders restart on every resume, so stop lists are reloaded after returning from other
        // screens.
        getActivity().getSupportLoaderManager().restartLoader(fromBusStopSpinner.getId(), null, this);
        getActivity().getSupportLoaderManager().restartLoader(toBusStopSpinner.getId(), null, this);

        // Finished requests are dropped and running ones get this fragment as listener again; i--
        // makes up for the shift after a removal, so with [A, B] and A finished, B is checked next
        // at index 0.
        for (int i = 0; i < pendingRequests.size(); i++) {
            Request request = pendingRequests.get(i);
            if (!requestManager.isRequestInProgress(request)) {
                pendingRequests.remove(request);
                i--;
            } else {
                requestManager.addRequestListener(this, request);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is only removed when requests were pending; onResume adds it back for those
        // still running.
        if (!pendingRequests.isEmpty()) {
            requestManager.removeRequestListener(this);
        }
        // The ticket keeps the current fees while the fragment is paused.
        if (fees != null && ticket != null) {
            ticket.setFees(fees);
        }
    }

    private void requestFeeList() {
        // Both stops must have positive ids; the ticket starts with no stops until both spinners
        // report a selection.
        if (ticket.fromBusStopId > 0 && ticket.toBusStopId > 0) {

            // Shows the progress dialog; onRequestFinished or onRequestFailed dismisses it with
            // message 0.
            messageHandler.sendEmptyMessage(1);
            Log.d(LOG_TAG, "callTicketTypeWS");
            Request request = RequestFactory.createFeeListRequest(1);
            request.put("chosen_product_id", activity.product.wsId);
            request.put("fee_list_stop_1", ticket.fromBusStopId);
            request.put("fee_list_stop_2", ticket.toBusStopId);
            request.put("fee_list_route_id", ticket.routeId);
            request.put("line", Integer.toString(ticket.lineId));
            requestManager.execute(request, this);
            // The request is kept so onResume can reattach the listener if it is still running.
            pendingRequests.add(request);
        }
    }


    private void updateFeesFromDatabase() {

        String where = FeeTypeColumn.ROUTE_ID.getName() + " = ? ";
        String[] selectionArgs = {String.valueOf(ticket.routeId)};
        OrderBuilder sort = new OrderBuilder();
        sort.addOrder(FeeTypeColumn._ID, true);
        // Updates the prices, ids and descriptions of fees already chosen, matching fee type id to
        // FEE_TYPE_ID, and keeps their counts. An empty list skips the query.
        if (fees.size() > 0) {
            Cursor childCursor = getActivity().getContentResolver().query(FeeTypeTable.contentUri, null, where, selectionArgs, sort.build());
            while (childCursor.moveToNext()) {
                // Every chosen fee is compared with every row, so each fee takes the values of the
                // last matching row in _ID order.
                for (int i = 0; i < fees.size(); i++) {
                    Fee old = fees.get(i);
                    Log.d(LOG_TAG, "objtickettype = " + old.getFeeTypeId() + " db ticket type = " + childCursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal()));
                    if (old.getFeeTypeId() == childCursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal())) {
                        old.priceRoundtrip = childCursor.getInt(FeeTypeColumn.PRICE_ROUNDTRIP.getOrdinal());
                        old.priceNormal = childCursor.getInt(FeeTypeColumn.PRICE.getOrdinal());
                        old.feeId = childCursor.getInt(FeeTypeColumn.WS_ID.getOrdinal());
                        old.busStopId = childCursor.getString(FeeTypeColumn.NOW.getOrdinal());
                        old.description = childCursor.getString(FeeTypeColumn.FEE_TYPE_DESCRIPTION.getOrdinal());

                        fees.set(i, old);
                    }
                }
            }
            childCursor.close();
            refreshFeeList();
        }

    }

}
