// Stand-in for the Facebook SDK's GraphRequest: asks the backend stand-in instead of the Graph API.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class GraphRequest {
    /**
     * The app's API root setting (ApiConfig.API_ROOT reads it too). A request for graphPath "/x/albums" is
     * a GET of <API_ROOT>facebook/x/albums?access_token=<token>&<parameters>, which the backend stand-in
     * answers from its data file with the Graph API's JSON.
     */
    private static final String API_ROOT_PROPERTY = "bririnix.api.root";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    final Callback callback;

    /**
     * httpMethod is ignored and every request goes out as a GET, whereas the SDK sends the method
     * it is given.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** Blocks; timeout in milliseconds, 0 for none. */
    GraphResponse execute(int timeout) {
        String apiRoot = System.getProperty(API_ROOT_PROPERTY);
        if (apiRoot == null) {
            return new GraphResponse(null, new FacebookRequestError(-1, API_ROOT_PROPERTY + " is not set"));
        }
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(apiRoot).append("facebook").append(graphPath)
                    .append("?access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    url.append('&').append(key).append('=').append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Any status but 200 gives an error holding the raw body as its message, where the SDK
            // parses the Graph error JSON into its code, type and message.
            if (status != HttpURLConnection.HTTP_OK) {
                return new GraphResponse(null, new FacebookRequestError(status, body));
            }
            return new GraphResponse(new JSONObject(body), null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
