package no.dalletro.mobileticket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.provider.FeeTypeColumn;
import no.dalletro.mobileticket.data.provider.FeeTypeTable;
import no.dalletro.mobileticket.data.provider.column.OrderBuilder;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.FeeMapper;

/**
 * Lets the user pick fees for one route, line and product. Fees come from the fee-type content
 * provider through a loader, and the checked rows are returned to the target fragment.
 */
public class FeeTypeDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private Activity activity;
	SimpleCursorAdapter adapter;
	private String tag = "feeTypeDialog";
	FeeSelectionListener listener;
	private int routeId;		
	private int lineId;		
	private int productId;	
	/**
	 * Raw list of Fee objects, read back through a cast in findFee.
	 */
	private ArrayList selectedTickets;
    /**
     * The same list instance goes to the listener on every confirm, and it is cleared at the start
     * of each collectSelection.
     */
    ArrayList selectedFees = new ArrayList();
    boolean roundTrip = false;
    ListView listView;
    Button okButton;
    Button cancelButton;
    /**
     * Create new instance of the dialog.
     * @param selectedTickets ArrayList<Fee> containing currently selected fees
     * @param routeId route identifier
     * @param roundTrip is the trip round trip 
     * @param lineId line identifier
     * @param productId product identifier
     * @return new instance of the dialog
     */
	public static FeeTypeDialog newInstance(ArrayList selectedTickets, int routeId, boolean roundTrip, int lineId, int productId) {
		FeeTypeDialog dialog = new FeeTypeDialog();
        Bundle args = new Bundle();
        // putParcelableArrayList requires every element to be Parcelable.
        args.putParcelableArrayList("selected_ticket_list", selectedTickets);
        args.putInt("received_route_id", routeId);
        args.putInt("received_line_id", lineId);
        args.putInt("received_product_id", productId);
        args.putBoolean("received_is_round_trip", roundTrip);
        dialog.setArguments(args);
        return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			selectedTickets = args.getParcelableArrayList("selected_ticket_list");
			routeId = args.getInt("received_route_id");
			lineId = args.getInt("received_line_id");
			productId = args.getInt("received_product_id");
			roundTrip = args.getBoolean("received_is_round_trip");

		}
		activity = this.getActivity();
		
        try {
            // Only the target fragment is tried here, with no fallback to the activity. A missing
            // target leaves listener null.
            listener = (FeeSelectionListener) getTargetFragment();
        } catch (ClassCastException e) {
            AppLog.logException(tag, "Bad class", e);
            // Building this message needs the fragment to be attached, because activity is read
            // from getActivity().
            throw new ClassCastException(activity.toString() + " must implement OnSelectfeeTypesListener");
        }
	}

	

	
	/**
	 * Create default dialog.
	 * 
	 * @param savedInstanceState
	 *            - internal type
	 */
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 LayoutInflater inflater = activity.getLayoutInflater();
         Dialog d = new Dialog(getActivity(), R.style.MobileTicketDialogTheme);
         LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_ticket_type_selection, null);
           
         okButton = (Button) view.findViewById(R.id.button_positive);
         cancelButton = (Button) view.findViewById(R.id.button_negative);
         
         // button_positive gets the confirm handler and button_negative gets the cancel handler.
         okButton.setOnClickListener(new ConfirmClickListener(this));
         cancelButton.setOnClickListener(new FeeCancelClickListener(this));
         
         // bindView is overridden without calling super, so the from/to column mapping is never
         // used for binding.
         adapter = new FeeCursorAdapter(this, getActivity().getBaseContext(), R.layout.list_item_ticket_data, null,
                 new String[]{FeeTypeColumn.NAME.getName(), FeeTypeColumn.PRICE.getName()}, new int[]{R.id.ticket_type, R.id.ticket_price, R.id.checkbox_ticket_selected}, 0);

         /* get the listview */
         listView = (ListView) view.findViewById(R.id.listView_TicketTypeList);
         listView.setAdapter(adapter);
         // initialize the loader to load the list with cursor
         getActivity().getSupportLoaderManager().restartLoader(routeId, null, this);
         d.setContentView(view);
         return d;
	 }

	 /**
	  * Finds the last previously selected fee with the given fee type.
	  * @param wsId fee identifier
	  * @param feeTypeId fee type identifier
	  * @return matching selected fee, or null if none
	  */
	 Fee findFee(int wsId, int feeTypeId) {
		 // Only feeTypeId takes part in the match, compared against each fee's feeTypeId. wsId is
		 // not read. When several entries match, the last one wins.
		 Fee returnedFeeType = null;
		 if (selectedTickets != null){
			for (Fee feeType : ((ArrayList<Fee>) selectedTickets)) {
				if (feeType.feeTypeId == feeTypeId ) {          	
					returnedFeeType = feeType;
				}
			}
		 }
		return returnedFeeType;
	 }

	 /*
	   * On creation of the loader
	   * @args bundle from the intent which should contain the route id.
	   */
	  @Override
	  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		  // Arguments bind to the selection placeholders in order, so this order (route, line,
		  // product) must match FeeMapper.feeSelection.
		  String [] selectionArgs = {String.valueOf(routeId), String.valueOf(lineId), String.valueOf(productId)};
	      OrderBuilder orderBuilder = new OrderBuilder();
	      orderBuilder.addOrder(FeeTypeColumn._ID, true);
	      android.support.v4.content.Loader<Cursor> loader = new android.support.v4.content.CursorLoader(getActivity(),
	          FeeTypeTable.contentUri, null, FeeMapper.feeSelection, selectionArgs, orderBuilder.build());

	      return loader;
	  }

	  /*
	   * Updates the cursor when the loader is finished
	   * @loader loader
	   * @data cursor
	   */
	  public void updateCursor(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
	    // changeCursor closes the previous cursor.
	    adapter.changeCursor(data);
	    ProgressDialogs.dismissProgressDialog();
	  }

	  @Override
	  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
	    updateCursor(loader, data);
	  }

	  @Override
	  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
	    // Drops the cursor before the loader releases it, so the adapter never touches a closed
	    // cursor.
	    adapter.changeCursor(null);
	    ProgressDialogs.dismissProgressDialog();
	  }
	  
	 /**
	  * Resets current fee type selection, and collects new selection from checkboxes to list.
	  */
	 final void collectSelection(){
         selectedFees.clear();
         // Checked state is read from the row view of each position on screen. A position scrolled
         // out of view has no row, and keeps the state bindView gives it: that of the previous
         // selection.
         for (int i = 0; i < adapter.getCount(); i++){
             View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
             Fee f = (Fee)adapter.getItem(i);
             if (row != null ? ((CheckBox)row.findViewById(R.id.checkbox_ticket_selected)).isChecked() : findFee(f.feeId, f.feeTypeId) != null){
                 Fee prefillReplacementFee = findFee(f.feeId, f.feeTypeId);
                 if (prefillReplacementFee != null){
                	 // Carries the count of a previously selected fee of the same type over
                	 // to the freshly built Fee.
                	 f.count = prefillReplacementFee.count;
                 }
                 selectedFees.add(f);
             }
         }
	 }
	  }
