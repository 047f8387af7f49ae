/*
 * Runs as a datadroid operation that submits a new ticket to the server. It takes credentials, a
 * device hash and a TicketDataContainer from the request, then builds a ticket JSON with one order
 * line per fee that has a count. It posts that JSON as form data, parses the reply into a Ticket
 * and returns it in a Bundle. The parsed ticket is stored through the content resolver only when
 * its device hash matches this device. Each caught failure is rethrown as a ConnectionException or
 * as a request exception the caller can inspect.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.factory.TicketParser;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.ServerResponse;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.TicketQueries;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketAddProcessor implements Operation {

    private UserPreferences preferences;

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, CustomRequestException {
        String crudUsername = request.getString("no.dalletro.mobileticket.extras.crudTicketUsername");
        String crudPassword = request.getString("no.dalletro.mobileticket.extras.crudTicketPwd");
        String deviceHash = request.getString("no.dalletro.mobileticket.extras.deviceHash");

        preferences = new UserPreferences(context);

        Bundle resultData = new Bundle();

        // The container's ticket fills the JSON fields, and its fees supply the order lines.
        TicketDataContainer ticketDataContainer = (TicketDataContainer)request.getParcelable("no.dalletro.mobileticket.extras.crudTicketAddTicketData");
        Ticket ticket = ticketDataContainer.ticket;

        Ticket newTicket;
        JSONObject jsonObject = new JSONObject();
        HashMap<String, String> postdata = new HashMap<String, String>();

        try {
            // The JSON carries the ticket's own deviceHash, while the device_hash form field below
            // uses the value from the request extras.
            jsonObject.put("hash", ticket.hash);
            jsonObject.put("from_zone_id", ticket.getFromZoneIdString());
            jsonObject.put("to_zone_id", ticket.getToZoneIdString());
            jsonObject.put("from_bus_stop_id", ticket.getFromBusStopId());
            jsonObject.put("to_bus_stop_id", ticket.getToBusStopId());
            jsonObject.put("public_key", ticket.publicKey);
            jsonObject.put("product_id", ticket.productId);
            jsonObject.put("line_id", ticket.lineId);
            jsonObject.put("route_id", ticket.routeId);
            jsonObject.put("roundtrip", ticket.roundTrip);
            jsonObject.put("device_hash", ticket.deviceHash);

            ArrayList<Fee> addedFees = (ArrayList<Fee>) request.getParcelable("no.dalletro.mobileticket.extras.crudTicketAddOrderLines");
            JSONArray jsonArray = new JSONArray();

            // Only fees whose count is above zero become order lines. If no fee
            // qualifies, "ticket_order_lines" is sent as an empty array rather than left out.
            for (Fee fee : (ArrayList<Fee>) ticketDataContainer.fees) {
                if (fee.getCount() > 0) {
                    JSONObject feeJsonObject = new JSONObject();
                    feeJsonObject.put("fee_id", String.valueOf(fee.feeId));
                    // Both fee_id and count are sent as strings, not numbers.
                    feeJsonObject.put("count", String.valueOf(fee.getCount()));

                    jsonArray.put(feeJsonObject);
                }
            }

            jsonObject.put("ticket_order_lines", jsonArray);

            // The ticket JSON travels as one string field next to the credential fields.
            postdata.put("public_key", ticket.publicKey);
            postdata.put("device_hash", deviceHash);
            postdata.put("usr", crudUsername);
            postdata.put("pwd", crudPassword);
            postdata.put("ticket", jsonObject.toString());

            Log.d("REQUEST", ApiUrls.ticketJsonUrl);
            ServerResponse connection = HttpRequestSender.sendRequest(ApiUrls.ticketJsonUrl, 5, postdata);
            String json = connection.body;
            // The sent ticket is passed to the parser along with the reply body.
            newTicket = TicketParser.parseTicket(json, ticket);

            // When the hashes differ, the ticket is not stored locally but is still returned to
            // the caller.
            if (DeviceInfo.hashedDeviceId.equals(newTicket.deviceHash)) {
                context.getContentResolver().insert(TicketTable.contentUri, TicketQueries.toContentValues(newTicket));
            }
        } catch (IllegalStateException e) {
            // IllegalStateException, URISyntaxException and JSONException each become a
            // ConnectionException with no message or cause. IOException keeps both in
            // TicketAddIoException, and ServiceException passes its details to OperationException.
            throw new ConnectionException();
        } catch (IOException e) {
            throw new TicketAddIoException(this, e.getMessage(), e);
        } catch (URISyntaxException e) {
            throw new ConnectionException();
        } catch (JSONException e) {
            throw new ConnectionException();
        } catch (ServiceException e) {
            throw new OperationException(this, e.getDetails(), e);
        }

        // newTicket is always assigned by this point, since every catch branch throws.
        resultData.putParcelable("no.dalletro.mobileticket.extras.ticketAddEditData", newTicket);

        return resultData;
    }
}
