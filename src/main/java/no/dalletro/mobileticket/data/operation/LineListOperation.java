/*
 * Downloads the lines sold under one product and stores them in the local provider, together with
 * their stops for some topologies. The product id and topology name from the request form the URL
 * and steer the parsing. Once the JSON is parsed, that product's existing stops and lines are
 * deleted and the new rows are bulk-inserted. For the stop_stop and zone_zone_simple topologies,
 * each line's stops are inserted as well, with one bulk insert per line. Failures map to
 * ConnectionException or to line-specific request exceptions, and the method returns null.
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
import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.mobileticket.data.factory.LineListFactory;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.data.provider.LineTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.ServerResponse;
import no.dalletro.util.BusStopMapper;
import no.dalletro.util.LineMapper;

import org.json.JSONException;

public class LineListOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {
        
        HashMap<String, String> postData = new HashMap<String, String>();
        String productID = request.getString("product_id");
        String productTopologyName = request.getString("product_topology_name");

        // For example, product id 5 gives lineJsonUrl + product/5. No format suffix is added to
        // this URL.
        String url = ApiUrls.lineJsonUrl + "product/" + productID;
        Log.d("LineListOperation", "url = " + url);

        try {
            ServerResponse httpResponse = HttpRequestSender.sendRequest(url, 0, postData);
            
            String jsonResponse = httpResponse.body;
            
            // Integer.parseInt throws NumberFormatException for a null or non-numeric product id,
            // and the handler below turns it into a LineListNumberException.
            ArrayList<TicketOrder> lines = LineListFactory.parseLines(jsonResponse, Integer.parseInt(productID), productTopologyName);

            // Old stops and lines are deleted after the body is parsed. If parsing or the number
            // conversion fails, the product keeps its rows.
            context.getContentResolver().delete(BusStopTable.contentUri, BusStopMapper.productSelection, new String[]{String.valueOf(productID)});
            // Stops are removed before lines, and only the rows matching this product id are
            // removed.
            context.getContentResolver().delete(LineTable.contentUri, LineMapper.productSelection, new String[]{String.valueOf(productID)});

            int size = lines.size();
            if (lines != null && size > 0) {
                ContentValues[] values = new ContentValues[size];
                
                for (int ii = 0; ii < size; ii++) {
                    values[ii] = LineMapper.lineToValues(lines.get(ii));
                    // productTopologyName must not be null here, or equals throws
                    // NullPointerException. Every other topology stores its lines without stops.
                    if (productTopologyName.equals("stop_stop") || productTopologyName.equals("zone_zone_simple")) {
                        int stopsCount = lines.get(ii).stops.size();
                        ContentValues[] stops = new ContentValues[stopsCount];
                        
                        for (int ss = 0; ss < stopsCount; ss++) {
                            stops[ss] = BusStopMapper.stopToValues(lines.get(ii).stops.get(ss));
                        }
                        
                        // Each line's stops are inserted inside the loop. The line rows themselves
                        // all go in together after the loop ends.
                        context.getContentResolver().bulkInsert(BusStopTable.contentUri, stops);
                    }
                }
                context.getContentResolver().bulkInsert(LineTable.contentUri, values);
            }

        } catch (IllegalStateException e) {
            // Transport failures lose their detail and become a plain ConnectionException.
            throw new ConnectionException();
        } catch (IOException e) {
            throw new ConnectionException();
        } catch (URISyntaxException e) {
            throw new ConnectionException();
        } catch (ServiceException e) {
            // The server's detail text becomes the exception message.
            throw new LineListException(this, e.getDetails(), e);
        } catch (NumberFormatException e) {
            throw new LineListNumberException(this, "fee list could not parse json", e);
        } catch (JSONException e) {
            throw new LineListParseException(this, "fee list could not parse json", e);
        }

        return null;
    }
}
