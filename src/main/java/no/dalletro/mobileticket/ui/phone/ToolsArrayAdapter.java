package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import no.dalletro.mobileticket.konkurrenten.R;

/**
 * Rows for the tool entries. Each item id picks the icon, the text and the target screen: 6001
 * map, 6002 NB timetable, 6003 custom timetable.
 */
class ToolsArrayAdapter extends ArrayAdapter implements View.OnClickListener {
    final ProductListFragment fragment;
    private Context context;
    private Integer[] items;

    public ToolsArrayAdapter(ProductListFragment productListFragment, Context context, int resource, int textViewResourceId, Integer[] items) {
        super(context, resource, textViewResourceId, items);
        fragment = productListFragment;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflation is skipped for a recycled view; binding and tagging run for every
        // position, so the row shows and opens the item now at that position.
        if (convertView == null) {
            // The cast requires the adapter's context to be an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.fragment_product_list_line, null);
        }

        final ProductRowHolder productRowSpecialHolder = new ProductRowHolder(fragment, convertView);

        productRowSpecialHolder.bindSpecialItem(items[position]);

        convertView.setTag(items[position]);

        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag is the item id set in getView.
        int tag = (Integer) view.getTag();

        // The map entry depends on buildStopBundle, which needs at least one loaded product.
        if (tag == 6001) {
            // Put together an intent to start the map activity
            final Intent intent = new Intent(fragment.getActivity(), Activity_Map.class);
            // Stops of the first product
            final Bundle bundle = fragment.buildStopBundle();

            // Attach the bundle to the intent
            intent.putExtras(bundle);

            fragment.getActivity().startActivity(intent);

        } else if (tag == 6002) {
            final Intent intent = new Intent(fragment.getActivity(), Activity_NB_Timetable.class);
            fragment.startActivity(intent);
        } else if (tag == 6003) {
            final Intent intent = new Intent(fragment.getActivity(), Activity_Custom_TimeTable.class);
            fragment.startActivity(intent);
        }
    }
}
