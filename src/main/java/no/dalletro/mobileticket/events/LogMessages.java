/*
 * Shared string and number constants for log messages, screen names and ticket check failures,
 * read by other classes through static access. Every field is public static but not final, so any
 * class can reassign one at runtime and every reader then sees the new value.
 */
package no.dalletro.mobileticket.events;

public class LogMessages {

    public static String APP_CREATED = "Application created";
    public static String APP_TERMINATED = "Application terminated";
    public static String LOW_MEMORY = "Low memory";
    public static String CONFIG_CHANGED = "Application configuration changed";
    public static String OFFLINE_TICKET_ACTIVATING = "Activating offline ticket";
    public static String INACTIVE_VIEW_ACTIVATING = "Activating ticket from inactive view";
    public static String TICKET_REQUEST_FAILED = "Ticket request failed";
    public static String NO_PAYLOAD = "No payload, probably ticket from old version";
    public static String SECURITY_ERROR = "Security error";
    public static String TICKET_ERROR = "Ticket error";

    /**
     * Three numeric constants with the values 1, 2 and 3; nothing in this class ties them to any
     * message.
     */
    public static long ID_1 = 1;
    public static long ID_2 = 2;
    public static long ID_3 = 3;

    // Screen names
    public static String MY_TICKET_LIST_SCREEN = "My ticket list";
    public static String INACTIVE_TICKET_SCREEN = "Ticket/inactive ticket view";
    public static String MY_TICKET_LIST_ERROR = "My ticket list error";

    public static String DEVICE_HASH_MISMATCH = "The device hash is not equal to ticket device hash";
    public static String DEVICE_TIME_BEFORE_CREATION = "The device time is before ticket creation";
}
