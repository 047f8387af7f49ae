/*
 * Request kinds RestLoader switches on; for PUT it sends no request.
 */
package no.dalletro.mobileticket.rest;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
