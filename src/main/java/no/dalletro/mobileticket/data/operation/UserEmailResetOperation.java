/*
 * Posts an e-mail address to the user endpoint, ignoring the response body, and then clears the
 * stored user. Transport failures become ConnectionException and service errors become
 * UserEmailResetException. In either failure case the stored user is kept, because the clear runs
 * only after the call returns normally.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.rest.RestClient;

public class UserEmailResetOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, CustomRequestException {
		HashMap<String, String> postData = new HashMap<String, String>();

		// The address is read from the userName extra, not from the userEmail extra that
		// UserEmailOperation uses.
		String userEmail = request.getString("no.dalletro.mobileticket.extras.userName");
		postData.put("email", userEmail);

		try {
			// Code 1 is the same code that UserEmailOperation uses for this endpoint; only the
			// email parameter is posted here.
			RestClient.execute(ApiUrls.userJsonUrl, 1, postData);
		} catch (IllegalStateException e) {
			throw new ConnectionException();
		} catch (IOException e) {
			throw new ConnectionException();
		} catch (URISyntaxException e) {
			throw new ConnectionException();
		} catch (ServiceException e) {
			throw new UserEmailResetException(this, e.getDetails(), e);
		}
		
		// Clear the stored user once the reset e-mail has been requested
		User.clearStoredUser(context);
		
		// No bundle is returned, so callers learn of success only from the absence of an
		// exception.
		return null;
	}
}
