/*
 * Downloads the timetable and returns its text only when the server's copy is newer than the one
 * recorded in user preferences. It issues a GET, reads the Last-Modified header, and compares that
 * date with the stored last-modified value. An equal or older date skips the body. The result
 * bundle carries the body and its Last-Modified text, or nothing when no update is needed or the
 * body is empty. This method reads the stored date but never writes it.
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

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.util.StringUtils;

public class TimeTableOperation implements Operation {
	String tag = TimeTableOperation.class.getSimpleName();
	UserPreferences preferences;

	@Override
	public Bundle execute(Context context, Request request) {
		preferences = new UserPreferences(context);
		Bundle result = new Bundle();

		// The mobileticket.timetableUrl system property can override the URL.
		String url = System.getProperty("mobileticket.timetableUrl", "http://www.coachline.example/timetable.xml");
		Log.d("NBTimeTable", "url = " + url);

		// This is where the data is fetched from.
		final
		NetworkConnection httpRequest = new NetworkConnection(context, url);
		httpRequest.setMethod(Method.GET);
		ConnectionResult httpResponse = null;
		boolean needUpdate = true;
		httpResponse = httpRequest.execute();
		Map<String, List<String>> headerMap = httpResponse.headerMap;
		String lastModified = null;
		try {
			if (headerMap.containsKey("Last-Modified")) {
				// The header's value list prints inside square brackets. The brackets become
				// spaces, leaving date text for the Date(String) constructor to parse.
				lastModified = headerMap.get("Last-Modified").toString().replace('[', ' ').replace(']', ' ');
				Calendar newDate = Calendar.getInstance();
				newDate.setTime(new Date(lastModified));

				String currentLastModified = preferences.getNbTimetableLastModified();
				// With no stored date, any timetable that carries a header counts as new.
				if (!StringUtils.isEmpty(currentLastModified)) {
					Calendar oldDate = Calendar.getInstance();
					oldDate.setTime(new Date(currentLastModified));

					// Only a strictly later date triggers an update. An identical Last-Modified
					// value leaves needUpdate false.
					if (!newDate.after(oldDate)) {
						needUpdate = false;
					}
				}
			}
		} catch (Exception e) {}
		// needUpdate also stays true when the header is missing, or when any step of reading or
		// comparing the dates throws.
		if (needUpdate) {
		    String timetableData = httpResponse.body;
		    
		    if (!StringUtils.isEmpty(timetableData)) {
		        result.putString("bundle_nb_time_table_data", timetableData);
		        // Without a Last-Modified header this key holds null.
		        result.putString("bundle_nb_time_table_last_modified", lastModified);
		    }
		}

		return result;
	}

}
