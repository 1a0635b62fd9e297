package com.cyledex.screenstream;

import android.os.Bundle;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings screen. Its statics are the defaults that apply while a preference has never been
 * stored; the service adjusts them to the device in initPreferenceDefaults.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    public static String defaultServerPort = "5550";
    public static String defaultNetworkMode = "4";
    public static String defaultResolutionScale = "720";
    public static String defaultAudioSource = "0";
    public static String defaultRecordingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenCast";
    /** The system property screencast.twitch.rtmp points it at another ingest. */
    public static String defaultTwitchRtmpUrl = System.getProperty("screencast.twitch.rtmp", "rtmp://live.twitch.tv/app");

    // Video formats by mode: TCP (also RTSP's neighbour modes and HLS), RTSP, HTTP, RTMP, file.
    public static String defaultTcpHardFormat = "11";
    public static String defaultRtspHardFormat = "11";
    public static String defaultHttpHardFormat = "11";
    public static String defaultRtmpHardFormat = "11";
    public static String defaultFileHardFormat = "11";
    public static String defaultTcpSoftFormat = "1";
    public static String defaultRtspSoftFormat = "4";
    public static String defaultHttpSoftFormat = "6";
    public static String defaultRtmpSoftFormat = "4";
    public static String defaultFileSoftFormat = "4";

    public static boolean defaultHardwareEncoding = true;
    public static boolean defaultAllowCamera = true;
    public static boolean defaultAllowStreamControl = true;
    /** Set for the pro version; the free version leaves it false. */
    public static boolean unlocked = false;

    // Video bitrates in kbit/s.
    public static int defaultBitrateMpeg4Soft = 2000;
    public static int defaultBitrateMpeg4Hard = 2000;
    public static int defaultBitrateH264Soft = 2000;
    public static int defaultBitrateH264Hard = 2000;
    public static int defaultBitrateVp8Soft = 2000;
    public static int defaultBitrateVp8Hard = 2000;
    public static int defaultBitrateMpeg4Hard2 = 2000;
    public static int defaultBitrateMpeg4Hard3 = 2000;
    public static int defaultBitrateH264Hard2 = 2000;
    public static int defaultBitrateH264Hard3 = 2000;

    // Audio bitrates in bit/s and volumes in percent.
    public static int defaultMicrophoneAudioBitrate = 128000;
    public static int defaultUriAudioBitrate = 128000;
    public static int defaultMixedAudioBitrate = 128000;
    public static int defaultInternalAudioBitrate = 128000;
    public static int defaultAudioVolume = 100;

    /** Per network mode, whether landscape is forced; filled by the service. */
    public static Map<Integer, Boolean> forceLandscapeDefaults = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferenceFragment()).commit();
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName);
    }
}
