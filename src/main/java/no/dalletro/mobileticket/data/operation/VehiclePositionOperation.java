package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.c.a;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.c.c;
import com.foxykeep.datadroid.d.f;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import no.dalletro.mobileticket.data.factory.VehicleXmlParser;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts the customer ID, user name and password as form fields, and returns the parsed vehicles
 * under the result key.
 */
public class VehiclePositionOperation implements f {
	String tag = VehiclePositionOperation.class.getSimpleName();

	@Override
	public Bundle a(Context context, Request request) {
		Bundle result = new Bundle();
		ArrayList vehicles = null;
		
		String sagaCustomerId = request.c("no.dalletro.mobileticket.extras.saga_customer_id");
		String sagaUserName = request.c("no.dalletro.mobileticket.extras.saga_username");
		String sagaPassword = request.c("no.dalletro.mobileticket.extras.saga_password");

		BasicNameValuePair bcusId = new BasicNameValuePair("CustomerId", sagaCustomerId);
		BasicNameValuePair busr = new BasicNameValuePair("UserName", sagaUserName);
        BasicNameValuePair bpwd = new BasicNameValuePair("Password", sagaPassword);

        // The fields are sent in this order: CustomerId, UserName, Password.
        ArrayList<BasicNameValuePair> reqParameters = new ArrayList<BasicNameValuePair>();
        reqParameters.add(bcusId);
        reqParameters.add(busr);
        reqParameters.add(bpwd);

        String url = "https://webservices.sagasystem.net/get/positions.asmx/GetVehiclePositions";
		Log.d("GetVehiclesPosition", "url = " + url);

		// This is where the data is fetched from.
		final
		a httpRequest = new a(context, url);
		httpRequest.a(c.POST);
		httpRequest.a(reqParameters);
		b httpResponse = httpRequest.a();
		String resp = httpResponse.b;

		// On an XML, IO or parse failure, only a debug line is logged. vehicles stays null, so the
		// result then holds a null list.
		try {
			vehicles = VehicleXmlParser.parseVehicles(resp);
		} catch (XmlPullParserException e) {
			// We couldn't parse the response.
			Log.d(tag, "Exception, Could not get vehicles: " + e.getMessage());
		} catch (IOException e) {
			Log.d(tag, "Exception, Could not get vehicles: " + e.getMessage());
		} catch (ParseException e) {
			Log.d(tag, "Exception, Could not get vehicles: " + e.getMessage());
		}
		
		result.putParcelableArrayList("no.dalletro.mobileticket.extras.saga_result", vehicles);
		
		return result;
	}

}
