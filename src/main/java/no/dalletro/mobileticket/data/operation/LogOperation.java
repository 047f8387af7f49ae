/*
 * Posts a single log message to the server's log endpoint and ignores any failure. The message is
 * read from the request and sent as the sMessage parameter with method code 1. The method always
 * returns null, so callers get no sign of success or failure.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;

public class LogOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) {
	    String sMessage = request.getString("no.dalletro.mobileticket.extras.log.sMessage");
        HashMap<String, String> postData = new HashMap<String, String>();
        // A null message is still stored, since HashMap accepts null values.
        postData.put("sMessage", sMessage);
        
        String feedbackURL = ApiUrls.logJsonUrl;

        try {
            HttpRequestSender.sendRequest(feedbackURL, 1, postData);
        } catch (IllegalStateException e) {
            // a failed log upload is ignored
        } catch (IOException e) {
        } catch (URISyntaxException e) {
        } catch (ServiceException e) {
        }
		
		return null;
	}

}
