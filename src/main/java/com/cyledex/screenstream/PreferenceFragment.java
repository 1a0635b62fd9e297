package com.cyledex.screenstream;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.preference.PreferenceFragmentCompat;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.utils.FacebookApiHelper;

/**
 * The settings. Each summary shows the value in force, the service's default while none is
 * stored; a signed-in Facebook account adds its pages and groups to the Facebook targets.
 */
public class PreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String[] SUMMARY_KEYS = {"network_mode_value", "server_port_value", "resolution_scale_value",
            "audio_source_value", "file_recording_path_value", "rtmp_stream_value", "custom_rtmp_stream_url_value",
            "facebook_post_id_value", "facebook_title_value", "chat_text_size_value", "auth_user_value",
            "camera_facing_value", "camera_effect_value"};

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        for (String key : SUMMARY_KEYS) {
            updatePreferenceSummary(preferences, key);
        }
        if (FacebookApiHelper.isLoggedIn()) {
            FacebookApiHelper.listPages(new FacebookTargetLoader(this,
                    (androidx.preference.ListPreference) findPreference("facebook_post_id_value"), preferences));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        updatePreferenceSummary(preferences, key);
    }

    public void updatePreferenceSummary(SharedPreferences preferences, String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            String value = preferences.getString(key, defaultValue(key));
            int index = list.findIndexOfValue(value);
            preference.setSummary(index >= 0 ? list.getEntries()[index] : value);
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(preferences.getString(key, defaultValue(key)));
        }
    }

    private static String defaultValue(String key) {
        switch (key) {
            case "network_mode_value":
                return PreferenceActivity.defaultNetworkMode;
            case "server_port_value":
                return PreferenceActivity.defaultServerPort;
            case "resolution_scale_value":
                return PreferenceActivity.defaultResolutionScale;
            case "audio_source_value":
                return PreferenceActivity.defaultAudioSource;
            case "file_recording_path_value":
                return PreferenceActivity.defaultRecordingPath;
            default:
                return null;
        }
    }
}
