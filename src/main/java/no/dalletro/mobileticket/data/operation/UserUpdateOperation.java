package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.a.b;
import com.foxykeep.datadroid.a.c;
import com.foxykeep.datadroid.d.f;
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

/**
 * Sends user changes together with credentials and returns the HTTP status code.
 */
public class UserUpdateOperation implements f {

	@Override
	public Bundle a(Context context, Request request) throws c, b {
		HashMap<String, String> postData = new HashMap<String, String>();
		
		final UserPreferences userPreferences = new UserPreferences(context);
		
		// A null value here fails at toRequestMap below.
		User userData = (User) request.d("no.dalletro.mobileticket.extras.getUserData");

		String userName = request.c("no.dalletro.mobileticket.extras.userName");
		postData.put("usr", userName);
		
		String userPwd = request.c("no.dalletro.mobileticket.extras.userPwd");
		postData.put("pwd", userPwd);
		
		// Runs after usr and pwd are put, so the map it receives already holds them.
		postData = userData.toRequestMap(postData);

		RestResponse response;
		try {
			response = RestClient.execute(ApiUrls.userJsonUrl, 6, postData);

			Bundle bundle = new Bundle();
			// The status code goes under the key other operations use for a User parcel.
			bundle.putInt("no.dalletro.mobileticket.extras.userAddEditData", response.statusCode);
			// The password is saved locally only after the call returns, and only when a non-empty
			// one was given.
			if(!StringUtils.isEmpty(userData.password)) {
				userPreferences.savePassword(userData.password);
			}
			return bundle;
		} catch (IllegalStateException e) {
			throw new c();
		} catch (IOException e) {
			throw new c();
		} catch (URISyntaxException e) {
			throw new c();
		} catch (ServiceException e) {
			throw new UserUpdateException(this, e.getDetails(), e);
		}
				
	}

}
