/*
 * Request service that turns an int request type into the operation that runs it. When an
 * operation throws a custom request exception, it packs the cause's status code and the exception
 * message into a Bundle for the requester. Each call to getOperationForType builds a fresh
 * operation, so requests share no operation state.
 */
package no.dalletro.mobileticket.data.requests;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import no.dalletro.mobileticket.data.operation.FeeListOperation;
import no.dalletro.mobileticket.data.operation.LineListOperation;
import no.dalletro.mobileticket.data.operation.ProductListOperation;
import no.dalletro.mobileticket.data.operation.TicketActivationOperation;
import no.dalletro.mobileticket.data.operation.TicketAddProcessor;
import no.dalletro.mobileticket.data.operation.TicketListOperation;
import no.dalletro.mobileticket.data.operation.TicketRequestOperation;
import no.dalletro.mobileticket.data.operation.TimeTableOperation;
import no.dalletro.mobileticket.data.operation.UserEmailOperation;
import no.dalletro.mobileticket.data.operation.UserEmailResetOperation;
import no.dalletro.mobileticket.data.operation.UserLoginOperation;
import no.dalletro.mobileticket.data.operation.UserUpdateOperation;
import no.dalletro.mobileticket.data.operation.VehiclePositionOperation;
import no.dalletro.mobileticket.exception.ServiceException;

/**
 * Maps each request type made by RequestFactory and the screens to its operation.
 */
public final class MobileTicketRequestService extends RequestService {

    @Override
    public Operation getOperationForType(int requestType) {
        // Types 0 and 13 both run the login operation. Types 2, 3, 4, 7, 10 and 11 have no case,
        // so like any other unlisted value they reach the default.
        switch (requestType) {
            case 0:
            case 13:
                return new UserLoginOperation();
            case 1:
                return new UserUpdateOperation();
            case 5:
                return new FeeListOperation();
            case 6:
                return new TicketListOperation();
            case 8:
                return new TicketAddProcessor();
            case 9:
                return new TicketActivationOperation();
            case 12:
                return new UserEmailResetOperation();
            case 14:
                return new UserEmailOperation();
            case 15:
                return new ProductListOperation();
            case 16:
                return new LineListOperation();
            case 17:
                return new VehiclePositionOperation();
            case 18:
                return new TicketRequestOperation();
            case 19:
                return new TimeTableOperation();
            default:
                // An unknown type gets null rather than an exception.
                return null;
        }
    }

    /**
     * The screens read the server's status code and answer text from these keys.
     */
    @Override
    public Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        Bundle bundle = new Bundle();
        // The status is carried by the cause, not by the exception itself; a null cause fails both
        // instanceof tests below.
        Throwable cause = exception.getCause();
        // A ServiceException gives its error code, a ConnectionException its status code, and
        // anything else -1; for example, a connection failure with status 404 stores 404.
        bundle.putInt("no.dalletro.mobileticket.extras.code",
                cause instanceof ServiceException ? ((ServiceException) cause).getErrorCode()
                        : cause instanceof ConnectionException ? ((ConnectionException) cause).getStatusCode() : -1);
        // If the exception has no message, the string extra is stored as null.
        bundle.putString("no.dalletro.mobileticket.extras.data", exception.getMessage());
        return bundle;
    }
}
