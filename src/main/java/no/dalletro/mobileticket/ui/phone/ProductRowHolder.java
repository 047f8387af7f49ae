/*
 * Caches the views of one product-list row and fills them, either from a product cursor row
 * through bindProduct or from a tool id through bindSpecialItem. ProductCursorAdapter creates one
 * holder per row view and keeps it as the view's tag, while ToolsArrayAdapter creates a new holder
 * on each getView call. Text comes from string resources through the owning fragment, and product
 * icons are bitmaps loaded by ProductImages.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.dalletro.mobileticket.data.provider.ProductColumn;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.ProductImages;

/**
 * Holds the views of a row in the product list.
 */
class ProductRowHolder {
    /**
     * The owning list fragment; its context, activity and resources are used for strings and
     * images.
     */
    final ProductListFragment fragment;
    private TextView titleView;
    private TextView categoryView;
    private ImageView iconView;
    private LinearLayout containerLayout;
    private View topLineView;
    private boolean visible;

    public ProductRowHolder(ProductListFragment productListFragment, View viewGroup) {
        fragment = productListFragment;
        visible = true;

        titleView = (TextView) viewGroup
                .findViewById(R.id.textView_ProductTitle);
        categoryView = (TextView) viewGroup
                .findViewById(R.id.textView_ProductCategory_Header);
        iconView = (ImageView) viewGroup
                .findViewById(R.id.imageView_ProductIcon);
        containerLayout = (LinearLayout) viewGroup.findViewById(R.id.linearLayout_ProductListView_Header_Container);
        topLineView = viewGroup.findViewById(R.id.View_ProductListView_Header_Topline);
    }

    /**
     * Tool id 6001 binds the map icon and title. 6002 and 6003 share the timetable icon and differ
     * only in title. Any other id leaves the views untouched.
     */
    public void bindSpecialItem(int specialItem) {
        if (6001 == specialItem) {
            iconView.setBackgroundResource(R.drawable.ic_map_blue);
            titleView.setText(R.string.see_map);
        } else if (6002 == specialItem) {
            iconView.setBackgroundResource(R.drawable.ic_timetable_blue);
            titleView.setText(R.string.see_timetable);
        } else if (6003 == specialItem) {
            iconView.setBackgroundResource(R.drawable.ic_timetable_blue);
            titleView.setText(R.string.timetable_search);
        }
    }

    public void bindProduct(Cursor cursor) {
        String typeCode = cursor.getString(ProductColumn.TYPE_CODE
                .getIndex());

        // Set in both branches because a recycled row view may come from another position.
        if (cursor.getPosition() > 0) {
            // Only rows after the first show the top line
            topLineView.setVisibility(View.VISIBLE);
        } else {
            topLineView.setVisibility(View.GONE);
        }

        // Known type codes are matched ignoring case; an unknown code leaves text empty and sets
        // visible to false.
        String text = "";
        if (typeCode.equalsIgnoreCase("single_ticket")) {
            text = fragment.getString(R.string.ticket_product_single_ticket_trip);
        } else if (typeCode.equalsIgnoreCase("transfer_ticket")) {
            text = fragment.getString(R.string.ticket_product_transfer_ticket_trip);
        } else if (typeCode.equalsIgnoreCase("period_ticket_30_day")) {
            text = fragment.getString(R.string.ticket_product_period_ticket_30_day_trip);
        } else if (typeCode.equalsIgnoreCase("value_card")) {
            text = fragment.getString(R.string.ticket_product_value_card_trip);
        } else {
            visible = false;
        }

        // The chosen text is looked up again as a resource name; when no string resource has that
        // name, getIdentifier returns 0 and the text is shown unchanged.
        titleView.setText(resolveStringResource(text));
        // Get the image URL
        final String url = cursor.getString(ProductColumn.IMAGE_URL.getIndex());
        // Without an image URL, or when no bitmap is loaded, the icon keeps whatever image it
        // already had.
        if (url != null) {
            final Bitmap bitmap = ProductImages.loadScaledBitmap(url,
                    fragment.context);
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Treats the argument as the name of a string resource in the app's package. A name that
     * matches returns that string's text; any other value, such as already translated text, comes
     * back unchanged. Needs the fragment to be attached, since it reads the activity's package
     * name.
     */
    private String resolveStringResource(String resourceString) {
        final Activity activity = fragment.getActivity();
        final String packageName = activity.getPackageName();
        final int resourceId = fragment.getResources().getIdentifier(
                resourceString, "string", packageName);
        if (resourceId != 0) {
            return fragment.getString(resourceId);
        }
        return resourceString;
    }
}
