package no.dalletro.mobileticket.rest;

/**
 * Result of one REST call: the body and status, and for RestLoader the redirect target and the
 * server's message.
 */
public class RestResponse {
    public String target;
    public String details;
    public int statusCode;
    public String message;
    public String body;

    public RestResponse() {
    }

    public RestResponse(String target, String details, int statusCode, String message) {
        this.target = target;
        this.details = details;
        this.statusCode = statusCode;
        this.message = message;
    }
}
