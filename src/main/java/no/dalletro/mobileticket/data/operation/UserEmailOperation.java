/*
 * Posts the user's e-mail address to the user endpoint with receipt e-mails switched on. The User
 * parsed from the reply is returned in a bundle under the userAddEditData key. Transport and
 * service failures are each wrapped in a separate request exception that keeps the cause, while a
 * parse failure is swallowed.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.factory.UserJsonParser;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.rest.RestClient;
import no.dalletro.mobileticket.rest.RestResponse;

import org.json.JSONException;

public class UserEmailOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws CustomRequestException {
		HashMap<String, String> postData = new HashMap<String, String>();

		String userEmail = request.getString("no.dalletro.mobileticket.extras.userEmail");
		postData.put("email", userEmail);
		// email_receipts is sent as "1" on every call, so this request turns receipts on but
		// cannot turn them off.
		postData.put("email_receipts", "1");

		Bundle bundle = null;

		RestResponse response;
		try {
			// Code 1 is the same code that UserEmailResetOperation uses when posting to this
			// endpoint.
			response = RestClient.execute(ApiUrls.userJsonUrl, 1, postData);

			String userJsonString = response.body;
			User user = UserJsonParser.parseUser(userJsonString);

			// The bundle is created only after parsing succeeds, so a JSON error leaves the
			// returned value null and callers must check for it.
			bundle = new Bundle();
			bundle.putParcelable("no.dalletro.mobileticket.extras.userAddEditData", user);
		} catch (JSONException e) {
			// an unparsable response yields no bundle
		} catch (IllegalStateException e) {
			throw new UserEmailStateException(this, e);
		} catch (IOException e) {
			throw new UserEmailIoException(this, e);
		} catch (URISyntaxException e) {
			throw new UserEmailUriException(this, e);
		} catch (ServiceException e) {
			// The service's details become the message, and the original exception is kept as the
			// cause.
			throw new UserEmailRestException(this, e.getDetails(), e);
		}
        return bundle;
	}
}
