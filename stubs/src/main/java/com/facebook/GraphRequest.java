/* Stand-in for the Facebook SDK (an AAR, not served): sign-in gives a local test account; Graph requests go over HTTP to the Graph host, which the system property screencast.facebook.graph can point at a local server. */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.method = method != null ? method : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    /** Runs the request on its own thread and answers the callback on the main thread. */
    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = executeAndWait();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest").start();
    }

    public GraphResponse executeAndWait() {
        try {
            Uri.Builder query = new Uri.Builder();
            for (String key : parameters.keySet()) {
                query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
            if (accessToken != null) {
                query.appendQueryParameter("access_token", accessToken.getToken());
            }
            String encoded = query.build().getEncodedQuery();
            String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
            String address = System.getProperty("screencast.facebook.graph", "https://graph.facebook.com") + path;
            HttpURLConnection connection;
            if (method == HttpMethod.GET) {
                connection = (HttpURLConnection) new URL(address + (address.contains("?") ? "&" : "?") + (encoded != null ? encoded : "")).openConnection();
            } else {
                connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setRequestMethod(method.name());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write((encoded != null ? encoded : "").getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            JSONObject json = new JSONObject(body.size() > 0 ? body.toString("UTF-8") : "{}");
            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                return new GraphResponse(null, new FacebookRequestError(error.optInt("code", status),
                        error.optString("message"), error.optString("error_user_msg", error.optString("message"))));
            }
            return new GraphResponse(json, null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString(), e.getMessage()));
        }
    }
}
