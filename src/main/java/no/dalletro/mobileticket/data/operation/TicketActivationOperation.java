/*
 * Reports a ticket's activation to the server, then marks the ticket online in the local ticket
 * table and returns it. The ticket comes from a parcelled data container. The credentials, device
 * hash and the ticket's activation time are posted to a URL that ends in the ticket id. When the
 * request comes from the offline activation service, a conflict or certain bad-request replies
 * count as done, so the local row is still updated. Any other service error raises an activation
 * exception whose type depends on where the request came from.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.util.TicketQueries;

public class TicketActivationOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {

        TicketDataContainer ticketData = (TicketDataContainer) request.getParcelable("no.dalletro.mobileticket.extras.crudTicketAddTicketData");
        Ticket ticket = ticketData.ticket;

        String deviceHash = request.getString("no.dalletro.mobileticket.extras.deviceHash");
        Boolean isOfflineActivation = request.getBoolean("no.dalletro.mobileticket.extras.isRequestFromBackgroundOfflineActivationService");

        String usr = request.getString("no.dalletro.mobileticket.extras.userName");
        String pwd = request.getString("no.dalletro.mobileticket.extras.userPwd");

        String url = ApiUrls.ticketIdUrl + ticket.ticketId;

        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("usr", usr);
        postData.put("pwd", pwd);
        postData.put("device_hash", deviceHash);
        postData.put("activation", ticket.activationTime);

        try {
            // Uses method code 5 and never reads the response body, so only a thrown error changes
            // the outcome.
            HttpRequestSender.sendRequest(url, 5, postData);
        } catch (IllegalStateException e) {
            throw new ConnectionException();
        } catch (IOException e) {
            throw new ConnectionException();
        } catch (URISyntaxException e) {
            throw new ConnectionException();
        } catch (ServiceException e) {
            if (isOfflineActivation) {
                String exceptionMessage = e.getDetails();
                // Quotes become spaces and are then trimmed away, so a detail that arrives quoted,
                // such as "unknown device" with its quotes, still matches below.
                exceptionMessage = exceptionMessage.replace('\"', ' ');
                exceptionMessage = exceptionMessage.trim();
                // The accepted outcomes are status 409, or status 400 with the detail unknown
                // device or invalid activation in any letter case. These fall through to the local
                // update.
                if ((e.getErrorCode() == 409) // HTTP CONFLICT
                        || (e.getErrorCode() == 400
                                && ((exceptionMessage.equalsIgnoreCase("unknown device"))    
                                        || (exceptionMessage.equalsIgnoreCase("invalid activation"))))
                ) {
                    // do nothing
                } else {
                    throw new TicketActivationRejectedException(this, e.getDetails(), e);
                }
            } else {
                throw new TicketActivationException(this, e.getDetails(), e);
            }
        }

        // Reached after success or after an accepted offline error. The row whose web-service id
        // matches ticketId gets the new state values.
        ticket.online = 1;

        String[] selectionArgs = new String[] { String.valueOf(ticket.ticketId) };
        context.getContentResolver().update(TicketTable.contentUri, TicketQueries.toStateValues(ticket),
                TicketQueries.wsIdSelection, selectionArgs);

        Bundle b = new Bundle();

        // The updated ticket, now with online set to 1, goes back under the add/edit data key.
        b.putParcelable("no.dalletro.mobileticket.extras.ticketAddEditData", ticket);

        return b;
    }
}
