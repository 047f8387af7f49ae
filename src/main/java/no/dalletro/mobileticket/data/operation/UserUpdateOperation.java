/*
 * Sends a user's edited profile, together with the login credentials, to the user endpoint. The
 * response's status code is returned in a bundle under the userAddEditData key. The post map
 * starts with usr and pwd and is then extended by the User's toRequestMap. On success a non-empty
 * password from the edited user is saved in UserPreferences; failures become ConnectionException
 * or UserUpdateException.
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
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.rest.RestClient;
import no.dalletro.mobileticket.rest.RestResponse;
import no.dalletro.util.StringUtils;

public class UserUpdateOperation implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, CustomRequestException {
		HashMap<String, String> postData = new HashMap<String, String>();
		
		final UserPreferences userPreferences = new UserPreferences(context);
		
		// If the getUserData parcel is missing, the call to toRequestMap below throws
		// NullPointerException before any request is sent.
		User userData = (User) request.getParcelable("no.dalletro.mobileticket.extras.getUserData");

		String userName = request.getString("no.dalletro.mobileticket.extras.userName");
		postData.put("usr", userName);
		
		String userPwd = request.getString("no.dalletro.mobileticket.extras.userPwd");
		postData.put("pwd", userPwd);
		
		// The map returned by toRequestMap is the one that gets posted, so the reassignment keeps
		// whatever it added.
		postData = userData.toRequestMap(postData);

		RestResponse response;
		try {
			// Code 6 is used only by this update request among the operations here.
			response = RestClient.execute(ApiUrls.userJsonUrl, 6, postData);

			Bundle bundle = new Bundle();
			// The same key that login and e-mail use for a User parcelable carries an int status
			// code here.
			bundle.putInt("no.dalletro.mobileticket.extras.userAddEditData", response.statusCode);
			// The password is saved only after the call returns normally, so a failed update keeps
			// the previously stored password.
			if(!StringUtils.isEmpty(userData.password)) {
				userPreferences.savePassword(userData.password);
			}
			return bundle;
		} catch (IllegalStateException e) {
			throw new ConnectionException();
		} catch (IOException e) {
			throw new ConnectionException();
		} catch (URISyntaxException e) {
			throw new ConnectionException();
		} catch (ServiceException e) {
			// The service's details become the message, and the original exception is kept as the
			// cause.
			throw new UserUpdateException(this, e.getDetails(), e);
		}
				
	}

}
