/*
 * Fetches current vehicle positions from a web service and returns them parcelled in a bundle. The
 * customer id, user name and password from the request are sent as POST form parameters. The XML
 * reply is parsed into a list of vehicles. Parse errors are only logged, and in that case the
 * bundle holds a null list under the result key.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.network.NetworkConnection.Method;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import no.dalletro.mobileticket.data.factory.VehicleXmlParser;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

public class VehiclePositionOperation implements Operation {
	String tag = VehiclePositionOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request) {
		Bundle result = new Bundle();
		// Stays null unless parsing succeeds, and it is put into the bundle either way.
		ArrayList vehicles = null;
		
		String sagaCustomerId = request.getString("no.dalletro.mobileticket.extras.saga_customer_id");
		String sagaUserName = request.getString("no.dalletro.mobileticket.extras.saga_username");
		String sagaPassword = request.getString("no.dalletro.mobileticket.extras.saga_password");

		// All three values come from request extras and are sent exactly as given, even when null.
		BasicNameValuePair customerIdPair = new BasicNameValuePair("CustomerId", sagaCustomerId);
		BasicNameValuePair userNamePair = new BasicNameValuePair("UserName", sagaUserName);
        BasicNameValuePair passwordPair = new BasicNameValuePair("Password", sagaPassword);

        ArrayList<BasicNameValuePair> reqParameters = new ArrayList<BasicNameValuePair>();
        reqParameters.add(customerIdPair);
        reqParameters.add(userNamePair);
        reqParameters.add(passwordPair);

        // The mobileticket.vehicleUrl system property can override the endpoint.
        String url = System.getProperty("mobileticket.vehicleUrl", "https://webservices.sagasystem.net/get/positions.asmx/GetVehiclePositions");
		Log.d("GetVehiclesPosition", "url = " + url);

		// This is where the data is fetched from.
		final
		NetworkConnection httpRequest = new NetworkConnection(context, url);
		// Uses POST so that the three credential pairs are sent as form parameters.
		httpRequest.setMethod(Method.POST);
		httpRequest.setParameters(reqParameters);
		ConnectionResult httpResponse = httpRequest.execute();
		String resp = httpResponse.body;

		try {
			// XML, I/O and date parse errors are all handled the same way below: each is logged,
			// and the method goes on with a null list.
			vehicles = VehicleXmlParser.parseVehicles(resp);
		} catch (XmlPullParserException e) {
			// We couldn't parse the response.
			Log.d(tag, "Exception, Could not get vehicles: " + e.getMessage());
		} catch (IOException e) {
			Log.d(tag, "Exception, Could not get vehicles: " + e.getMessage());
		} catch (ParseException e) {
			Log.d(tag, "Exception, Could not get vehicles: " + e.getMessage());
		}
		
		// The list is stored under the saga_result key even when it is null, so readers must check
		// for null.
		result.putParcelableArrayList("no.dalletro.mobileticket.extras.saga_result", vehicles);
		
		return result;
	}

}
