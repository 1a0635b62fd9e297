/*
 * Picks the stored video-format preference that matches the current network mode and encoder type
 * and returns it parsed as an int.
 */
package com.cyledex.screenstream.utils;

import android.content.SharedPreferences;

import com.cyledex.screenstream.PreferenceActivity;

public class AppPreferencesHelper {

    //
    // EXTRACT THE RIGHT VIDEO FORMAT FROM PREFERENCES
    //
    public static int getVideoFormatFromPreferences(SharedPreferences sharedPref) {
        // Mode and formats are stored as strings, so a value that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException out of this method; an absent key falls
        // back to the PreferenceActivity default string, which is parsed the same way.
        int networkMode = Integer.parseInt(sharedPref.getString("network_mode_value", PreferenceActivity.defaultNetworkMode));
        boolean useHardwareVideoEncoding = sharedPref.getBoolean("use_hardware_video_encoding_value", PreferenceActivity.defaultHardwareEncoding);

        // Modes 3, 4 and 6 each read their own pair of hard/soft keys; every other mode, unknown
        // ones included, falls through to the generic keys. E.g. mode "4" with hardware encoding
        // on returns the parsed hard_video_format_for_http_value.
        if (networkMode == 3) {
            if (useHardwareVideoEncoding) {
                return Integer.parseInt(sharedPref.getString("hard_video_format_for_rtmp_value", PreferenceActivity.defaultRtmpHardFormat));
            } else {
                return Integer.parseInt(sharedPref.getString("soft_video_format_for_rtmp_value", PreferenceActivity.defaultRtmpSoftFormat));
            }
        } else if (networkMode == 4) {
            if (useHardwareVideoEncoding) {
                return Integer.parseInt(sharedPref.getString("hard_video_format_for_http_value", PreferenceActivity.defaultHttpHardFormat));
            } else {
                return Integer.parseInt(sharedPref.getString("soft_video_format_for_http_value", PreferenceActivity.defaultHttpSoftFormat));
            }
        } else if (networkMode == 6) {
            if (useHardwareVideoEncoding) {
                return Integer.parseInt(sharedPref.getString("hard_video_format_for_file_value", PreferenceActivity.defaultFileHardFormat));
            } else {
                return Integer.parseInt(sharedPref.getString("soft_video_format_for_file_value", PreferenceActivity.defaultFileSoftFormat));
            }
        } else {
            if (useHardwareVideoEncoding) {
                return Integer.parseInt(sharedPref.getString("hard_video_format_value", PreferenceActivity.defaultTcpHardFormat));
            } else {
                return Integer.parseInt(sharedPref.getString("soft_video_format_value", PreferenceActivity.defaultTcpSoftFormat));
            }
        }
    }
}
