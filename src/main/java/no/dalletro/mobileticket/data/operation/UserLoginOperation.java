/*
 * Logs a user in by posting the user name and password to the user endpoint and parsing the reply
 * into a User. The user is stored with the password from the request and returned in a bundle
 * under the userAddEditData key. Any transport or parse failure becomes ConnectionException, and a
 * service error becomes UserLoginException with the service details.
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
import no.dalletro.mobileticket.data.factory.UserJsonParser;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.rest.RestClient;
import no.dalletro.mobileticket.rest.RestResponse;

import org.json.JSONException;

public class UserLoginOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, CustomRequestException {
        HashMap<String, String> postData = new HashMap<String, String>();

        String userName = request.getString("no.dalletro.mobileticket.extras.userName");
        postData.put("usr", userName);
        String userPwd = request.getString("no.dalletro.mobileticket.extras.userPwd");
        postData.put("pwd", userPwd);


        request.getString("no.dalletro.mobileticket.extras.userName");
        request.getString("no.dalletro.mobileticket.extras.userPwd");

        RestResponse response;
        try {
            // Code 4 is also the code TicketListOperation uses when it posts the same usr and pwd
            // pair.
            response = RestClient.execute(ApiUrls.userJsonUrl, 4, postData);

            String userJsonString = response.body;
            User user = UserJsonParser.parseUser(userJsonString);
            // The password from the request is set on the parsed user before saveUser, so both the
            // saved copy and the returned copy carry it.
            user.password = request.getString("no.dalletro.mobileticket.extras.userPwd");
            Bundle bundle = new Bundle();
            bundle.putParcelable("no.dalletro.mobileticket.extras.userAddEditData", user);

            // The user is saved only after a successful request and parse, so on any failure the
            // stored user is left unchanged.
            User.saveUser(context, user);

            return bundle;
        } catch (IllegalStateException e) {
            throw new ConnectionException();
        } catch (IOException e) {
            throw new ConnectionException();
        } catch (URISyntaxException e) {
            throw new ConnectionException();
        } catch (JSONException e) {
            // A malformed reply is reported as a connection problem, not as a login error.
            throw new ConnectionException();
        } catch (ServiceException e) {
            // The service's details become the message, and the original exception is kept as the
            // cause.
            throw new UserLoginException(this, e.getDetails(), e);
        }

    }
}
