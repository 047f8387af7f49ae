package no.dalletro.mobileticket.net;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dalletro.mobileticket.exception.ServiceException;

/**
 * Sends one call to the backend. The method code's low two bits pick the verb (0 GET, 1 POST,
 * 2 PUT, 3 DELETE; 4 marks a call carrying usr/pwd); params go in the query for GET and DELETE
 * and as a form body for POST and PUT. A status outside 2xx throws a ServiceException holding
 * the status and the body.
 */
public class HttpRequestSender {

    private static final String[] VERBS = { "GET", "POST", "PUT", "DELETE" };

    public static ServerResponse sendRequest(String url, int method, HashMap<String, String> params)
            throws IllegalStateException, IOException, URISyntaxException, ServiceException {
        String verb = VERBS[method & 3];
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        String form = URLEncodedUtils.format(pairs, "UTF-8");
        boolean inBody = verb.equals("POST") || verb.equals("PUT");
        URI uri = new URI(inBody || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form);

        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setRequestMethod(verb);
        if (inBody) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }

        ServerResponse response = new ServerResponse();
        response.statusCode = connection.getResponseCode();
        response.statusMessage = connection.getResponseMessage();
        InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        response.body = body.toString("UTF-8");
        connection.disconnect();

        if (response.statusCode / 100 != 2) {
            throw new ServiceException(response.statusMessage, response.statusCode, response.body);
        }
        return response;
    }
}
