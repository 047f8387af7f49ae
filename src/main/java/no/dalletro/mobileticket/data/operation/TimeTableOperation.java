package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.c.a;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.c.c;
import com.foxykeep.datadroid.d.f;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.util.StringUtils;

/**
 * Downloads the timetable and returns it unless the stored Last-Modified value is the same as or
 * later than the server's.
 */
public class TimeTableOperation implements f {
	String tag = TimeTableOperation.class.getSimpleName();
	UserPreferences dbHelper;

	@Override
	public Bundle a(Context context, Request request) {
		dbHelper = new UserPreferences(context);
		Bundle result = new Bundle();

		String url = "http://www.coachline.example/timetable.xml";
		Log.d("NBTimeTable", "url = " + url);

		// This is where the data is fetched from.
		final
		a httpRequest = new a(context, url);
		httpRequest.a(c.GET);
		b httpResponse = null;
		boolean needUpdate = true;
		httpResponse = httpRequest.a();
		Map<String, List<String>> headerMap = httpResponse.a;
		String lastModified = null;
		try {
			if (headerMap.containsKey("Last-Modified")) {
				// The header list prints as [value], so the brackets become spaces, which the date
				// parsing tolerates.
				lastModified = headerMap.get("Last-Modified").toString().replace('[', ' ').replace(']', ' ');
				Calendar newDate = Calendar.getInstance();
				newDate.setTime(new Date(lastModified));

				String currentLastModified = dbHelper.getNbTimetableLastModified();
				if (!StringUtils.isEmpty(currentLastModified)) {
					Calendar oldDate = Calendar.getInstance();
					oldDate.setTime(new Date(currentLastModified));

					if (!newDate.after(oldDate)) {
						needUpdate = false;
					}
				}
			}
		} catch (Exception e) {}
		if (needUpdate) {
		    String timetableData = httpResponse.b;
		    
		    if (!StringUtils.isEmpty(timetableData)) {
		        result.putString("bundle_nb_time_table_data", timetableData);
		        // lastModified is null when the header is missing. The stored value is not updated
		        // here.
		        result.putString("bundle_nb_time_table_last_modified", lastModified);
		    }
		}

		return result;
	}

}
