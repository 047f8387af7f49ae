package no.dalletro.mobileticket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.timetable.TimetableDirection;
import no.dalletro.mobileticket.konkurrenten.R;

/**
 * This is a dialog that contains a list of times.
 * 
 * 
 */
public class TimetableDialog extends DialogFragment {
  /** ListView where Time items are added */
  ListView listView;
  /** Header of the list */
  String header;
  /** Item inside the list */
  String chosenTime;
  /** ArrayList which list needs */
  ArrayList items;
  /** ArrayAdapter */
  ArrayAdapter adapter;
  /** ItemListener */
  SelectionListener listener;
  private Activity activity;
  /** Tag for debugging */
  private String tag = TimetableDialog.class.getSimpleName();
  boolean isAirport = false;
  int tripType = 0;

  /**
   * Create new instance of {@link TimetableDialog}.
   * 
   * @param timetable Arraylist containing time string
   * @param header Header string
   * @param chosenTime previous selected time if any, does not need to be set.
   * @param isAirport is the route to airport
   * @param tripType is the time table view for departures or arrivals, uses
   *        {@link TimetableDirection} enumerator for differentiation
   * @return new instance of this dialog fragment
   */
  public static TimetableDialog newInstance(final ArrayList timetable, final String header, final String chosenTime,
      final boolean isAirport, final int tripType) {
    TimetableDialog dialog = new TimetableDialog();
    Bundle args = new Bundle();
    args.putStringArrayList("args_arraylist", timetable);
    args.putString("args_header", header);
    args.putString("args_chosen_time", chosenTime);
    args.putBoolean("args_is_airport", isAirport);
    args.putInt("args_trip_type", tripType);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      // The factory stores a string list, so items holds strings and chosenTime can be found with
      // indexOf.
      items = arguments.getStringArrayList("args_arraylist");
      header = arguments.getString("args_header");
      chosenTime = arguments.getString("args_chosen_time");
      isAirport = arguments.getBoolean("args_is_airport");
      tripType = arguments.getInt("args_trip_type");

    }

    activity = this.getActivity();
    try {
      // A target fragment of the wrong type throws right away. When no target is set, the activity
      // is tried.
      listener = (SelectionListener) getTargetFragment();

    } catch (ClassCastException e) {
      AppLog.logException(tag, "Bad class", e);
      throw new ClassCastException(activity.toString() + " must implement OnTimeTableItemTimeClickListener");
    }
    if (listener == null) {
      try {
        listener = (SelectionListener) activity;
      } catch (ClassCastException e) {
        AppLog.logException(tag, "Bad class", e);
        throw new ClassCastException(activity.toString() + " must implement _onTimeTableItemClickListener");
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = activity.getLayoutInflater();
    Dialog d = new Dialog(getActivity(), R.style.MobileTicketDialogTheme);
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_list_timetable, null);
    TextView headerView = (TextView) view.findViewById(R.id.list_header);
    // Any trip type other than the DEPARTURE ordinal gets the arrivals header.
    if (TimetableDirection.DEPARTURE.ordinal() == tripType) {
      headerView.setText(header + activity.getString(R.string.timetable_list_header_departures));

    } else {
      headerView.setText(header + activity.getString(R.string.timetable_list_header_arrivals));

    }
    // -1 when chosenTime is null or not in the list.
    int selection = items.indexOf(chosenTime);
    adapter = new ArrayAdapter(activity, R.layout.list_item_timetable_element, items);
    listView = (ListView) view.findViewById(android.R.id.list);
    listView.setAdapter(adapter);
    // Posting defers the scroll until after the list has been attached and laid out.
    listView.post(new ScrollToPositionRunnable(this, selection));
    listView.setOnItemClickListener(new DialogItemClickListener(this, d));
    d.setContentView(view);

    return d;
  }

}
