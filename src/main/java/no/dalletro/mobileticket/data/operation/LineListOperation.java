package no.dalletro.mobileticket.data.operation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.a.c;
import com.foxykeep.datadroid.d.f;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.mobileticket.data.factory.LineListFactory;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.data.provider.LineTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.HttpResponse2;
import no.dalletro.util.BusStopMapper;
import no.dalletro.util.LineMapper;

import org.json.JSONException;

/**
 * Fetches the lines of one product and replaces that product's stops and lines with them.
 */
public class LineListOperation implements f {

    @Override
    public Bundle a(Context context, Request request) throws c {
        
        HashMap<String, String> postData = new HashMap<String, String>();
        String productID = request.c("product_id");
        String productTopologyName = request.c("product_topology_name");

        String url = ApiUrls.lineJsonUrl + "/product/" + productID;
        Log.d("LineListOperation", "url = " + url);

        try {
            HttpResponse2 httpResponse = HttpRequestSender.sendRequest(url, 0, postData);
            
            // Old stops and lines are deleted before the body is parsed. If parsing or the number
            // conversion then fails, the product is left with no rows.
            context.getContentResolver().delete(BusStopTable.CONTENT_URI, BusStopMapper.productSelection, new String[]{String.valueOf(productID)});
            context.getContentResolver().delete(LineTable.CONTENT_URI, LineMapper.productSelection, new String[]{String.valueOf(productID)});

            String jsonResponse = httpResponse.body;
            
            // productID must be an integer string. If it is not, a NumberFormatException is thrown
            // here and rethrown as LineListNumberException.
            ArrayList<TicketOrder> ticketList = LineListFactory.parseLines(jsonResponse, Integer.parseInt(productID), productTopologyName);
            int size = ticketList.size();
            if (ticketList != null && size > 0) {
                ContentValues[] values = new ContentValues[size];
                
                for (int ii = 0; ii < size; ii++) {
                    values[ii] = LineMapper.lineToValues(ticketList.get(ii));
                    // Stops are stored only for the stop_stop and zone_zone_simple topologies.
                    // Each line's stops go in a separate batch before any line rows are inserted.
                    if (productTopologyName.equals("stop_stop") || productTopologyName.equals("zone_zone_simple")) {
                        int stopsCount = ticketList.get(ii).tickets.size();
                        ContentValues[] stops = new ContentValues[stopsCount];
                        
                        for (int ss = 0; ss < stopsCount; ss++) {
                            stops[ss] = BusStopMapper.stopToValues(ticketList.get(ii).tickets.get(ss));
                        }
                        
                        int inserted = context.getContentResolver().bulkInsert(BusStopTable.CONTENT_URI, stops);
                    }
                }
                // All lines are inserted in a single batch after every stop batch has run.
                int inserted = context.getContentResolver().bulkInsert(LineTable.CONTENT_URI, values);
            }

        } catch (IllegalStateException e) {
            throw new c();
        } catch (IOException e) {
            throw new c();
        } catch (URISyntaxException e) {
            throw new c();
        } catch (ServiceException e) {
            throw new LineListException(this, e.getDetails(), e);
        } catch (NumberFormatException e) {
            throw new LineListNumberException(this, "fee list could not parse json", e);
        } catch (JSONException e) {
            throw new LineListParseException(this, "fee list could not parse json", e);
        }

        // Results reach callers only through the stop and line tables, so the bundle is always
        // null.
        return null;
    }
}
