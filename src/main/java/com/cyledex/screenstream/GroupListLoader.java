/*
 * Appends the user's Facebook groups, returned by the group request that FacebookTargetLoader
 * starts, to the same ListPreference after whatever entries are already there. Each group gets a
 * facebook_group_target_label label and a "group/<id>" value, and the summary of the stored target
 * is then refreshed.
 */
package com.cyledex.screenstream;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.cyledex.screencast.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;


public class GroupListLoader implements GraphRequest.Callback {
    public final FacebookTargetLoader loader;

    public GroupListLoader(FacebookTargetLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        try {
            if (response.getError() == null) {
                    JSONArray data = response.getJSONObject().getJSONArray("data");
                    if (data != null && data.length() > 0) {
                        // The arrays grow by the group count; the loop below fills only the new
                        // tail, mapping index i to group i minus the old entry count, for example
                        // index 5 to group 0 when 5 entries already exist.
                        CharSequence[] entries = Arrays.copyOf(loader.preference.getEntries(), loader.preference.getEntries().length + data.length());
                        CharSequence[] entryValues = Arrays.copyOf(loader.preference.getEntryValues(), loader.preference.getEntryValues().length + data.length());
                        for (int i = loader.preference.getEntries().length; i < entries.length; i++) {
                            JSONObject group = data.getJSONObject(i - loader.preference.getEntries().length);
                            entries[i] = loader.fragment.getString(R.string.facebook_group_target_label, group.getString("name"));
                            entryValues[i] = "group/" + group.getString("id");
                        }

                        loader.preference.setEntries(entries);
                        loader.preference.setEntryValues(entryValues);
                        loader.fragment.updatePreferenceSummary(loader.preferences, "facebook_post_id_value");
                    }
            }
        } catch (Exception e) {
            // Any failure leaves the list as it was, with the page entries still in place.
            e.printStackTrace();
        }
    }

}
