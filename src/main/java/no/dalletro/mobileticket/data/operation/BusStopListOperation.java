/*
 * Downloads the bus stops of one route and replaces that route's rows in the bus stop content
 * provider. The route id from the request builds the URL, RestClient fetches the body, and
 * BusStopListFactory parses it into stops. Once parsing succeeds, the route's old rows are deleted
 * and the new stops are bulk-inserted. Transport failures become ConnectionException, and service
 * and JSON errors become the operation's own exceptions. The method returns no bundle.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.factory.BusStopListFactory;
import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.provider.BusStopColumn;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.rest.RestClient;
import no.dalletro.mobileticket.rest.RestResponse;
import no.dalletro.util.BusStopMapper;

import org.json.JSONException;

public class BusStopListOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, CustomRequestException {

		final int routeId = request.getInt("bus_stop_list_route_id");
		HashMap<String, String> postData = new HashMap<String, String>();

		StringBuilder urlBuilder = new StringBuilder();
		// For route 12 the URL becomes routeUrl followed by "12/format/json/p/android/v/1/".
		urlBuilder.append(ApiUrls.routeUrl).append(routeId)
		.append("/").append("format/json/p/android/v/1/");
		String url = urlBuilder.toString();

		RestResponse response;
		try {
			// The request is sent with code 0 and an empty parameter map, so no form data is
			// posted.
			response = RestClient.execute(url, 0, postData);

			String busStopJson = response.body;

			ArrayList<BusStop> busStops = BusStopListFactory.parseBusStops(busStopJson, routeId, context);

			// The selection matches only rows whose route column equals this route, so stops
			// stored for other routes are kept.
			String[] deleteArgs = new String[] { String.valueOf(routeId)};
			String deleteWhere = BusStopColumn.ROUTE_ID+" = ? ";
			// Old stops are deleted after parsing, so a parse error keeps the route's stored
			// stops.
			context.getContentResolver().delete(BusStopTable.contentUri, deleteWhere, deleteArgs);

			// An empty parsed list leaves the route with no stored stops, because the delete above
			// has already run.
			int busStopListSize = busStops.size();

			if (busStops != null && busStopListSize > 0) {
				// Each stop is mapped to ContentValues so that all rows reach the provider in a
				// single bulkInsert call.
				ContentValues[] arrayOfContentValues = new ContentValues[busStopListSize];
				for (int i = 0; i < busStopListSize; i++) {
					arrayOfContentValues[i] = BusStopMapper.stopToValues(busStops.get(i));
				}
				context.getContentResolver().bulkInsert(BusStopTable.contentUri, arrayOfContentValues);
			}
		} catch (IllegalStateException e) {
			// IllegalStateException, IOException and URISyntaxException all surface as a plain
			// ConnectionException, without their cause.
			throw new ConnectionException();
		} catch (IOException e) {
			throw new ConnectionException();
		} catch (URISyntaxException e) {
			throw new ConnectionException();
		} catch (ServiceException e) {
			// The service's details become the message, and the original exception is kept as the
			// cause.
			throw new BusStopListRestException(this, e.getDetails(), e);
		} catch (JSONException e) {
			throw new BusStopListParseException(this, "fee list could not parse json", e);
		}
        // On success the stops are available only through the provider.
        return null;
	}


}
