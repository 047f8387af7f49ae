/*
 * Carries a service error from the fee list request, together with the FeeListOperation that
 * raised it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class FeeListException extends CustomRequestException {

    final FeeListOperation operation;

    FeeListException(FeeListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
