/*
 * Holds a timetable row's stop name and time views so a recycled row need not look them up again.
 */
package no.dalletro.mobileticket.ui.phone;

import android.widget.TextView;

class TimetableViewHolder {
    final Activity_NB_Timetable timetable;
    TextView stopNameView;
    TextView stopTimeView;

    TimetableViewHolder(Activity_NB_Timetable activityNBTimetable) {
        this.timetable = activityNBTimetable;
    }
}
