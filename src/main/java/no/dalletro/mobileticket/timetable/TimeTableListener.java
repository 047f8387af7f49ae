/*
 * Callback that TimeTableLoader invokes after handling a finished timetable download.
 */
package no.dalletro.mobileticket.timetable;

public interface TimeTableListener {
    public void onTimeTableLoaded();
}
