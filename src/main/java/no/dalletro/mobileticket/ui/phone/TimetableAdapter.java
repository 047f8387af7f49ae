/*
 * List adapter for the timetable screen. Rows come from the activity's timetableData rather than
 * the ArrayAdapter's own storage, and each row shows a stop name and departure time. Tapping a row
 * opens a TimetableDialog with that element's times, name, departure time and trip type.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import no.dalletro.mobileticket.data.model.NbTimetableElement;
import no.dalletro.mobileticket.dialog.TimetableDialog;
import no.dalletro.mobileticket.konkurrenten.R;

class TimetableAdapter extends ArrayAdapter implements View.OnClickListener {
    Context context;
    final Activity_NB_Timetable timetable;

    public TimetableAdapter(Activity_NB_Timetable activityNBTimetable, Context context, int layoutResourceId) {
        super(context, layoutResourceId);

        this.timetable = activityNBTimetable;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is read from the activity's data on each call, so the list follows that list's
        // size.
        return this.timetable.timetableData.getElements().size();
    }

    @Override
    public Object getItem(int position) {
        return getElement(position);
    }

    public NbTimetableElement getElement(int position) {
        return (NbTimetableElement) this.timetable.timetableData.getElements().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        NbTimetableElement element = this.getElement(position);
        TimetableViewHolder holder = null;

        // A row is inflated only when no recycled view is given; its two TextViews are looked up
        // once and kept in a holder stored as the view's tag, so recycled rows skip findViewById.
        if (row == null) {
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(R.layout.list_timetable_element, parent, false);

            holder = new TimetableViewHolder(this.timetable);
            holder.stopNameView = (TextView) row.findViewById(R.id.textView_stop_name);
            holder.stopTimeView = (TextView) row.findViewById(R.id.textView_stop_time);

            row.setTag(holder);
        } else
            holder = (TimetableViewHolder) row.getTag();

        holder.stopNameView.setText(element.name);
        holder.stopTimeView.setText(element.departureTime);

        // The position goes under a keyed tag, apart from the holder tag, and is rewritten on
        // every bind because a recycled row can show a different position.
        row.setTag(R.id.TAG_POSITION, position);
        row.setOnClickListener(this);

        return row;
    }

    @Override
    public void onClick(View view) {
        // Reads back the position stored in getView; the element is then fetched through the
        // activity's adapter field, so that field must refer to an adapter over the same data.
        int position = (Integer) view.getTag(R.id.TAG_POSITION);

        TimetableDialog dialog = TimetableDialog.newInstance(this.timetable.adapter.getElement(position).times, this.timetable.adapter.getElement(position).name, this.timetable.adapter.getElement(position).departureTime, false, this.timetable.adapter.getElement(position).tripType);

        dialog.show(this.timetable.getSupportFragmentManager(), "list_time");

    }
}
