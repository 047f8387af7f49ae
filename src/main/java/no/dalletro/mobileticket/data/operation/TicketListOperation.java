/*
 * Syncs the locally stored tickets with the server's ticket list and stores the result. The URL is
 * built from the device hash, the public key and, in legacy mode, the ids of locally current
 * tickets; the user name and password are posted, and the reply is parsed into Ticket objects.
 * Local tickets are then compared with the server list: those the server marks with state 2 are
 * expired, and outside legacy mode local tickets missing from the reply are deleted. Each server
 * ticket gets its stop names from the bus stop provider before all tickets are bulk-inserted.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.data.factory.TicketListFactory;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.data.provider.TicketColumn;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.rest.RestClient;
import no.dalletro.mobileticket.rest.RestResponse;
import no.dalletro.util.BusStopMapper;
import no.dalletro.util.TicketQueries;
import no.dalletro.util.ToastHelper;

import org.json.JSONException;

public class TicketListOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, CustomRequestException {

        // These are filled only in legacy mode; otherwise ticketIds stays empty and the known part
        // of the URL carries no ids.
        ArrayList<Ticket> currentTickets = null;
        String ticketIds = "";
        if(AppConfig.isLegacyMode()) {
            currentTickets = getCurrentTickets(context);
            ticketIds = joinTicketIds(currentTickets);
        }
        String publicKey = request.getString("no.dalletro.mobileticket.extras.publicKey");
        String encodedPublicKey = null;
        String encodedTicketIds = null;
        String url;
        try {
            // A slash becomes "%2f" before encoding, and the result is encoded a second time when
            // appended below, so a "/" in the key reaches the URL as "%25252f". A null public key
            // throws NullPointerException out of execute, because only the encoding exception is
            // caught here.
            encodedPublicKey = URLEncoder.encode(publicKey.replace("/", "%2f"), "UTF-8");
            encodedTicketIds = URLEncoder.encode(ticketIds.replace("/", "%2f"), "UTF-8");

            StringBuilder urlBuilder = new StringBuilder();
            // The URL has the form ticketJsonUrl +
            // "device_hash/<hash>/public_key/<publicKey>/known/<ids>". Known ids "5,7" appear as
            // "5%252C7".
            urlBuilder.append(ApiUrls.ticketJsonUrl).append("device_hash").append("/")
                    .append(request.getString("no.dalletro.mobileticket.extras.deviceHash")).append("/")
                    .append("public_key").append("/")
                    .append(URLEncoder.encode(encodedPublicKey, "UTF-8")).append("/");
            // With no known ids the URL ends in "known/".
            urlBuilder.append("known").append("/").append(URLEncoder.encode(encodedTicketIds, "UTF-8"));
            url = (urlBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset that every Java platform must support, so this branch is not
            // expected to run.
            throw new TicketListUrlException(this, "Url encoding problem");
        }

        HashMap<String, String> postData = new HashMap<String, String>();

        // The credentials travel as the POST parameters usr and pwd, not in the URL.
        String userName = request.getString("no.dalletro.mobileticket.extras.userName");
        postData.put("usr", userName);

        String userPwd = request.getString("no.dalletro.mobileticket.extras.userPwd");
        postData.put("pwd", userPwd);

        RestResponse response;
        try {
            // Code 4 is the same code that UserLoginOperation uses for its request carrying the
            // same usr and pwd parameters.
            response = RestClient.execute(url, 4, postData);
            String ticketJson = response.body;

            ArrayList<Ticket> tickets = TicketListFactory.parseTickets(context, ticketJson);
            // Legacy mode only expires tickets and never deletes them. currentTickets holds only
            // states 0 and 1, so any id match with a server ticket in state 2 expires the local
            // one. For example, local ticket 5 in state 1 against server ticket 5 in state 2 is
            // expired.
            if(AppConfig.isLegacyMode()) {
                for(Ticket ticketClient : currentTickets) {
                    for(Ticket ticketServer : tickets) {
                        if((ticketClient.ticketId == ticketServer.ticketId) && (ticketServer.internalState == 2) && (ticketClient.internalState != ticketServer.internalState)) {
                            ticketClient.expire(context);
                        }
                    }
                }
            } else {
                // Outside legacy mode, every stored ticket in any state is compared with the
                // server list, and deleted starts as false only for the empty-table case.
                boolean deleted = false;
                Cursor cursor = context.getContentResolver().query(TicketTable.contentUri, null, null, null, null);
                ArrayList<Ticket> tickets_list = TicketQueries.cursorToTickets(cursor);
                cursor.close();
                for(Ticket ticketClient : tickets_list) {
                    deleted = true; // a local ticket missing from the server response is deleted
                    for(Ticket ticketServer : tickets) {
                        // The break stops at the first server ticket with the same id, so a later
                        // server entry with that id is never examined.
                        if(ticketClient.ticketId == ticketServer.ticketId) {
                            deleted = false;
                            // Example: local ticket 9 in state 1 against server ticket 9 in state
                            // 2 is expired and kept, while a local ticket 4 with no server match
                            // reaches the delete below.
                            if((ticketServer.internalState == 2) && (ticketClient.internalState != ticketServer.internalState)) {
                                ticketClient.expire(context);
                                deleted = false;
                            }
                            break;
                        }
                    }
                    if(deleted) {
                        // The row is matched through wsIdSelection, with the local ticket id as
                        // the only argument.
                        context.getContentResolver().delete(TicketTable.contentUri, TicketQueries.wsIdSelection, new String[] {String.valueOf(ticketClient.ticketId)});
                    }
                }
            }

            // Stop names are resolved for every server ticket. An id of 0 or below means no stop,
            // so the query is skipped and the name field is left unset.
            for(Ticket ticket : tickets) {
                if(ticket.getFromBusStopId() > 0) {
                    String where = BusStopMapper.wsIdEqualsSelection;
                    String[] whereArgs = { Integer.toString(ticket.getFromBusStopId()) };
                    // The query requests stopNameColumns and reads the name from column index 1 of
                    // the first row; when no stop row has that id, the name stays unset.
                    Cursor fromStopCursor = context.getContentResolver().query(BusStopTable.contentUri, BusStopMapper.stopNameColumns, where, whereArgs, null);
                    if(fromStopCursor != null) {
                        DatabaseUtils.dumpCursorToString(fromStopCursor);
                        if(fromStopCursor.moveToFirst()) {
                            ticket.fromBusStopName = fromStopCursor.getString(1);
                        }
                        fromStopCursor.close();
                    }
                }
                if(ticket.getToBusStopId() > 0) {
                    String where = BusStopMapper.wsIdEqualsSelection;
                    String[] whereArgs = { Integer.toString(ticket.getToBusStopId()) };
                    // This is the same lookup as for the from stop, applied to the destination
                    // stop id.
                    Cursor toStopCursor = context.getContentResolver().query(BusStopTable.contentUri, BusStopMapper.stopNameColumns, where, whereArgs, null);
                    if(toStopCursor != null) {
                        if(toStopCursor.moveToFirst()) {
                            ticket.toBusStopName = toStopCursor.getString(1);
                        }
                        toStopCursor.close();
                    }
                }
            }

            // When the server list is empty nothing is inserted. Outside legacy mode, the loop
            // above has already deleted every local ticket, because none of them found a match.
            int ticketListSize = tickets.size();
            Log.d("TicketListOperation", "ticketListSize = " +ticketListSize);
            if (tickets != null && ticketListSize > 0) {
                ContentValues[] arrayOfContentValues = new ContentValues[ticketListSize];
                for (int i = 0; i < ticketListSize; i++) {
                    // Each ticket is converted to ContentValues so that the whole list goes to the
                    // provider in one bulkInsert.
                    arrayOfContentValues[i] = TicketQueries.toContentValues(tickets.get(i));
                }
                // If any conversion returned null, no ticket from this reply is inserted at all,
                // so a partial list is not written by this block.
                boolean allValuesPresent =  true;
                for(int i=0; i < arrayOfContentValues.length; i++){
                    if(arrayOfContentValues[i]==null){
                        allValuesPresent =  false;
                    }
                }
                if(allValuesPresent) {
                    context.getContentResolver().bulkInsert(TicketTable.contentUri, arrayOfContentValues);
                }
            }
        } catch (IllegalStateException e) {
            // String.valueOf turns a null message into the text "null" before logging.
            Log.d("TicketListFactory-IllegalStateException", String.valueOf(e.getMessage()));
            throw new ConnectionException();
        } catch (IOException e) {
            Log.d("TicketListFactory-IOException", e.getMessage());
            throw new ConnectionException();
        } catch (URISyntaxException e) {
            Log.d("TicketListFactory-URISyntaxException", e.getMessage());
            throw new ConnectionException();
        } catch (ServiceException e) {
            Log.d("TicketListFactory-RestClientException", e.getMessage());
            // The service's details become the message, and the original exception is kept as the
            // cause.
            throw new TicketListRestException(this, e.getDetails(), e);
        } catch (JSONException e) {
            Log.d("TicketListFactory-JSONException", e.getMessage());
            // Unlike BusStopListOperation, a JSON parse failure here is reported as a connection
            // problem, not with its own exception type.
            throw new ConnectionException();
        } catch(RuntimeException e) {
            // Any other runtime failure, such as a provider constraint error from the bulk insert,
            // is logged and shown to the user as a toast with error code 101, then wrapped.
            Log.d("TicketListFactory-RestClientException", String.valueOf(e.getMessage()));
            // The exact SQLite unique-constraint message for ws_id selects the branch that shows
            // the toast through the application context. Both branches show the same title, text
            // and icon.
            if("column ws_id is not unique (code 19)".equals(e.getMessage())) {
                Log.e("ERROR Code- 101" , "DEVELOPER HAVE PROBABLY UPDATED THE PROVIDER WITHOUT CHANGING THE TICKET INSERT BULK. SEE THE RRDbhandling.TicketHandling.stringBuilderInsertAndIgnore for closer explanation");
                ToastHelper.showToast(context.getApplicationContext(), context.getString(R.string.header_title_error), context.getString(R.string.error_could_not_download_all_tickets, 101), context.getResources().getDrawable(R.drawable.ic_warning));
            } else {
                Log.e("ERROR Code- 101" , "COULD BE THIS: DEVELOPER HAVE PROBABLY UPDATED THE PROVIDER WITHOUT CHANGING THE TICKET INSERT BULK. SEE THE RRDbhandling.TicketHandling.stringBuilderInsertAndIgnore for closer explanation");
                ToastHelper.showToast(context, context.getString(R.string.header_title_error), context.getString(R.string.error_could_not_download_all_tickets, 101), context.getResources().getDrawable(R.drawable.ic_warning));
            }
            throw new TicketListRuntimeException(this, e);
        }
        return null;
    }

    /**
     * Returns the stored tickets whose internal state is 0 or 1, ordered by wsIdDescOrder. When no
     * rows match, the cursor is not converted and an empty list is returned.
     */
    public ArrayList<Ticket> getCurrentTickets(Context context) {
        ArrayList<Ticket> current_tickets = new ArrayList<Ticket>();

        Cursor stat_cursor = context.getContentResolver().query(TicketTable.contentUri, null, TicketColumn.INTERNAL_CURRENT_STATE + " = 0 OR " + TicketColumn.INTERNAL_CURRENT_STATE + " = 1", null, TicketQueries.wsIdDescOrder);
        if(stat_cursor.getCount() > 0) {
            current_tickets = TicketQueries.cursorToTickets(stat_cursor);
        }
        stat_cursor.close();
        return current_tickets;
    }

    /**
     * Joins the ticket ids with commas and no trailing comma: ids 7 and 5 give "7,5", and an empty
     * list gives an empty string.
     */
    public String joinTicketIds(ArrayList<Ticket> tickets) {
        String ticketIds = "";
        int ticketCount = tickets.size();
        if(ticketCount > 0) {
            for(int i=0; i < ticketCount; i++) {
                ticketIds += tickets.get(i).ticketId + ",";
            }
            // Drops the comma appended after the last id.
            ticketIds = ticketIds.substring(0, ticketIds.length() - 1);
        }
        return ticketIds;
    }
}
