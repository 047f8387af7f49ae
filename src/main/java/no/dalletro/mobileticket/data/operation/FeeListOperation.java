/*
 * Fetches the fees for one chosen product, line, route and stop pair from the server, and replaces
 * the local fee table with them. Values from the request and the stored user's special fee id are
 * built into a path-style URL. The JSON body is parsed into Fee objects, every fee row is deleted,
 * and the parsed fees are bulk-inserted. Transport failures come out as a plain
 * ConnectionException, while service and JSON errors become fee-specific request exceptions.
 * Nothing is returned in a bundle, so callers read the results from the content provider.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.factory.TicketTypeListFactory;
import no.dalletro.mobileticket.data.provider.FeeTypeTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.ServerResponse;
import no.dalletro.util.FeeMapper;
import no.dalletro.util.StringUtils;

import org.json.JSONException;

public class FeeListOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        
        UserPreferences preferences = new UserPreferences(context);
        String specialID = preferences.getUser().feeSpecialId;
        int startID = request.getInt("fee_list_stop_1");
        int endID = request.getInt("fee_list_stop_2");
        int routeID = request.getInt("fee_list_route_id");
        int productID = request.getInt("chosen_product_id");
        // Starts at 0 so that a missing or non-numeric line still gives a valid number in the
        // path.
        int lineID = 0;
        
        try {
            lineID = Integer.parseInt(request.getString("line"));
        } catch (Exception e) {
            // line stays 0 when missing or not a number
        }

        // For product 3, line 0, route 12 and stops 4 and 9, this gives feeUrl +
        // product/3/line/0/route/12/stop_1/4/stop_2/9.
        String url = ApiUrls.feeUrl + "product/" + productID + "/line/" + lineID + "/route/" + routeID + "/stop_1/"
                + startID + "/stop_2/" + endID;

        // The special segment is added only when an id is present. For example, id 7 turns
        // .../stop_2/9 into .../stop_2/9/special/7.
        if (!StringUtils.isEmpty(specialID)) {
            url = url + "/special/" + specialID;
        }
        // The format, platform and version segments always close the URL, after the optional
        // special segment.
        url = url + "/format/json/p/android/v/1/";
        Log.d("TicketTypeListOperation", "url = " + url + " route_id = " + routeID);

        HashMap<String, String> postData = new HashMap<String, String>();
        
        try {
            // Sends with method code 0 and an empty parameter map, since every filter value
            // travels in the URL path.
            ServerResponse httpResponse = HttpRequestSender.sendRequest(url, 0, postData);

            String jsonResponse = httpResponse.body;

            // Parsing runs before the delete below, so a JSON failure leaves the existing fee rows
            // as they were.
            ArrayList<Fee> ticketTypeList = TicketTypeListFactory.parseTicketTypes(jsonResponse, true, routeID, lineID, productID);

            String[] selectionArgs = new String[] {
                    String.valueOf(routeID), String.valueOf(productID), String.valueOf(lineID) };

            // Deletes every fee row, not only the rows for this route, product and line, so the
            // table afterwards holds just this query's fees.
            context.getContentResolver().delete(FeeTypeTable.contentUri, null, null);

            final int size = ticketTypeList.size();
            if (ticketTypeList != null && size > 0) {
                // Each fee is mapped together with the line and product ids of this query. An
                // empty result leaves the table empty after the delete above.
                ContentValues[] values = new ContentValues[size];
                for (int ii = 0; ii < size; ii++) {
                    values[ii] = FeeMapper.feeToValues(ticketTypeList.get(ii), lineID, productID);
                }
                context.getContentResolver().bulkInsert(FeeTypeTable.contentUri, values);
            }

        } catch (IllegalStateException e) {
            // Illegal state, I/O and URI errors all lose their detail and become a
            // ConnectionException with no message.
            throw new ConnectionException();
        } catch (IOException e) {
            throw new ConnectionException();
        } catch (URISyntaxException e) {
            throw new ConnectionException();
        } catch (ServiceException e) {
            // The server's detail text becomes the exception message.
            throw new FeeListException(this, e.getDetails(), e);
        } catch (JSONException e) {
            throw new FeeListParseException(this, "fee list could not parse json", e);
        }

        // Returns null, because the results are delivered only through the fee table.
        return null;
    }
}
