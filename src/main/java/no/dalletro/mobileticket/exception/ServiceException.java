/*
 * Checked exception carrying a service error. The description also serves as the exception
 * message, errorCode is -1 unless given, and details stays null unless the three-argument
 * constructor is used. RestLoader copies these fields into a RestResponse.
 */
package no.dalletro.mobileticket.exception;

public class ServiceException extends Exception {

    private int errorCode = -1;
    private String description;
    private String details;

    public ServiceException() {
    }

    public ServiceException(String description, int errorCode) {
        super(description);
        this.description = description;
        this.errorCode = errorCode;
    }

    public ServiceException(String description, int errorCode, String details) {
        super(description);
        this.description = description;
        this.errorCode = errorCode;
        this.details = details;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
