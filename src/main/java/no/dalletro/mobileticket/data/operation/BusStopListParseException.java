/*
 * Request exception that BusStopListOperation throws when a route's JSON cannot be parsed; it
 * keeps the throwing operation in owner.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class BusStopListParseException extends CustomRequestException {

    final BusStopListOperation owner;
 
    BusStopListParseException(BusStopListOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
