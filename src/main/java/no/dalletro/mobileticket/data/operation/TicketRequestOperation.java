/*
 * Sends the user's credentials to the card endpoint, using an HTTP method code taken from the
 * request, and reports back the outcome. The returned bundle always carries the method code and a
 * response string. That string holds the server body only for code 7 and is empty for every other
 * code. Transport failures become ConnectionException, and service errors become a
 * TicketRequestException.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.exception.ServiceException;
import no.dalletro.mobileticket.net.HttpRequestSender;
import no.dalletro.mobileticket.net.ServerResponse;

public class TicketRequestOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException {

        // Starts empty, so every method code other than 7 returns an empty string.
        String responseBody = "";
        String usr = request.getString("no.dalletro.mobileticket.extras.userName");
        String pwd = request.getString("no.dalletro.mobileticket.extras.userPwd");
        int method = request.getInt("no.dalletro.mobileticket.extras.http.method");

        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("usr", usr);
        postData.put("pwd", pwd);

        try {
            // The method code from the request is passed straight through, so the same endpoint
            // serves several kinds of card request.
            ServerResponse httpResponse = HttpRequestSender.sendRequest(ApiUrls.cardJsonUrl, method, postData);
            // only request method 7 passes the response body on
            if (method == 7) {
                responseBody = httpResponse.body;
            }
        } catch (IllegalStateException e) {
            throw new ConnectionException();
        } catch (IOException e) {
            throw new ConnectionException();
        } catch (URISyntaxException e) {
            throw new ConnectionException();
        } catch (ServiceException e) {
            throw new TicketRequestException(this, e.getDetails(), e);
        }

        Bundle b = new Bundle();
        b.putString("no.dalletro.mobileticket.extras.response", responseBody);
        // The method code is echoed back so that the receiver can tell which request this result
        // answers.
        b.putInt("no.dalletro.mobileticket.extras.http.method", method);
        return b;
    }
}
