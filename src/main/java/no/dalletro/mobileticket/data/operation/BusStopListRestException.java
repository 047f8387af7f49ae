/*
 * Request exception that BusStopListOperation throws when the service reports an error; it carries
 * the service details as its message, with the original cause.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class BusStopListRestException extends CustomRequestException {

    final BusStopListOperation owner;
 
    BusStopListRestException(BusStopListOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
