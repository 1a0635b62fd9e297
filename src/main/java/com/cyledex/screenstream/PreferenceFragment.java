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

import unnamed.StreamingFragment;

/**
 * The settings. Each summary shows the value in force, the service's default while none is
 * stored; a signed-in Facebook account adds its pages and groups to the Facebook targets. Leaving
 * after a change restarts the session.
 */
public class PreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String[] SUMMARY_KEYS = {"network_mode_value", "server_port_value", "resolution_scale_value",
            "audio_source_value", "file_recording_path_value", "rtmp_stream_value", "custom_rtmp_stream_url_value",
            "facebook_post_id_value", "facebook_title_value", "chat_text_size_value", "auth_user_value",
            "camera_facing_value", "camera_effect_value", "tcp_stream_format_value", "upnp_stream_format_value",
            "file_recording_format_value", "start_countdown_value", "soft_video_format_value", "hard_video_format_value",
            "soft_video_format_for_http_value", "hard_video_format_for_http_value", "soft_video_format_for_rtmp_value",
            "hard_video_format_for_rtmp_value", "soft_video_format_for_file_value", "hard_video_format_for_file_value",
            "framerate_value", "quality_value", "bitrate_mpeg4_soft_value", "bitrate_mpeg4_hard_value",
            "bitrate_mpeg4_hard_2_value", "bitrate_mpeg4_hard_3_value", "bitrate_h264_soft_value", "bitrate_h264_hard_value",
            "bitrate_h264_hard_2_value", "bitrate_h264_hard_3_value", "bitrate_vp8_soft_value", "bitrate_vp8_hard_value",
            "video_effect_value", "audio_source_file_value", "audio_source_uri_value", "volume_microphone_audio_value",
            "volume_file_audio_value", "volume_uri_audio_value", "volume_internal_audio_value", "bitrate_microphone_audio_value",
            "bitrate_uri_audio_value", "bitrate_uri_mixed_audio_value", "bitrate_internal_audio_value",
            "bitrate_internal_mixed_audio_value", "twitch_rtmp_stream_url_value", "youtube_rtmp_stream_url_value",
            "facebook_description_value", "facebook_privacy_level_value", "chat_location_value", "chat_width_value",
            "chat_height_value", "stream_control_location_value", "stream_control_transparency_value",
            "camera_location_value", "camera_size_value", "overlay_image_value", "overlay_web_value",
            "overlay_position_value", "overlay_size_value"};
    /** Whether a setting changed since the screen showed; leaving it then restarts the session. */
    private boolean changed;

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

    /** Leaving after a change restarts the session, so that the service reads the new values. */
    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (changed && StreamingFragment.streamService != null) {
            changed = false;
            StreamingFragment.streamService.stopStream();
        }
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        changed = true;
        updatePreferenceSummary(preferences, key);
    }

    /** The summary shows the preference's value, or the service's default while none is stored. */
    public void updatePreferenceSummary(SharedPreferences preferences, String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            String value = list.getValue() != null ? list.getValue() : defaultValue(key);
            int index = list.findIndexOfValue(value);
            preference.setSummary(index >= 0 ? list.getEntries()[index] : value);
        } else if (preference instanceof EditTextPreference) {
            String text = ((EditTextPreference) preference).getText();
            preference.setSummary(text != null ? text : defaultValue(key));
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
            case "twitch_rtmp_stream_url_value":
                return PreferenceActivity.defaultTwitchRtmpUrl;
            case "soft_video_format_value":
                return PreferenceActivity.defaultTcpSoftFormat;
            case "hard_video_format_value":
                return PreferenceActivity.defaultTcpHardFormat;
            case "soft_video_format_for_http_value":
                return PreferenceActivity.defaultHttpSoftFormat;
            case "hard_video_format_for_http_value":
                return PreferenceActivity.defaultHttpHardFormat;
            case "soft_video_format_for_rtmp_value":
                return PreferenceActivity.defaultRtmpSoftFormat;
            case "hard_video_format_for_rtmp_value":
                return PreferenceActivity.defaultRtmpHardFormat;
            case "soft_video_format_for_file_value":
                return PreferenceActivity.defaultFileSoftFormat;
            case "hard_video_format_for_file_value":
                return PreferenceActivity.defaultFileHardFormat;
            default:
                return null;
        }
    }
}
