package no.dalletro.mobileticket.net;

/**
 * Status line and body of one answer from the backend.
 */
public class ServerResponse {
    public int statusCode;
    public String statusMessage;
    public String body;
}
