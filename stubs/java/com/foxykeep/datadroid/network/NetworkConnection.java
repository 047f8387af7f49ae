/*
 * Stand-in for DataDroid's NetworkConnection (no served package): one HTTP call with
 * HttpURLConnection; form parameters go in the body for POST and in the query otherwise.
 * Members the app calls only.
 */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class NetworkConnection {

    public enum Method {
        GET, POST
    }

    public static final class ConnectionResult {
        public final Map<String, List<String>> headerMap;
        public final String body;

        ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    private final String mUrl;
    private Method mMethod = Method.GET;
    private ArrayList<BasicNameValuePair> mParameters;

    /**
     * The context is not kept: the library's connection uses it to build a User-Agent header,
     * while here none is set, so HttpURLConnection sends its own default.
     */
    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public NetworkConnection setMethod(Method method) {
        mMethod = method;
        return this;
    }

    public NetworkConnection setParameters(ArrayList<BasicNameValuePair> parameters) {
        mParameters = parameters;
        return this;
    }

    public ConnectionResult execute() throws ConnectionException {
        try {
            StringBuilder params = new StringBuilder();
            if (mParameters != null) {
                for (BasicNameValuePair pair : mParameters) {
                    params.append(params.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
            boolean inBody = mMethod == Method.POST;
            String url = inBody || params.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + params;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod.name());
            if (inBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new ConnectionException("HTTP " + status, status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // header names are matched without regard to case, as HTTP has them
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            return new ConnectionResult(headers, bytes.toString("UTF-8"));
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
