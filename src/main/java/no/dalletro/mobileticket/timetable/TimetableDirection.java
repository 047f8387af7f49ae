/*
 * Enum with two values telling departure timetables from arrival timetables.
 */
package no.dalletro.mobileticket.timetable;

public enum TimetableDirection {
    DEPARTURE, ARRIVAL
}
