/*
 * Wraps Facebook SDK Graph API calls that list pages and groups, fetch a page access token, create
 * a live video and ask for permissions. Each request runs asynchronously and hands its result to
 * the caller's callback. The signed-in user's name and picture URL are cached in static fields by
 * requestUserInformation. isLoggedIn starts that fetch when a token exists and no name is cached
 * yet, and logout clears the cache. setStateCallback chains the profile fetch to a stream-session
 * state change.
 */
package com.cyledex.screenstream.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import unnamed.StreamSession;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApiHelper {

    /**
     * The {id} placeholder is replaced with a page or other object id before use, e.g.
     * "/123/live_videos".
     */
    public static final String FB_LIVE_VIDEOS_GRAPH_PATH = "/{id}/live_videos";
    public static final String FB_ACCESS_TOKEN_GRAPH_PATH = "/{id}?fields=access_token";

    public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_video", "manage_pages", "publish_pages", "publish_to_groups");

    private static String displayName = null;
    private static String pictureUrl = null;

    /**
     * Counts as logged in only with a current token carrying at least one permission. The method
     * returns at once while the profile request it may start fills displayName later, so calls in
     * quick succession can each start a request until one succeeds.
     */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.getPermissions().isEmpty());
        if (isLoggedIn && displayName == null) {
            requestUserInformation(null);
        }

        return isLoggedIn;
    }

    public static void listPages(GraphRequest.Callback callback) {
        // Sent with limit 100, so this response holds at most 100 entries.
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/accounts", callback);
        Bundle params = new Bundle();
        params.putString("limit", "100");
        graphRequest.setParameters(params);
        graphRequest.executeAsync();
    }

    public static void listGroups(GraphRequest.Callback callback) {
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/groups", callback);
        Bundle params = new Bundle();
        params.putString("limit", "100");
        graphRequest.setParameters(params);
        graphRequest.executeAsync();
    }

    public static void requestGroupsReadPermissions(Activity activity, CallbackManager callbackManager, FacebookCallback loginCallback) {
        // Does nothing when activity or callbackManager is null; otherwise loginCallback is
        // registered with callbackManager before the login starts, so it receives that login's
        // outcome.
        if (activity != null && callbackManager != null) {
            LoginManager loginManager = LoginManager.getInstance();
            // register the login callback
            loginManager.registerCallback(
                    callbackManager,
                    loginCallback
            );

            loginManager.logInWithReadPermissions(activity, Arrays.asList("publish_to_groups"));
        }
    }

    public static void requestAccessToken(String pageId, GraphRequest.Callback callback) {
        // E.g. pageId "123" gives "/123?fields=access_token", requested with the current user
        // token.
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), FB_ACCESS_TOKEN_GRAPH_PATH.replace("{id}", pageId), callback);
        graphRequest.executeAsync();
    }

    public static void requestUserInformation(FacebookApiCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // A Graph error reports its user-facing message; callback may be null,
                            // as when isLoggedIn starts this fetch.
                            if (response.getError() != null) {
                                if (callback != null) {
                                    callback.onFailure(response.getError().getErrorUserMessage());
                                }
                            } else {
                                // optString yields "" when name is missing, but a missing
                                // picture.data.url throws after displayName is already set, so the
                                // name stays cached while pictureUrl keeps its old value and the
                                // callback gets onFailure.
                                displayName = response.getJSONObject().optString("name");
                                pictureUrl = response.getJSONObject().getJSONObject("picture").getJSONObject("data").getString("url");

                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }

                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onFailure(e.getMessage());
                            }
                            e.printStackTrace();
                        }
                    }
                });

        // Asks only for the picture and name fields that the handler above reads.
        Bundle params = new Bundle();
        params.putString("fields", "picture,name");
        request.setParameters(params);
        request.executeAsync();
    }

    public static void logout(Context context) {
        // Only the cached profile is cleared; the SDK's current access token is left as is, so
        // isLoggedIn can still return true and fetch the profile again.
        displayName = null;
        pictureUrl = null;
    }

    public static void createLiveBroadcast(Context context, AccessToken accessToken, String pageId, GraphRequest.Callback callback) {
        // The empty Bundle given here is replaced by setParameters below, before the request runs.
        GraphRequest request = new GraphRequest(
                accessToken,
                FacebookApiHelper.FB_LIVE_VIDEOS_GRAPH_PATH.replace("{id}", pageId),
                new Bundle(),
                HttpMethod.POST,
                callback
        );

        Bundle parameters = new Bundle();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Title and description come from the default shared preferences and are sent as empty
        // strings when unset.
        parameters.putString("title", sharedPref.getString("facebook_title_value", ""));
        parameters.putString("description", sharedPref.getString("facebook_description_value", ""));

        // privacy is only sent when no post id is set
        if (sharedPref.getString("facebook_post_id_value", "0").equals("0")) {
            // An unset facebook_post_id_value counts as "0"; privacy goes out as a JSON string
            // such as {"value":"EVERYONE"}, with EVERYONE as the default level.
            JSONObject privacyInfo = new JSONObject();
            try {
                privacyInfo.put("value", sharedPref.getString("facebook_privacy_level_value", "EVERYONE"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            parameters.putString("privacy", privacyInfo.toString());
        }

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * After a sign-in: fetches the profile, then tells the callback the session is stopped, ready
     * to stream.
     */
    public static void setStateCallback(final StreamSession.StateCallback callback) {
        // Only onSuccess is overridden, so a failed profile fetch causes no state change from
        // here; callback must be non-null or onSuccess throws.
        requestUserInformation(new FacebookApiCallback() {
            @Override
            public void onSuccess() {
                callback.onStateChanged("STOPPED");
            }
        });
    }

    public static String getDisplayName() {
        return displayName;
    }

    public static String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Both methods are no-ops by default, so callers override only the outcome they handle.
     */
    public static abstract class FacebookApiCallback {
        public void onSuccess() {
        }

        public void onFailure(String errorMessage) {
        }
    }
}
