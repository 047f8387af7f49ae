/*
 * Adapts a product cursor to list rows. newView inflates a row and stores a ProductRowHolder as
 * its tag, bindView hands the cursor to that holder, and getProduct copies one row's columns into
 * a Product object. It starts without a cursor; ProductListFragment supplies one through
 * changeCursor when its loader finishes.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.provider.ProductColumn;
import no.dalletro.mobileticket.konkurrenten.R;

class ProductCursorAdapter extends CursorAdapter implements View.OnClickListener {
    final ProductListFragment fragment;

    public ProductCursorAdapter(ProductListFragment productListFragment, Context context) {
        // No cursor yet and no automatic requery; the cursor arrives later through changeCursor.
        super(context, null, false /* autoRequery */);
        fragment = productListFragment;
    }


    /**
     * Moves the shared cursor, so afterwards it sits on the requested row. Returns null when the
     * position is out of range, for example position 0 on an empty result.
     */
    public Product getProduct(int position) {
        final Cursor cursor = this.getCursor();

        Product product = null;

        if (cursor.moveToPosition(position)) {

            product = new Product();

            product.imageUrl = cursor.getString(ProductColumn.IMAGE_URL.getIndex());
            product.modified = cursor.getString(ProductColumn.MODIFIED.getIndex());
            product.typeCode = cursor.getString(ProductColumn.TYPE_CODE.getIndex());
            product.wsId = cursor.getInt(ProductColumn.WS_ID.getIndex());
            product.topologyId = cursor.getInt(ProductColumn.WS_TOPOLOGY_ID.getIndex());
            product.topologyName = cursor.getString(ProductColumn.TOPOLOGY_NAME.getIndex());
            product.topologyType = cursor.getString(ProductColumn.TOPOLOGY_TYPE.getIndex());
            product.productTypeId = cursor.getInt(ProductColumn.WS_PRODUCT_TYPE_ID.getIndex());
            product.returnTicket = cursor.getInt(ProductColumn.RETURN_TICKET.getIndex());

        }

        return product;
    }

    /**
     * Relies on the holder tag set in newView; a recycled row keeps its holder and is rebound here
     * to the new cursor row.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((ProductRowHolder) view.getTag()).bindProduct(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Uses the fragment's inflater, which is set in its onCreateView, so rows can only be
        // created after that.
        final View view = fragment.inflater.inflate(R.layout.fragment_product_list_line, null);
        final ProductRowHolder productRowHolder = new ProductRowHolder(fragment, view);
        view.setTag(productRowHolder);
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
