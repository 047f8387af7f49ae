/*
 * Describes one HTTP request to an API host and executes it with a single HTTP client shared by
 * all requests. The host is kept without its scheme, and getUrl adds https in the production
 * environment and http otherwise. An IOException reaches callers rethrown unchecked rather than
 * declared.
 */
package com.app.net.http;

import com.app.core.SdkConfig;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ApiRequest {
    private final String host;
    private final Map headers;
    private final boolean usePost;
    private final HttpEntity body;

    /**
     * Created on first use by getClient and reused for every later request.
     */
    private static DefaultHttpClient sharedClient;

    private ApiRequest(String host, Map headers, boolean usePost, HttpEntity body) {
        this.host = stripScheme(host.trim());
        this.headers = headers;
        this.usePost = usePost;
        this.body = body;
    }

    /**
     * Creates a POST request
     *
     * @param host the host to send the request to
     * @param headers the headers to add to the request
     * @param body the body of the request
     *
     * @return the request
    */
    public static ApiRequest create(String host, Map headers, HttpEntity body) {
        if(host == null) {
            throw new NullPointerException("host parameter can not be null");
        }

        return new ApiRequest(host, headers, true, body);
    }

    private static String stripScheme(String host) {
        if(host.startsWith(("http://"))) {
            host = host.substring("http://".length());
        } else if(host.startsWith(("https://"))) {
            host = host.substring("https://".length());
        }

        return host;
    }

    private void addHeaders(HttpRequestBase request) {
        if(headers != null) {
            // Keys are copied to an array first; every key and value must be a String, or the cast
            // throws ClassCastException.
            Object[] keys = headers.keySet().toArray();

            for(Object key : keys) {
               request.addHeader((String)key, (String)headers.get(key));
            }
        }
    }

    private static synchronized HttpClient getClient(int connectionTimeout) {
        if(sharedClient != null) {
            return sharedClient;
        }

        BasicHttpParams httpParams = new BasicHttpParams();
        // A timeout of -1 leaves the library defaults; any other value sets both the connect and
        // socket timeouts. Only the first call decides, so a call with 5000 after one with 10000
        // still gets 10 s.
        if (connectionTimeout != -1) {
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
        }

        sharedClient = new DefaultHttpClient(httpParams);
        return sharedClient;
    }

    public String getUrl() {
        // The global environment is read at call time, so it decides the scheme even for a request
        // built earlier.
        if(SdkConfig.environment == Environment.PRODUCTION) {
            return  "https://" + host;
        }

        return "http://" + host;
    }

    public HttpResponse execute(int timeout) {
        try {
            HttpUriRequest httpRequest;
            if(usePost) {
                httpRequest = new HttpPost(getUrl());
                if (body != null) {
                    ((HttpPost) httpRequest).setEntity(body);
                }
            } else {
                httpRequest = new HttpGet(getUrl());
            }

            // java.net.URI leaves the host null when it cannot parse one, e.g. a host name
            // containing an underscore; that case is reported as an IOException.
            if(httpRequest.getURI().getHost() == null) {
                throw new IOException("Could not resolve " + host);
            }

            this.addHeaders((HttpRequestBase) httpRequest);
            return ApiRequest.getClient(timeout).execute(httpRequest);
        } catch (IOException e) {
            // Callers receive the original IOException unchanged, even though execute declares no
            // checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast to T at run time, so the checked exception is thrown as it is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
