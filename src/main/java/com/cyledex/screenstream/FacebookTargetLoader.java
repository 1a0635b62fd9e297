/*
 * Appends the user's Facebook pages to a ListPreference as selectable post targets once a Graph
 * API response arrives, then starts a second request for groups. Each page entry gets a label
 * built from the facebook_page_target_label string and a value of the form "page/<id>". When the
 * token allows posting to groups, up to 100 groups are requested. The callback is a
 * GroupListLoader that holds this object and reuses its fragment, preference and preferences
 * fields, so group entries land after the pages.
 */
package com.cyledex.screenstream;

import android.content.SharedPreferences;

import androidx.preference.ListPreference;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.cyledex.screencast.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ParamUtils;

public class FacebookTargetLoader implements GraphRequest.Callback {
    public final PreferenceFragment fragment;
    public final ListPreference preference;
    public final SharedPreferences preferences;

    public FacebookTargetLoader(PreferenceFragment fragment, ListPreference preference, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preference = preference;
        this.preferences = preferences;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // Get Page list
        try {
                if (response.getError() == null) {
                    JSONArray data = response.getJSONObject().getJSONArray("data");
                    if (data != null && data.length() > 0) {
                        // Both arrays keep the current entries at the front and grow by the number
                        // of pages; for example 2 existing entries and 3 pages give length 5,
                        // filled at indexes 2 to 4.
                        CharSequence[] entries = Arrays.copyOf(preference.getEntries(), preference.getEntries().length + data.length());
                        CharSequence[] entryValues = Arrays.copyOf(preference.getEntryValues(), preference.getEntryValues().length + data.length());
                        for (int i = preference.getEntries().length; i < entries.length; i++) {
                            // getEntries() still returns the old array until setEntries below, so
                            // the subtraction is constant and maps indexes 2, 3 and 4 to pages 0,
                            // 1 and 2.
                            JSONObject group = data.getJSONObject(i - preference.getEntries().length);
                            entries[i] = fragment.getString(R.string.facebook_page_target_label, group.getString("name"));
                            entryValues[i] = "page/" + group.getString("id");
                        }

                        preference.setEntries(entries);
                        preference.setEntryValues(entryValues);
                        // Refreshes the summary so the stored target can be shown with its new
                        // label.
                        fragment.updatePreferenceSummary(preferences, "facebook_post_id_value");
                    }

                }
        } catch (Exception e) {
            // A missing field or malformed JSON skips the page entries but not the group request
            // below.
            e.printStackTrace();
        }

        // Get group List
        GraphRequest.Callback callback = new GroupListLoader(this);
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Groups are requested only when a current token exists and its permissions contain
        // "publish_to_groups". Otherwise the list ends with the pages.
        if (token != null && token.getPermissions().contains("publish_to_groups")) {
            GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/groups", callback);
            request.setParameters(ParamUtils.paramsOf("limit", "100"));
            request.executeAsync();
        }
    }
}
