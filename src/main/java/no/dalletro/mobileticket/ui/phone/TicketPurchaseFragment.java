/*
 * Fragment for composing a value-card ticket for the host activity's product. onCreate loads the
 * active line, finishing the activity when its id is 0, and restores or creates the Ticket. Each
 * onResume reattaches this fragment to requests still in flight and starts a fee-price request.
 * When that request finishes, reloadFeesFromDb fills or refreshes selectedFees from the fee table.
 * refreshFeeRows then rebuilds one table row per fee with its own listeners, and updateTotal sums
 * the prices and enables Buy. Buy copies the fees into the ticket and passes it to the activity's
 * OnBuyListener.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.UserPreferences;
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
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.BusStopMapper;
import no.dalletro.util.FeeMapper;
import no.dalletro.util.LineMapper;

public final class TicketPurchaseFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks, OnClickListener, FeeSelectionListener, CancelCallback,
		OkCallback {
	private static final String TAG = TicketPurchaseFragment.class.getSimpleName();
	/**
	 * Shared request manager that runs the fee-price request and delivers onRequestFinished or
	 * onRequestError.
	 */
	private RequestManager requestManager;
	/**
	 * Host activity, cast in onCreate; its product's wsId is used for the line lookup, the request
	 * and the ticket's productId.
	 */
	Activity_TicketPurchase purchaseActivity;
	
	private SimpleCursorAdapter feeCursorAdapter;
	
	/**
	 * Assigned by TicketTypeInfoListener when a fee's info dialog opens.
	 */
	OkCancelDialog feeInfoDialog;
	private UserPreferences preferences;
	private TextView cityHeader;
	private TextView addTicketTypeView;
	private TextView totalView;
	private Button buyButton;
	private OnBuyListener buyListener;
	
	/**
	 * Fees chosen for the ticket, each with its count. The list is saved
	 * and restored across recreation.
	 */
	ArrayList selectedFees = new ArrayList<Fee>();
	/**
	 * Requests started but not yet finished. onResume reattaches those still running, and onPause
	 * detaches this fragment while any remain.
	 */
	private ArrayList pendingRequests;
	/**
	 * Route, line and product ids, in that order, as selection arguments for the bus stop loader.
	 */
	String[] loaderArgs;
	/**
	 * Line for the host product; its wsId becomes the ticket's lineId.
	 */
	private TicketOrder activeLine;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Product from the "chosen_product_object" argument; onCreateLoader uses its wsId.
	 */
	Product product;	
	/** Our current ticket */
	private Ticket ticket;
	
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		setLoaderCursor(loader, (Cursor)cursor);
	}
	
	/**
	 * The host must implement OnBuyListener; otherwise the failure is logged and a
	 * ClassCastException naming the activity is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			buyListener = (OnBuyListener) activity;
		} catch (ClassCastException e) {
			AppLog.logException(TAG, "Bad class", e);
			throw new ClassCastException(activity.toString()
					+ " must implement OnBuyListener");
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be present and carry "chosen_product_object".
		product = getArguments().getParcelable("chosen_product_object");
			
		purchaseActivity = (Activity_TicketPurchase) getActivity();
		context = getActivity();
		activeLine = LineMapper.loadLinesByProduct(purchaseActivity, purchaseActivity.product.wsId);
		
		preferences = new UserPreferences(context);
		
		// A line id of 0 means no line exists for the product. finish() is requested, but the rest
		// of onCreate still runs.
		if(activeLine.id == 0) {
			Log.d(TAG, "No active line id");
			getActivity().finish();
		}
		
		requestManager = RequestManager.getInstance(getActivity());
		pendingRequests = new ArrayList();
		
		// Restores with the same keys that onSaveInstanceState writes.
		if(savedInstanceState != null) {
			ticket = savedInstanceState.getParcelable("savedStateTicket");
			selectedFees = savedInstanceState.getParcelableArrayList("savedStateIsTicketTypeArrayList");
		} else {
			ticket = new Ticket();
			
		}
		// lineId is taken from wsId for both new and restored tickets.
		ticket.lineId = activeLine.wsId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		View root = this.inflater.inflate(R.layout.fragment_purchase_value_card, container, false);
		
		cityHeader = (TextView) root.findViewById(R.id.textView_city_header);
		String cityText = getString(R.string.flybussen_in) + " ";
		cityHeader.setText(cityText.toUpperCase());
		
		addTicketTypeView = (TextView) root.findViewById(R.id.TextView_AddTicketType);
		// The add-ticket-type entry is hidden, so fee rows come only from onFeesSelected or the
		// database reload.
		addTicketTypeView.setVisibility(View.GONE);
		
		totalView = (TextView) root.findViewById(R.id.TextView_SelectedTicketTypesTotalValue);
		buyButton = (Button) root.findViewById(R.id.Button_Buy);
	
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// With no fees yet, this shows "0,-" and leaves Buy disabled.
		updateTotal();
		
		buyButton.setOnClickListener(this);
		addTicketTypeView.setOnClickListener(this);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putParcelable("savedStateTicket", ticket);
		savedInstanceState.putParcelableArrayList("savedStateIsTicketTypeArrayList", selectedFees);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Buy fills the ticket with the selected fees and the product id, marks it not activated,
		// then hands it to the host.
		case R.id.Button_Buy:
			
			Log.d(TAG, "buy button clicked");
			ticket.setFees(selectedFees);
			ticket.productId = purchaseActivity.product.wsId;
			ticket.setTicketActivated(0);
			
			buyListener.onBuy(ticket);
			
			break;
		case R.id.TextView_AddTicketType:
			ticket.productId = purchaseActivity.product.wsId;
			// The dialog gets the current selection and ids; setting this fragment as target lets
			// the chosen fees come back through onFeesSelected.
			DialogFragment ticketTypeFrag = FeeTypeDialog.newInstance(selectedFees, ticket.routeId, false, ticket.lineId, ticket.productId);
			ticketTypeFrag.setCancelable(false);
			ticketTypeFrag.setTargetFragment(this, 0);
			ticketTypeFrag.show(getActivity()
					.getSupportFragmentManager(), "ticket_types_from");
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onFeesSelected(ArrayList fees) {
		// Replaces the list outright, then rebuilds the rows from it.
		selectedFees = fees;
	
		refreshFeeRows();
	}


	/**
	 * Needs the fragment's view to exist, since it looks the table up there. The table is cleared
	 * and rebuilt with one row per fee. The description view is tagged with its Fee, and both
	 * buttons are tagged with the row index their listeners use to find the fee in selectedFees. A
	 * fee with count 3 and unit price 50 shows "150,-", using the single-trip price.
	 */
	private void refreshFeeRows() {
		TableLayout tableLayout = ((TableLayout) getView().findViewById(R.id.TableLayout_SelectedTicketTypesList));
		tableLayout.removeAllViews();
		
		if (selectedFees != null && selectedFees.size() > 0) {
		
			int row = 0;
			
			for (row = 0; row < selectedFees.size(); row++) {
				Fee objectTicketType = ((Fee) selectedFees.get(row));
				TableRow tableRow = new TableRow(context);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tableRow.setLayoutParams(params);
				
				String price = objectTicketType.getCount()* objectTicketType.getPriceInUnits(false) + ",-";
				
				// Unlike the row listeners, this lookup has no fallback name.
				String ticketText = getString(Fee.typeNames.get(objectTicketType.getDescription())) + "  " + price;
							
				View ticketTypeView = LayoutInflater.from(context).inflate(
						R.layout.fee_type_list_element, null);
				
				((TextView) ticketTypeView.findViewById(R.id.TextView_TicketDescription)).setText(ticketText);
				((TextView) ticketTypeView.findViewById(R.id.TextView_TicketDescription)).setTag(objectTicketType);
				((TextView) ticketTypeView.findViewById(R.id.TextView_TicketDescription)).setOnClickListener(
						new TicketTypeInfoListener(this, objectTicketType));
				((TextView) ticketTypeView.findViewById(R.id.TextView_TicketAmount)).setText(
						String.valueOf(objectTicketType.getCount()));
				((ImageButton) ticketTypeView.findViewById(R.id.ImageView_TicketAmountDecrease)).setTag(row);
				((ImageButton) ticketTypeView.findViewById(R.id.ImageView_TicketAmountDecrease))
					.setOnClickListener(new TicketTypeDecreaseListener(this, objectTicketType));
				((ImageButton) ticketTypeView.findViewById(R.id.ImageView_TicketAmountIncrease)).setTag(row);
				((ImageButton) ticketTypeView.findViewById(R.id.ImageView_TicketAmountIncrease))
					.setOnClickListener(new TicketTypeIncreaseListener(this, objectTicketType));
				
				tableRow.addView(ticketTypeView);
		
				tableLayout.addView(tableRow, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				
			}
		}
		
		updateTotal();
		
	}

	

	/**
	 * Sums getPrice(false) over every selected fee and enables Buy only when the sum is above 0.
	 * For prices 240 and 0, it shows "240,-" and enables Buy. An empty list gives "0,-" and
	 * disables Buy.
	 */
	final void updateTotal() {
		int total = 0;
		for (int i = 0; i < selectedFees.size(); i++) {
			total += ((Fee)selectedFees.get(i)).getPrice(false);
		}
		
		totalView.setText(String.valueOf(total) + ",-");


		if (total > 0) {
			buyButton.setEnabled(true);
		} else {
			buyButton.setEnabled(false);
		}
	}


	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		// The selection arguments must stay in the order route, line, product, matching
		// routeLineProductNotSpecialSelection.
		loaderArgs = new String[] { String.valueOf(ticket.routeId), String
				.valueOf(ticket.lineId), String.valueOf(product.wsId)};
		OrderBuilder orderBuilder = new OrderBuilder();
		orderBuilder.addOrder(BusStopColumn._ID, true);
		return new CursorLoader(getActivity(),
				BusStopTable.contentUri, null,
				BusStopMapper.routeLineProductNotSpecialSelection, loaderArgs,
				orderBuilder.build());
	}


	/**
	 * Hands the loaded cursor to the adapter; changeCursor closes the previous one.
	 */
	public void setLoaderCursor(Loader loader, Cursor cursor) {
		feeCursorAdapter.changeCursor(cursor);
	}


	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's cursor when the loader's data goes away.
		feeCursorAdapter.changeCursor(null);
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		Log.d(TAG, "onRequestFinished");
		
		// Drops the finished request, reloads fees from the local table, then closes the progress
		// dialog opened by requestFeePrices.
		if (pendingRequests.contains(request))
			pendingRequests.remove(request);
		
		reloadFeesFromDb();
		
		ProgressDialogs.dismissProgressDialog();
	}

	@Override
	public void onRequestError(Request request, Bundle resultData) {
		// Closes the progress dialog and shows the error. The request stays in pendingRequests
		// until onResume finds it no longer in progress.
		ProgressDialogs.dismissProgressDialog();
		
		ErrorDialogFragment.showCustomError(getActivity(),
				requestManager, null, null, request, resultData, true);
		requestManager.removeRequestListener(this, request);
		
	}
	
	/**
	 * Dialogs target this fragment, so it implements the OK and cancel callbacks; neither takes
	 * any action.
	 */
	@Override
	public void onOk() {
		
	}

	@Override
	public void onCancel() {
		
	}
	
	/**
	 * With no fees selected, it seeds the list from the first three fee rows for the route,
	 * ordered by _ID through the "limit 3" sort clause. Otherwise it refreshes prices on the
	 * existing fees. Either way the rows are rebuilt.
	 */
	private void reloadFeesFromDb() {
		String itemSelection = FeeTypeColumn.ROUTE_ID.getName() + " = ? ";
		String[] selectionArgs = new String[] { String.valueOf(ticket.routeId)};
		
		ArrayList tmpFees = new ArrayList<Fee>();
		
		if (selectedFees.size() == 0) {
			Cursor cursor = getActivity().getContentResolver()
			.query(FeeTypeTable.contentUri, null,
					itemSelection, selectionArgs,
					"_ID limit 3");
			
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Fee fee = FeeMapper.feeFromCursor(cursor);
				Log.d(TAG, "objtickettype = " + fee.getFeeTypeId() + " db ticket type = " + cursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal()));
				tmpFees.add(fee);
			}
			
			cursor.close();
			selectedFees = tmpFees;
		} else {
			updateFeesFromCursor();
		}
		
		refreshFeeRows();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Stepping i back after a removal keeps the index on the next element. For [A, B] with A
		// finished, A is removed at i=0, i becomes -1, and the next pass checks B at 0.
		for(int i = 0; i < pendingRequests.size(); i++) {
			Request r = (Request)pendingRequests.get(i);
			
			if(requestManager.isRequestInProgress(r)) {
				requestManager.addRequestListener(this, r);				
			} else {
				pendingRequests.remove(r); // Drop requests that are no longer in progress
				i--;
			}
		}
		
		// We need to reload our fees from the web
		requestFeePrices();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Detaches this fragment from the request manager while requests are outstanding; onResume
		// reattaches the ones still running.
		if(!pendingRequests.isEmpty())
			requestManager.removeRequestListener(this);
		
		// Keeps the ticket's fees in step with the list before the fragment leaves the foreground.
		if(selectedFees != null && ticket != null)
			ticket.setFees(selectedFees);
	}
	
	/**
	 * Opens the progress dialog first; onRequestFinished or onRequestError dismisses it. Both stop
	 * ids are 0 and the line is sent as a string. The request is recorded in pendingRequests so it
	 * can be reattached after a pause.
	 */
	private void requestFeePrices() {
		ProgressDialogs.showProgressDialog(getActivity(), this,
				0, getString(R.string.please_wait),
				getString(R.string.loading_prices), true);
		Log.d(TAG, "callTicketTypeWS");
		Request request = RequestFactory.createFeeListRequest(1);
		request.put("chosen_product_id", purchaseActivity.product.wsId);
		request.put("fee_list_stop_1", 0);
		request.put("fee_list_stop_2", 0);
		request.put("fee_list_route_id", ticket.routeId);
		request.put("line", Integer.toString(ticket.lineId));
		requestManager.execute(request, this);
		pendingRequests.add(request);
	}
	
	/**
	 * Copies prices, web service id and "now" onto each selected fee whose fee type id equals a
	 * row's fee type id. Fees with no matching row keep their values.
	 */
	private void updateFeesFromCursor() {
		
		String routeIdSelection = FeeTypeColumn.ROUTE_ID.getName() + " = ? ";
		String[] selectionArgs = new String[] { String.valueOf(ticket.routeId)};
		OrderBuilder orderBuilder = new OrderBuilder();
		orderBuilder.addOrder(FeeTypeColumn._ID, true);
		
		if (selectedFees.size() > 0) {
			Cursor cursor = getActivity().getContentResolver()
			.query(FeeTypeTable.contentUri, FeeMapper.feeColumns,
					routeIdSelection, selectionArgs,
					orderBuilder.build());
			
			// Every cursor row is compared with every selected fee, so each fee takes its values
			// from any row with the same fee type id.
			while(cursor.moveToNext()) {
				
				for (int i = 0; i < selectedFees.size(); i++) {
					Fee fee = (Fee) selectedFees.get(i);
					Log.d(TAG, "objtickettype = " + fee.getFeeTypeId() + " db ticket type = " + cursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal()));

					if (fee.getFeeTypeId() == cursor.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal())) {
						fee.priceRoundtrip = cursor
								.getInt(FeeTypeColumn.PRICE_ROUNDTRIP
										.getOrdinal());
						fee.priceNormal = cursor
								.getInt(FeeTypeColumn.PRICE.getOrdinal());
						fee.feeId = cursor
								.getInt(FeeTypeColumn.WS_ID
										.getOrdinal());
						fee.busStopId = cursor
								.getString(FeeTypeColumn.NOW
										.getOrdinal());
							
						// Writes back the same Fee object it changed.
						selectedFees.set(i, fee);
					}		
				}
			}
			
			cursor.close();
			refreshFeeRows();
		}
		
	}
	
}
