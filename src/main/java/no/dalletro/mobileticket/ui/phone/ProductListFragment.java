/*
 * Lists the products stored in the product content provider, ordered by ws id, with a second list
 * of tool entries below them. A CursorLoader with id 101 is started in onResume and destroyed in
 * onStop, so the data is queried again each time the fragment comes back. While loading, the
 * spinner is visible and the list invisible until showProducts swaps them. Tapping a product opens
 * Activity_TicketPurchase with that product and its displayed title.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.mobileticket.data.provider.ProductColumn;
import no.dalletro.mobileticket.data.provider.ProductTable;
import no.dalletro.mobileticket.data.provider.column.OrderBuilder;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.LineMapper;
import no.dalletro.util.TopologyMapper;

public final class ProductListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Set in onViewCreated. The adapters and row holders read it, so it is null before then.
     */
    Context context;
    /**
     * Set in onCreateView and used by ProductCursorAdapter.newView to inflate rows.
     */
    LayoutInflater inflater;
    private String logTag = "PurchaseFragment";
    private ProductCursorAdapter productAdapter;
    private ToolsArrayAdapter toolsAdapter;
    private ListView listView;
    private ListView toolsListView;
    private View loadingView;
    private TextView titleView;
    private TextView toolsTitleView;
    private TextView cityView;
    private int lastPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the adapters are built, since both receive it.
        this.context = getActivity();

        listView = getListView();
        loadingView = view.findViewById(R.id.loading_product_types_spinner);
        toolsListView = (ListView) view.findViewById(R.id.listview_tools);

        productAdapter = new ProductCursorAdapter(this, context);
        // Tool entries are the ids from AppConfig.getProductIds(); ToolsArrayAdapter binds each
        // one through ProductRowHolder.bindSpecialItem.
        toolsAdapter = new ToolsArrayAdapter(this, context, 0, 0, AppConfig.getProductIds());

        titleView = (TextView) view.findViewById(R.id.textView_title_header);
        cityView = (TextView) view.findViewById(R.id.textView_city_header);

        titleView.setText(R.string.header_title_products);

        String cityText;
        cityText = getString(R.string.flybussen_in) + " ";
        // Upper-casing uses the default locale.
        cityView.setText(cityText.toUpperCase());

        listView.setAdapter(productAdapter);
        toolsListView.setAdapter(toolsAdapter);

        Log.d(logTag, "onCreateView");
        toolsTitleView = (TextView) view.findViewById(R.id.textView_tools_title_header);
        toolsListView = (ListView) view.findViewById(R.id.listview_tools);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with initLoader in onResume. The loader lives in the activity's LoaderManager, so
        // destroying it here makes the next resume create a new one and query again.
        getActivity().getSupportLoaderManager().destroyLoader(101);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is made invisible rather than gone, so it keeps its layout space until data
        // arrives.
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // Reuses a loader with this id if one exists, otherwise creates one through
        // onCreateLoader; results arrive in onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(101, null, this);
    }

    /**
     * Queries every product row with the TopologyMapper column set and no selection, ordered by ws
     * id as built by OrderBuilder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Log.d(logTag, "onCreateLoader");
        OrderBuilder orderBuilder = new OrderBuilder();
        orderBuilder.addOrder(ProductColumn.WS_ID, true);
        return new CursorLoader(context, ProductTable.contentUri,
                TopologyMapper.topologyColumns, null, null, orderBuilder.build());
    }

    /**
     * The raw Loader type makes data an Object; here it is the Cursor produced by the
     * CursorLoader.
     */
    @Override
    public void onLoadFinished(Loader loader,
                               Object data) {
        showProducts(loader, (Cursor) data);
    }

    /**
     * changeCursor closes the adapter's previous cursor, so the list no longer holds the reset
     * loader's data.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Log.d(logTag, "onLoaderReset");
        productAdapter.changeCursor(null);
    }

    /**
     * Called from onLoadFinished: hides the spinner, shows the list, logs the full cursor contents
     * and hands the cursor to the adapter. The loader argument is not used.
     */
    public void showProducts(Loader loader, Cursor data) {
        Log.d(logTag, "onLoadFinished");
        // Hide progressbar
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        Log.d(logTag, "DB: " + DatabaseUtils.dumpCursorToString(data));
        // Show the products list
        productAdapter.changeCursor(data);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Reads the product from the cursor row at the clicked position.
        Product chosenProduct = productAdapter.getProduct(position);
        String typeCode = chosenProduct.typeCode;
        String topologyType = chosenProduct.topologyType;

        Intent intent = new Intent(context, Activity_TicketPurchase.class);
        intent.putExtra("chosen_product_object", chosenProduct);
        // The title is copied from the clicked row's title view, so the purchase screen shows the
        // same text as the list.
        intent.putExtra("product_purchase_activity_title", ((TextView) v.findViewById(R.id.textView_ProductTitle)).getText());

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Builds the map screen extras from the product at position 0. This needs at least one loaded
     * product, because getProduct returns null on an empty cursor. Each selection array holds
     * its route id (from or to), the line's ws id and the product ws id, in that order.
     */
    final Bundle buildStopBundle() {
        final Product product = productAdapter.getProduct(0);
        // Load the lines lists for this product
        final TicketOrder lineList = LineMapper.loadLinesByProduct(this.getActivity(), product.wsId);
        String[] arrayFrom = new String[]{
                String.valueOf(lineList.fromRouteId),
                String.valueOf(lineList.wsId),
                String.valueOf(product.wsId)
        };

        String[] arrayTo = new String[]{
                String.valueOf(lineList.toRouteId),
                String.valueOf(lineList.wsId),
                String.valueOf(product.wsId)
        };
        final Bundle stopBundle = new Bundle();
        stopBundle.putStringArray("selection_args_from_destination", arrayFrom);
        stopBundle.putStringArray("selection_args_to_destination", arrayTo);
        // The map screen gets direction 0 preset and stop choosing turned off.
        stopBundle.putInt("selected_direction", 0);
        stopBundle.putBoolean("allowed_to_choose_stop", false);

        return stopBundle;
    }
}
