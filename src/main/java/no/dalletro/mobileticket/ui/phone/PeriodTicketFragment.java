/*
 * Lets the user pick a line and a fee for a period ticket and hands the resulting ticket to the
 * host activity. On resume it queries the lines for the chosen product; selecting a line stores
 * its id on the ticket and starts a fee-list request, whose completion queries the stored fees for
 * that line and product into the fee spinner. Selecting a fee keeps it as the single entry of
 * selectedFees and shows its price, and the buy button passes the completed ticket to the
 * listener. The ticket and the chosen fee survive recreation through the saved instance state.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.provider.FeeTypeTable;
import no.dalletro.mobileticket.data.provider.LineTable;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.dialog.ErrorDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.FeeMapper;
import no.dalletro.util.LineMapper;

public final class PeriodTicketFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = PeriodTicketFragment.class.getSimpleName();
    private FeeSpinnerAdapter feeAdapter;
    /**
     * Set in onCreateView and read by both spinner adapters to inflate their rows, so rows can
     * only be created once the view exists.
     */
    LayoutInflater inflater;
    /**
     * Read from the fragment arguments; its wsId filters both the line query and the fee query.
     */
    Product product;
    Cursor feeCursor;
    private TextView cityHeader;
    private Spinner feeTypeSpinner;
    private Spinner lineSpinner;
    private LineSpinnerAdapter lineAdapter;
    private Button buyButton;
    private UserPreferences userPreferences;
    private TextView totalValue;
    private OnBuyTicketListener listener;
    private Ticket ticket;
    private RequestManager requestManager;
    /**
     * Requests this fragment has started that have not yet finished; onRequestFinished removes
     * them.
     */
    private ArrayList pendingRequests;
    /**
     * Holds at most one Fee, at index 0; replaced by the saved list on recreation.
     */
    private ArrayList selectedFees = new ArrayList();
    private Context context;

    /**
     * The host, cast in onCreate; its product supplies the id sent in the fee request and set on
     * the bought ticket.
     */
    Activity_TicketPurchase purchaseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement OnBuyTicketListener, the cast fails; the error is logged
        // and a new ClassCastException naming the activity is thrown, so the fragment cannot
        // attach.
        try {
            listener = (OnBuyTicketListener) activity;
        } catch (ClassCastException e) {
            AppLog.logException(TAG, "Bad class", e);
            throw new ClassCastException(activity.toString() + " must implement OnBuyTicketListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product = getArguments().getParcelable("chosen_product_object");
        purchaseActivity = ((Activity_TicketPurchase) getActivity());
        context = getActivity();
        userPreferences = new UserPreferences(context);
        requestManager = RequestManager.getInstance(getActivity());
        pendingRequests = new ArrayList();
        // On recreation the ticket, including its lineId, and the chosen fee are restored under
        // the same keys onSaveInstanceState writes; otherwise a fresh ticket starts.
        if (savedInstanceState != null) {
            ticket = savedInstanceState.getParcelable("savedStateTicket");
            selectedFees = savedInstanceState.getParcelableArrayList("savedStateIsTicketTypeArrayList");
        } else {
            ticket = new Ticket();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("savedStateTicket", ticket);
        outState.putParcelableArrayList("savedStateIsTicketTypeArrayList", selectedFees);
    }

    private void loadTicketTypes() {
        // The progress dialog stays up until onRequestFinished or onRequestFailed dismisses it.
        ProgressDialogs.showProgressDialog(getActivity(), this, 0, getString(R.string.please_wait), getString(R.string.loading_prices), true);
        Log.d(TAG, "callTicketTypeWS");
        Request request = RequestFactory.createFeeListRequest(1);
        request.put("chosen_product_id", purchaseActivity.product.wsId);
        // The line id must already be set on the ticket, which onItemSelected does just before
        // calling this method.
        request.put("line", Integer.toString(ticket.lineId));
        // This fragment is the listener, so the result arrives in onRequestFinished or
        // onRequestFailed.
        requestManager.execute(request, this);
        pendingRequests.add(request);

    }

    @Override
    public void onRequestFinished(final Request request, final Bundle resultData) {
        Log.d(TAG, "onRequestFinished");
        if (pendingRequests.contains(request)) {
            pendingRequests.remove(request);

        }
        // Fees are read back from the content provider, not from resultData; the three arguments
        // fill the placeholders of FeeMapper.feeSelection in this order, with the ticket's current
        // line and the product's wsId.
        String[] selectionArgs = {"0", String.valueOf(ticket.lineId), String.valueOf(product.wsId)};
        feeCursor = getActivity().getContentResolver().query(FeeTypeTable.contentUri, null, FeeMapper.feeSelection, selectionArgs, null);
        // Each finished request builds a new adapter over a fresh cursor for the line now held in
        // the ticket.
        feeAdapter = new FeeSpinnerAdapter(this, getActivity(), feeCursor);
        feeTypeSpinner.setAdapter(feeAdapter);
        feeTypeSpinner.setOnItemSelectedListener(this);
        ProgressDialogs.dismissProgressDialog();
    }

    @Override
    public void onRequestFailed(final Request request, final Bundle resultData) {
        // On failure the dialog is dismissed, the error is shown, and this fragment stops
        // listening for that request.
        ProgressDialogs.dismissProgressDialog();
        ErrorDialogFragment.showCustomError(getActivity(), requestManager, null, null, request, resultData, true);
        requestManager.removeRequestListener(this, request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = inflater;
        // Inflated without attaching, since the container adds the returned view itself.
        View v = this.inflater.inflate(R.layout.fragment_purchase_period_ticket, container, false);

        cityHeader = (TextView) v.findViewById(R.id.textView_city_header);
        String cityText = getString(R.string.flybussen_in) + " ";
        cityHeader.setText(cityText.toUpperCase());


        feeTypeSpinner = (Spinner) v.findViewById(R.id.Spinner_fee_type);
        lineSpinner = (Spinner) v.findViewById(R.id.Spinner_line);
        totalValue = (TextView) v.findViewById(R.id.TextView_SelectedTicketTypesTotalValue);
        buyButton = (Button) v.findViewById(R.id.Button_Buy);
        // The fragment handles the click itself and dispatches on the view id in onClick.
        buyButton.setOnClickListener(this);
        return v;
    }

    /**
     * Lines are queried on every resume, but the adapter and listener are set only the first time;
     * a later query is closed unused.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadLines();
    }

    /**
     * A fragment that is gone, such as one replaced on recreation, gets no more request callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestManager.removeRequestListener(this);
    }

    private void loadLines() {
        // Lines are filtered only by the product's wsId.
        String[] selectionArgs = {String.valueOf(product.wsId)};
        Cursor lineCursor = getActivity().getContentResolver().query(LineTable.contentUri, null, LineMapper.productSelection, selectionArgs, null);
        if (lineAdapter == null) {
            lineAdapter = new LineSpinnerAdapter(this, getActivity(), lineCursor);
            lineSpinner.setAdapter(lineAdapter);
            lineSpinner.setOnItemSelectedListener(this);
        } else {
            lineCursor.close();
        }
    }

    public void updateTotal() {
        // Expects selectedFees to hold a fee; the fee's count is forced to 1 so the total covers
        // one ticket, and the price is cast to int before ",-" is appended.
        Fee fee = (Fee) selectedFees.get(0);
        fee.count = 1;
        int sum = (int) fee.getPrice(false);
        totalValue.setText(String.valueOf(sum) + ",-");
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Both spinners share this listener, so the parent's id tells which one changed.
        if (parent.getId() == feeTypeSpinner.getId()) {
            // Only a single fee is kept, always at index 0
            if (selectedFees.size() == 0) {
                selectedFees.add(0, feeAdapter.getFee(position));
            } else {
                selectedFees.set(0, feeAdapter.getFee(position));
            }
            updateTotal();
        } else {
            // Changing line stores the line's wsId as ticket.lineId and reloads the fees for
            // it.
            ticket.lineId = lineAdapter.getLine(position).wsId;
            loadTicketTypes();
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Button_Buy:
                Log.d(TAG, "buy button clicked");
                // The ticket gets the selected fee list, the host's product id and an activation
                // flag of 0 before it is handed to the listener.
                ticket.setFees(selectedFees);
                ticket.productId = purchaseActivity.product.wsId;
                ticket.setTicketActivated(0);
                listener.onBuyTicket(ticket);
                break;
        }
    }
}
