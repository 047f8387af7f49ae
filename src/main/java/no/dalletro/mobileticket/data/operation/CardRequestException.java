package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

/**
 * Raised for service errors from the card request, and holds the operation that failed.
 */
class CardRequestException extends CustomRequestException {

    final CardRequestOperation operation;

    CardRequestException(CardRequestOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
