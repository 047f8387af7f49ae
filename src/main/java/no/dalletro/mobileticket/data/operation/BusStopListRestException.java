package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Wraps a ServiceException from BusStopListOperation, using its details as the message.
 */
class BusStopListRestException extends b {

    final BusStopListOperation owner;
 
    BusStopListRestException(BusStopListOperation owner, String message, Throwable cause) {
        super(message, cause);
        this.owner = owner;
    }
}
