package com.cyledex.screenstream.service;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestFutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Executors;
import com.connectsdk.device.ConnectableDevice;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyledex.screenstream.PreferenceActivity;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.client.irc.TwitchIrcClient;
import com.cyledex.screenstream.recording.camera.CameraSurfaceRenderer;
import com.cyledex.screenstream.recording.media.MediaCameraOrScreenEncoder;
import com.cyledex.screenstream.recording.media.MediaEncoder;
import com.cyledex.screenstream.recording.overlay.IScreenOverlay;
import com.cyledex.screenstream.ui.MovableLinearLayout;
import com.cyledex.screenstream.utils.AppConfigHelper;
import com.cyledex.screenstream.utils.AppPreferencesHelper;
import com.cyledex.screenstream.utils.AssetsHelper;
import com.cyledex.screenstream.utils.FacebookApiHelper;
import com.ogaclejapan.arclayout.ArcLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import net.openid.appauth.AuthorizationService;

import org.freedesktop.gstreamer.GStreamer;

import unnamed.AppContext;
import unnamed.ArcPosition;
import unnamed.AsyncReactor;
import unnamed.CameraDragEndCallback;
import unnamed.CameraLongClickListener;
import unnamed.CameraSizeComparator;
import unnamed.CameraUtils;
import unnamed.ChromaKeyFilter;
import unnamed.ChunkedHttpServer;
import unnamed.ClientHandler;
import unnamed.ClientRunner;
import unnamed.ControlsStateUpdater;
import unnamed.DelayTimerStarter;
import unnamed.DrawingViewRemover;
import unnamed.DrawingViewStarter;
import unnamed.FacebookGroupLoginCallback;
import unnamed.FacebookLiveCallback;
import unnamed.FacebookPageTokenCallback;
import unnamed.FileWebServer;
import unnamed.GlRenderer;
import unnamed.GlSurfaceHolder;
import unnamed.HelpDialogs;
import unnamed.HlsServerStarter;
import unnamed.HttpServerBase;
import unnamed.ImageRotation;
import unnamed.InternalAudioRecorder;
import unnamed.AsyncServer;
import unnamed.MenuCollapseListener;
import unnamed.MenuExpandListener;
import unnamed.MenuItemHideListener;
import unnamed.GlPresenter;
import unnamed.ProcessArchDetector;
import unnamed.ReactorStopTask;
import unnamed.RootCommandRunner;
import unnamed.RootJavaLauncher;
import unnamed.RootShell;
import unnamed.SelectorHolder;
import unnamed.SelinuxPolicies;
import unnamed.SetCameraTask;
import unnamed.SetFilterTask;
import unnamed.SketchFilter;
import unnamed.StreamConfigError;
import unnamed.ToonFilter;
import unnamed.TwitchChatStarter;
import unnamed.TwitchHelper;
import unnamed.TwitchStreamCallback;
import unnamed.TwitchStreamKeyAction;
import unnamed.VignetteFilter;
import unnamed.WebRequestCallback;
import unnamed.YoutubeApiTask;
import unnamed.YoutubeBroadcastAction;
import unnamed.YoutubeChatPollTask;
import unnamed.YoutubeLiveHelper;
import unnamed.YoutubeStreamCallback;

public class ScreenStreamService extends Service
    implements TwitchIrcClient.TwitchIrcClientMessageListener, ScreenStreamMessageListener
{

    /**
     * Loads gstreamer_android before the app's own ScreenStream library, then calls
     * nativeClassInit, which is itself native and so can only be bound after both loads; a missing
     * library makes the class fail to initialize.
     */
    static
    {
        System.loadLibrary("gstreamer_android");
        System.loadLibrary("ScreenStream");
        nativeClassInit();
    }

    /**
     * Sets up what must exist before onCreate: the empty list that later backs the chat adapter,
     * the binder returned by every onBind, and the YouTube callback that routes each polled chat
     * message into addChatMessage.
     */
    public ScreenStreamService()
    {
        timer = null;
        serviceRegistered = false;
        chatMessages = new ArrayList<>();
        chatAdapter = null;
        binder = new LocalBinder();
        youtubeCallback = new YoutubeLiveHelper.BaseCallback() {

            @Override
            public void onChatMessage(Date date, CharSequence message)
            {
                addChatMessage(date, message);
            }
        };
    }

    /**
     * Used by StartupTask.runRootCommands to stop the native no-root service when its helper
     * binary has to be launched again.
     */
    public static void stopNoRootServer(ScreenStreamService screenstreamservice)
    {
        screenstreamservice.nativeStopNoRootService();
    }

    /**
     * Used by StartupTask.runRootCommands when the audio helper port did not answer.
     */
    public static void stopAudioRecordServer(ScreenStreamService screenstreamservice)
    {
        screenstreamservice.nativeStopAudioRecordService();
    }

    /**
     * Switches the floating camera preview on or off and stores the requested state under
     * start_camera_with_stream_value.
     */
    public static void toggleCamera(ScreenStreamService screenstreamservice)
    {
        // The flag is read before toggling because startCamera and stopCamera only post work to
        // the main looper, so cameraRunning has not changed yet when the preference is written;
        // the stored value is the requested state, not a confirmed one.
        boolean wasRunning = screenstreamservice.cameraRunning;
        if(wasRunning)
            screenstreamservice.stopCamera();
        else
            screenstreamservice.startCamera();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(screenstreamservice).edit();
        editor.putBoolean("start_camera_with_stream_value", !wasRunning);
        editor.apply();
    }

    /**
     * Copies a helper binary for the device ABI out of the app's assets into its files directory
     * and marks it executable. On API 30, for example, it tries bin/<abi>/android-30/, then
     * android-29 and so on down to android-14, and uses the first folder that has the file. When
     * no folder has it, assetDir is left at the android-14 path, the open below fails into the
     * catch, and only a warning is logged.
     */
    public static void installAsset(ScreenStreamService screenstreamservice, Context context, String fileName)
    {
        String assetDir = null;
        // look for the newest API level folder that ships this binary for the device ABI
        for(int sdk = Build.VERSION.SDK_INT; sdk >= 14; sdk--)
        {
            assetDir = "bin/" + Build.CPU_ABI + "/android-" + sdk + "/";
            String assetPath = assetDir + fileName;
            boolean exists;
            try
            {
                // Opening and closing at once is only an existence probe; any IOException counts
                // as absent and the loop moves to the next lower API level.
                context.getAssets().open(assetPath).close();
                exists = true;
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                Log.w("AssetsHelper", "asset does not exist: " + filenotfoundexception.toString());
                exists = false;
            }
            catch(IOException ioexception)
            {
                Log.w("AssetsHelper", "asset does not exist: " + ioexception.toString());
                exists = false;
            }
            if(exists)
                break;
        }
        AssetManager assets = screenstreamservice.getAssets();
        try
        {
            InputStream input = assets.open(assetDir + fileName);
            byte[] data = new byte[input.available()];
            input.read(data);
            input.close();
            // private: world-readable files are refused from API 24; setExecutable opens it to all
            FileOutputStream output = context.openFileOutput(fileName, 0);
            output.write(data);
            output.flush();
            output.close();
            screenstreamservice.getFileStreamPath(fileName).setExecutable(true, false);
        }
        catch(Exception exception)
        {
            Log.w("ScreenStreamService", "Failed to update asset file: " + fileName);
        }
    }

    /**
     * Marks the pipeline ready and announces it on the status broadcast; startStreaming,
     * showNotification, pauseEncoding and the mute button all check gstreamerReady, and
     * releaseEncoders clears it again.
     */
    private void onGStreamerInitialized()
    {
        gstreamerReady = true;
        Intent intent = new Intent("com.cyledex.screencast.service.receiver");
        intent.putExtra("com.cyledex.screencast.gstreamerInitialized", gstreamerReady);
        sendBroadcast(intent);
    }

    /**
     * Appends on the main looper, so chatMessages, the list behind chatAdapter, is only changed on
     * the thread that draws it, while callers may be on other threads. The date is formatted with
     * the default time format, and the keys time and message match the adapter's from-keys in
     * startChat. With no adapter yet the row is still kept for when the overlay is built.
     */
    public void addChatMessage(final Date date, final CharSequence message)
    {
        (new Handler(getMainLooper())).post(new Runnable() {

            @Override
            public void run()
            {
                if(chatMessages != null)
                {
                    HashMap<String, CharSequence> map = new HashMap<>();
                    map.put("time", SimpleDateFormat.getTimeInstance().format(date));
                    map.put("message", message);
                    chatMessages.add(map);
                }
                SimpleAdapter adapter = chatAdapter;
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds offset to timeOffset. If the delay timer was running it is cancelled and a new one is
     * started through DelayTimerStarter on the main looper; if not, the offset is only stored for
     * the next start. The running check has to come before cancelCountdown, which nulls
     * delayTimer.
     */
    public void addTimeOffset(long offset)
    {
        boolean timerRunning;
        if(delayTimer != null)
            timerRunning = true;
        else
            timerRunning = false;
        cancelCountdown();
        timeOffset += offset;
        if(timerRunning)
            (new Handler(getMainLooper())).post(new DelayTimerStarter(this));
        needsRestart = false;
    }

    /**
     * Reads every stream setting and passes them to the native side in a single nativeUpdateData
     * call. rtmpService is loaded through getRtmpService when no stopStream or setRtmpService
     * has set it yet. Configuration errors are reported
     * through setMessage, not thrown. A non-numeric port or scale preference is not caught here.
     */
    public void applyStreamSettings()
    {
        // Synchronized on the service, like updateAudioVolume, so two settings passes cannot
        // interleave their writes to autoRotate, framerate, bitrate, videoWidth, videoHeight,
        // forceLandscape and activityActive with the native update.
        synchronized(this)
        {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if(sharedpreferences == null)
                return;
            try
            {
                // Called for its side effect: rtmpService must be non-null before the equals calls
                // below.
                getRtmpService();
                boolean keepInternalAudio = sharedpreferences.getBoolean("keep_internal_audio_value", false);
                int serverPort = Integer.parseInt(sharedpreferences.getString("server_port_value", PreferenceActivity.defaultServerPort));
                int mode = networkMode;
                // Mode 4 hands port + 1 to native: with the default 5550 the pipeline gets 5551,
                // while the stream URL, the mode 4 web server and registerNsdService use 5550
                // itself.
                int port = mode == 4 ? serverPort + 1 : serverPort;
                boolean authenticate;
                String authUser;
                String authPass;
                // Java binds && tighter than ||, so credentials are read for every mode 2 session,
                // and in mode 3 only when the service is custom.
                if(mode == 2 || mode == 3 && rtmpService.equals("custom"))
                {
                    authenticate = sharedpreferences.getBoolean("authenticate_value", false);
                    authUser = sharedpreferences.getString("auth_user_value", "");
                    authPass = sharedpreferences.getString("auth_pass_value", "");
                } else
                {
                    authenticate = false;
                    authUser = null;
                    authPass = null;
                }
                String rtmpUrl;
                // Each RTMP service has its own URL preference keyed by its name, such as
                // custom_rtmp_stream_url_value, each with its own default.
                if(rtmpService.equals("youtube"))
                    rtmpUrl = sharedpreferences.getString(rtmpService + "_rtmp_stream_url_value", "rtmp://a.rtmp.youtube.com/live2");
                else
                if(rtmpService.equals("twitch"))
                    rtmpUrl = sharedpreferences.getString(rtmpService + "_rtmp_stream_url_value", PreferenceActivity.defaultTwitchRtmpUrl);
                else
                    rtmpUrl = sharedpreferences.getString(rtmpService + "_rtmp_stream_url_value", "rtmp://");
                String streamKey = sharedpreferences.getString(rtmpService + "_rtmp_stream_key_value", "");
                // The Twitch key always comes from TwitchHelper, replacing whatever the preference
                // holds.
                if(rtmpService.equals("twitch"))
                    streamKey = TwitchHelper.getStreamKey();
                if(!TextUtils.isEmpty(streamKey))
                    rtmpUrl = rtmpUrl + "/" + streamKey;
                // Credentials are appended as a query string: user u and password p give ...?u&p,
                // only p gives ...?p because the ampersand is skipped right after ?, and only u
                // gives ...?u& with a trailing ampersand.
                if(authenticate && (!TextUtils.isEmpty(authUser) || !TextUtils.isEmpty(authPass)))
                {
                    rtmpUrl = rtmpUrl + "?";
                    if(!TextUtils.isEmpty(authUser))
                        rtmpUrl = rtmpUrl + authUser;
                    if(!rtmpUrl.endsWith("?"))
                        rtmpUrl = rtmpUrl + "&";
                    if(!TextUtils.isEmpty(authPass))
                        rtmpUrl = rtmpUrl + authPass;
                }
                // The recording folder is created on every settings pass; mkdirs simply returns
                // false when it already exists or cannot be made.
                String recordingPath = sharedpreferences.getString("file_recording_path_value", PreferenceActivity.defaultRecordingPath);
                (new File(recordingPath)).mkdirs();
                sharedpreferences.getBoolean("use_hardware_video_encoding_value", PreferenceActivity.defaultHardwareEncoding);
                String videoEffectName = sharedpreferences.getString("video_effect_value", "none");
                boolean reverseColor = sharedpreferences.getBoolean("reverse_color_value", false);
                autoRotate = sharedpreferences.getBoolean("auto_rotate_value", true);
                framerate = sharedpreferences.getInt("framerate_value", 30);
                // Adaptive bitrate is only offered in mode 3 with screen projection (API 21 and
                // later); everywhere else it is sent as false whatever the preference says.
                boolean adaptiveBitrate = networkMode == 3 && supportsProjection ? sharedpreferences.getBoolean("use_adaptive_bitrate_value", true) : false;
                // Bitrate is loaded only while the field is 0, which stopStream sets; a value
                // pushed later by updateJavaEncoderBitrate therefore survives further settings
                // passes. Most formats store the rate in units multiplied by 1024, so 2048 becomes
                // 2,097,152, while format 4 is passed as stored. A format outside 1 and 3 to 11,
                // such as 2, leaves bitrate at 0.
                if(bitrate == 0)
                    if(videoFormat == 1)
                        bitrate = sharedpreferences.getInt("bitrate_mpeg4_soft_value", PreferenceActivity.defaultBitrateMpeg4Soft) * 1024;
                    else
                    if(videoFormat == 3)
                        bitrate = sharedpreferences.getInt("bitrate_mpeg4_hard_value", PreferenceActivity.defaultBitrateMpeg4Hard) * 1024;
                    else
                    if(videoFormat == 4)
                        bitrate = sharedpreferences.getInt("bitrate_h264_soft_value", PreferenceActivity.defaultBitrateH264Soft);
                    else
                    if(videoFormat == 5)
                        bitrate = sharedpreferences.getInt("bitrate_h264_hard_value", PreferenceActivity.defaultBitrateH264Hard) * 1024;
                    else
                    if(videoFormat == 6)
                        bitrate = sharedpreferences.getInt("bitrate_vp8_soft_value", PreferenceActivity.defaultBitrateVp8Soft) * 1024;
                    else
                    if(videoFormat == 7)
                        bitrate = sharedpreferences.getInt("bitrate_vp8_hard_value", PreferenceActivity.defaultBitrateVp8Hard) * 1024;
                    else
                    if(videoFormat == 8)
                        bitrate = sharedpreferences.getInt("bitrate_mpeg4_hard_2_value", PreferenceActivity.defaultBitrateMpeg4Hard2) * 1024;
                    else
                    if(videoFormat == 9)
                        bitrate = sharedpreferences.getInt("bitrate_mpeg4_hard_3_value", PreferenceActivity.defaultBitrateMpeg4Hard3) * 1024;
                    else
                    if(videoFormat == 10)
                        bitrate = sharedpreferences.getInt("bitrate_h264_hard_2_value", PreferenceActivity.defaultBitrateH264Hard2) * 1024;
                    else
                    if(videoFormat == 11)
                        bitrate = sharedpreferences.getInt("bitrate_h264_hard_3_value", PreferenceActivity.defaultBitrateH264Hard3) * 1024;
                // Quality is the preference times 10, so the default 8 becomes 80.
                int quality = sharedpreferences.getInt("quality_value", 8) * 10;
                int audioBitrate;
                // Audio source codes, as the preference keys show them: 1 microphone, 2 file, 3
                // microphone plus file, 4 URI, 5 microphone plus URI, 8 internal audio, 9
                // microphone plus internal audio. Sources 4 and 5 share the bitrate keys of 2 and
                // 3, and any other code, including 0, sends audio bitrate 0.
                if(audioSource == 1)
                    audioBitrate = sharedpreferences.getInt("bitrate_microphone_audio_value", PreferenceActivity.defaultMicrophoneAudioBitrate);
                else
                if(audioSource == 2 || audioSource == 4)
                    audioBitrate = sharedpreferences.getInt("bitrate_uri_audio_value", PreferenceActivity.defaultUriAudioBitrate);
                else
                if(audioSource == 3 || audioSource == 5)
                    audioBitrate = sharedpreferences.getInt("bitrate_uri_mixed_audio_value", PreferenceActivity.defaultMixedAudioBitrate);
                else
                if(audioSource == 8)
                    audioBitrate = sharedpreferences.getInt("bitrate_internal_audio_value", PreferenceActivity.defaultInternalAudioBitrate);
                else
                if(audioSource == 9)
                    audioBitrate = sharedpreferences.getInt("bitrate_internal_mixed_audio_value", PreferenceActivity.defaultMixedAudioBitrate);
                else
                    audioBitrate = 0;
                // Primary volume is the microphone and secondary the other input when two are
                // mixed. Single-input sources put the file (2) or internal audio (8) in secondary,
                // but the URI (4) in primary; source 0 and unknown codes send 0 for both.
                int primaryVolume;
                int secondaryVolume;
                if(audioSource == 1)
                {
                    primaryVolume = sharedpreferences.getInt("volume_microphone_audio_value", PreferenceActivity.defaultAudioVolume);
                    secondaryVolume = 0;
                } else
                if(audioSource == 2)
                {
                    secondaryVolume = sharedpreferences.getInt("volume_file_audio_value", PreferenceActivity.defaultAudioVolume);
                    primaryVolume = 0;
                } else
                if(audioSource == 3)
                {
                    primaryVolume = sharedpreferences.getInt("volume_microphone_audio_value", PreferenceActivity.defaultAudioVolume);
                    secondaryVolume = sharedpreferences.getInt("volume_file_audio_value", PreferenceActivity.defaultAudioVolume);
                } else
                if(audioSource == 4)
                {
                    primaryVolume = sharedpreferences.getInt("volume_uri_audio_value", PreferenceActivity.defaultAudioVolume);
                    secondaryVolume = 0;
                } else
                if(audioSource == 5)
                {
                    primaryVolume = sharedpreferences.getInt("volume_microphone_audio_value", PreferenceActivity.defaultAudioVolume);
                    secondaryVolume = sharedpreferences.getInt("volume_uri_audio_value", PreferenceActivity.defaultAudioVolume);
                } else
                if(audioSource == 8)
                {
                    secondaryVolume = sharedpreferences.getInt("volume_internal_audio_value", PreferenceActivity.defaultAudioVolume);
                    primaryVolume = 0;
                } else
                if(audioSource == 9)
                {
                    primaryVolume = sharedpreferences.getInt("volume_microphone_audio_value", PreferenceActivity.defaultAudioVolume);
                    secondaryVolume = sharedpreferences.getInt("volume_internal_audio_value", PreferenceActivity.defaultAudioVolume);
                } else
                {
                    primaryVolume = 0;
                    secondaryVolume = 0;
                }
                String audioPath;
                if(audioSource == 2 || audioSource == 3)
                    audioPath = sharedpreferences.getString("audio_source_file_value", null);
                else
                if(audioSource == 4 || audioSource == 5)
                    audioPath = sharedpreferences.getString("audio_source_uri_value", null);
                else
                    audioPath = null;
                String audioUri = audioPath != null && audioPath.startsWith("/") ? "file://" + audioPath : audioPath;
                // Native only receives codes 2 and 3 for file-or-URI input: 4 folds into 2 and 5
                // into 3, with the actual file or URI passed separately as audioUri.
                int audioMode = audioSource;
                if(audioMode == 4)
                    audioMode = 2;
                else
                if(audioMode == 5)
                    audioMode = 3;
                int rotation = ((WindowManager)getSystemService("window")).getDefaultDisplay().getRotation();
                // With fix_abnormal_rotation on, the ro.sf.hwrotation property in degrees is added
                // in quarter turns: display rotation 1 with a property of 270 gives (1 + 3) % 4 =
                // 0. A missing property counts as 0.
                int displayRotation = sharedpreferences.getBoolean("fix_abnormal_rotation_value", false) ? (rotation + AppContext.getIntProperty(this, "ro.sf.hwrotation", 0).intValue() / 90) % 4 : rotation;
                int scale = Integer.parseInt(sharedpreferences.getString("resolution_scale_value", PreferenceActivity.defaultResolutionScale));
                Point point;
                // The real display size is only queried on API 17 and later; older releases use
                // the legacy helper.
                if(Build.VERSION.SDK_INT < 17)
                    point = AppContext.getDisplaySizeLegacy(this);
                else
                    point = AppContext.getRealDisplaySize(this);
                int width = point.x;
                int height = point.y;
                // Screen-capture sessions may be forced to landscape per network mode, using the
                // map filled by initPreferenceDefaults (modes 3, 4 and 5 default to on). Forcing
                // makes the long side the width and turns autoRotate off, so
                // onConfigurationChanged no longer rebuilds the encoder.
                if(supportsProjection)
                {
                    forceLandscape = true;
                    Map<Integer, Boolean> map = PreferenceActivity.forceLandscapeDefaults;
                    if(map != null && map.get(networkMode) != null)
                        forceLandscape = sharedpreferences.getBoolean("force_landscape_value_" + networkMode, map.get(networkMode));
                    if(forceLandscape)
                    {
                        width = Math.max(point.x, point.y);
                        height = Math.min(point.x, point.y);
                        autoRotate = false;
                    }
                }
                // The short side becomes the scale and the long side keeps the screen ratio: a
                // forced-landscape 2340×1080 screen with scale 720 gets height 720 and width
                // roundDimension(1560.0).
                if(width >= height)
                {
                    double ratio = (double)width / (double)height;
                    videoHeight = scale;
                    videoWidth = AppContext.roundDimension((double)scale * ratio);
                } else
                {
                    double ratio = (double)height / (double)width;
                    videoWidth = scale;
                    videoHeight = AppContext.roundDimension((double)scale * ratio);
                }
                boolean multicast = sharedpreferences.getBoolean("stream_multicast_value", false);
                boolean visible;
                // Whether the activity is in front is stored in activityActive, which
                // configureMediaEncoder passes to the encoder, and is also sent to native.
                if(ScreenStreamActivity.isInForeground())
                    visible = true;
                else
                    visible = false;
                activityActive = visible;
                // Arguments are positional and the native declaration has only generic parameter
                // names, so any change here must keep this order and the native side in step.
                nativeUpdateData(audioMode, audioBitrate, primaryVolume, secondaryVolume, keepInternalAudio, networkMode, hostAddress, port, rtmpService, rtmpUrl, authenticate, authUser, authPass, recordingPath, videoEffectName, reverseColor, autoRotate, displayRotation, framerate, videoFormat, bitrate, quality, videoWidth, videoHeight, streamFormat, multicast, visible, supportsProjection, isAndroidQ, adaptiveBitrate, audioUri);
            }
            catch(StreamConfigError error)
            {
                setMessage(error.getMessage());
            }
        }
    }

    /**
     * Cancels only delayTimer, never countdownTimer, and clears the field so addTimeOffset sees no
     * running timer.
     */
    public void cancelCountdown()
    {
        if(delayTimer != null)
        {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    /**
     * Replaces any running internal audio recorder and starts a new one only on API 29 and later
     * when the audio source preference is 8 or 9; each captured buffer goes with its length and
     * presentation time to nativeWriteInternalAudioBuffer. It reads the preference directly rather
     * than the audioSource field, and needs mediaProjection set, which setMessage guarantees by
     * calling it only when a projection exists. An IOException is only logged.
     */
    public void configureInternalAudioRecorder()
    {
        try
        {
            InternalAudioRecorder recorder = mediaProjectionManager;
            if(recorder != null)
            {
                recorder.release();
                mediaProjectionManager = null;
            }
            int audioSourceSetting = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("audio_source_value", PreferenceActivity.defaultAudioSource));
            if(Build.VERSION.SDK_INT >= 29 && (audioSourceSetting == 8 || audioSourceSetting == 9))
            {
                mediaProjectionManager = new InternalAudioRecorder(mediaProjection, new InternalAudioRecorder.Callback() {

                    @Override
                    public void onAudioData(ByteBuffer buffer, int length, long presentationTimeUs)
                    {
                        nativeWriteInternalAudioBuffer(buffer, length, presentationTimeUs);
                    }
                });
                mediaProjectionManager.startRecording();
            }
        }
        catch(IOException ioexception)
        {
            Log.e("ScreenStreamService", "configureInternalAudioRecorder:", ioexception);
        }
    }

    /**
     * Rebuilds the screen encoder from current settings: applyStreamSettings runs first so
     * videoWidth, videoHeight, framerate and bitrate are current, the old encoder is released
     * before the new one is built, and the new one is prepared and then started. Recording (mode
     * 6) uses key-frame interval 10 and every other mode 2; video format 9 selects the MPEG-4 Part
     * 2 mime type and every other format H.264. Overlays from AppContext are built for the same
     * size and frame rate.
     */
    public void configureMediaEncoder()
    {
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        applyStreamSettings();
        int keyFrameInterval = networkMode == 6 ? 10 : 2;
        String mimeType = videoFormat == 9 ? "video/mp4v-es" : "video/avc";
        boolean reverseColors = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reverse_color_value", false);
        try
        {
            MediaCameraOrScreenEncoder encoder = mediaEncoder;
            if(encoder != null)
            {
                encoder.release();
                mediaEncoder = null;
            }
            Collection<IScreenOverlay> collection = AppContext.getEncoderOverlays(videoWidth, videoHeight, framerate, this);
            MediaCameraOrScreenEncoder newEncoder = new MediaCameraOrScreenEncoder(this, emptyCallback, videoWidth, videoHeight, densityDpi, framerate, bitrate, mimeType, reverseColors, keyFrameInterval, activityActive, collection);
            // The field is assigned before prepare, so an encoder whose prepare throws is still
            // reachable by releaseEncoders.
            mediaEncoder = newEncoder;
            newEncoder.prepare();
            mediaEncoder.startRecording();
        }
        catch(IOException ioexception)
        {
            Log.e("ScreenStreamService", "configureMediaEncoder:", ioexception);
        }
    }

    public MediaProjection getMediaProjection()
    {
        return mediaProjection;
    }

    /**
     * The camera preview runs in its own overlay window, which the screen capture records, so the
     * encoder never draws a camera texture itself.
     */
    public CameraSurfaceRenderer getCameraSurfaceRenderer()
    {
        return null;
    }

    /**
     * Loads the service name from the preference once; after that the field wins until stopStream
     * reloads it or setRtmpService changes both. The default is twitch.
     */
    public String getRtmpService()
    {
        if(rtmpService == null)
            rtmpService = PreferenceManager.getDefaultSharedPreferences(this).getString("rtmp_stream_value", "twitch");
        return rtmpService;
    }

    /**
     * Posted to the main looper, so the window is removed after the caller returns. removeView
     * throws IllegalArgumentException when the view is not attached, which is caught; the field is
     * cleared either way, so showStreamControls and the switchControls action treat the controls
     * as hidden.
     */
    public void hideStreamControls()
    {
        (new Handler(getMainLooper())).post(new Runnable() {

            @Override
            public void run()
            {
                if(controlsLayout != null)
                {
                    try
                    {
                        ((WindowManager)getSystemService("window")).removeView(controlsLayout);
                    }
                    catch(IllegalArgumentException illegalargumentexception)
                    {
                        illegalargumentexception.printStackTrace();
                        controlsLayout = null;
                    }
                    controlsLayout = null;
                }
            }
        });
    }

    /**
     * Fills PreferenceActivity's static defaults from the device: landscape forcing per network
     * mode, camera and controls on TVs, per-protocol video formats by API level, the resolution
     * scale from the screen, the audio source, network mode 4 and port 5550. It runs in onCreate
     * and again at every stopStream, before preferences are read with these defaults.
     */
    public void initPreferenceDefaults()
    {
        PreferenceActivity.forceLandscapeDefaults.put(Integer.valueOf(1), Boolean.valueOf(false));
        PreferenceActivity.forceLandscapeDefaults.put(Integer.valueOf(2), Boolean.valueOf(false));
        PreferenceActivity.forceLandscapeDefaults.put(Integer.valueOf(3), Boolean.valueOf(true));
        PreferenceActivity.forceLandscapeDefaults.put(Integer.valueOf(4), Boolean.valueOf(true));
        PreferenceActivity.forceLandscapeDefaults.put(Integer.valueOf(5), Boolean.valueOf(true));
        PreferenceActivity.forceLandscapeDefaults.put(Integer.valueOf(6), Boolean.valueOf(false));
        // On a television the camera and the floating controls default to off.
        if(HelpDialogs.isTelevision(this))
        {
            PreferenceActivity.defaultAllowCamera = false;
            PreferenceActivity.defaultAllowStreamControl = false;
        }
        // Video format defaults by API level: below 18 the hardware formats default to 5 with
        // hardware encoding off, on 18 to 10, and from 19 on to 11. Software formats are 1, 4, 6
        // and 4 for TCP, RTSP, HTTP and RTMP at every level.
        if(android.os.Build.VERSION.SDK_INT < 18)
        {
            PreferenceActivity.defaultTcpHardFormat = "5";
            PreferenceActivity.defaultRtspHardFormat = "5";
            PreferenceActivity.defaultHttpHardFormat = "5";
            PreferenceActivity.defaultRtmpHardFormat = "5";
            PreferenceActivity.defaultTcpSoftFormat = "1";
            PreferenceActivity.defaultRtspSoftFormat = "4";
            PreferenceActivity.defaultHttpSoftFormat = "6";
            PreferenceActivity.defaultRtmpSoftFormat = "4";
            PreferenceActivity.defaultHardwareEncoding = false;
        } else
        if(android.os.Build.VERSION.SDK_INT < 19)
        {
            PreferenceActivity.defaultTcpHardFormat = "10";
            PreferenceActivity.defaultRtspHardFormat = "10";
            PreferenceActivity.defaultHttpHardFormat = "10";
            PreferenceActivity.defaultRtmpHardFormat = "10";
            PreferenceActivity.defaultTcpSoftFormat = "1";
            PreferenceActivity.defaultRtspSoftFormat = "4";
            PreferenceActivity.defaultHttpSoftFormat = "6";
            PreferenceActivity.defaultRtmpSoftFormat = "4";
            PreferenceActivity.defaultHardwareEncoding = true;
        } else
        {
            PreferenceActivity.defaultTcpHardFormat = "11";
            PreferenceActivity.defaultRtspHardFormat = "11";
            PreferenceActivity.defaultHttpHardFormat = "11";
            PreferenceActivity.defaultRtmpHardFormat = "11";
            PreferenceActivity.defaultTcpSoftFormat = "1";
            PreferenceActivity.defaultRtspSoftFormat = "4";
            PreferenceActivity.defaultHttpSoftFormat = "6";
            PreferenceActivity.defaultRtmpSoftFormat = "4";
            PreferenceActivity.defaultHardwareEncoding = true;
        }
        Point point;
        if(android.os.Build.VERSION.SDK_INT < 17)
            point = AppContext.getDisplaySizeLegacy(this);
        else
            point = AppContext.getRealDisplaySize(this);
        int min = Math.min(point.x, point.y);
        // For the manufacturer matched here the scale is the screen's full short side, with no
        // rounding to the options list.
        if(android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon"))
        {
            PreferenceActivity.defaultResolutionScale = "" + min;
        } else
        {
            // Targets 60% of the short side and picks the nearest entry of
            // resolution_scale_opts_values: a 1080-pixel short side targets 648. Only a strictly
            // smaller difference replaces best, so ties keep the earlier entry, and an empty array
            // leaves the raw target.
            int round = Math.round((float)min * 60F / 100F);
            String[] values = getResources().getStringArray(com.cyledex.screencast.R.array.resolution_scale_opts_values);
            String target = Integer.toString(round);
            int bestDiff = Integer.MAX_VALUE;
            String best = target;
            for(int k = 0; k < values.length; k++)
            {
                String value = values[k];
                int diff = Math.abs(Integer.parseInt(value) - Integer.parseInt(target));
                if(diff < bestDiff)
                {
                    best = value;
                    bestDiff = diff;
                }
            }

            PreferenceActivity.defaultResolutionScale = best;
            // With a short side of at least 480 any pick below 480 is raised to 480; only when
            // that does not apply is a pick below 720 raised to 720 on screens of at least 720.
            // Because of the else, a 1080-pixel screen whose pick was below 480 ends at 480, not
            // 720.
            if(min >= 480 && Integer.parseInt(best) < 480)
                PreferenceActivity.defaultResolutionScale = "480";
            else
            if(min >= 720 && Integer.parseInt(PreferenceActivity.defaultResolutionScale) < 720)
                PreferenceActivity.defaultResolutionScale = "720";
        }
        PreferenceActivity.defaultAudioSource = AppContext.getDefaultAudioSource(this);
        PreferenceActivity.defaultNetworkMode = "4";
        PreferenceActivity.defaultServerPort = "5550";
    }

    /**
     * Tries one TCP connection to localhost on a new thread and blocks on join until it finishes,
     * returning true only when the connection was made. StartupTask uses it to see whether the
     * helpers on ports 45552, 45553 and 45554 are listening.
     */
    public boolean isPortOpen(int i)
    {
        PortProbe portprobe;
        Thread thread;
        portprobe = new PortProbe(i);
        thread = new Thread(portprobe);
        thread.start();

        try
        {
            thread.join();
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        return portprobe.portOpen;
    }

    /**
     * True only when the USB preference is on and powerConnected, which ActionReceiver maintains;
     * resolveHostAddress then uses loopback.
     */
    public boolean isUsbEnabled()
    {
        boolean useUsb = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_usb_value", false);
        return powerConnected && useUsb;
    }

    /**
     * Every binding gets the same LocalBinder, whose getService returns this instance.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Ignored while the activity is finishing. When the native pipeline is not in use, the change
     * just re-runs stopStream's setup; while it is in use and an encoder exists with autoRotate
     * on, the encoder is rebuilt so its size follows the new orientation. Forced landscape clears
     * autoRotate, so those sessions keep their encoder, and pre-21 devices send settings once more
     * after the rebuild.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Activity activity = ScreenStreamActivity.instance;
        if(activity == null || !activity.isFinishing())
        {
            if(!nativeIsPipelineUsed())
            {
                stopStream();
            } else
            if(mediaEncoder != null && autoRotate)
            {
                ((WindowManager)getSystemService("window")).getDefaultDisplay().getRotation();
                configureMediaEncoder();
                if(!supportsProjection)
                    applyStreamSettings();
            }
        }
    }

    /**
     * The start intent is ignored and the same value is returned for every start request; commands
     * reach the service through the binder and ActionReceiver.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return 1;
    }

    /**
     * Order matters: the notification channel exists before any showNotification call. If
     * GStreamer.init throws, a toast appears and the method returns before initPreferenceDefaults,
     * nsdManager, the wake lock and the receiver are set up, so those fields stay null.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        setTheme(com.cyledex.screencast.R.style.AppTheme);
        // timeOffset starts from AppConfigHelper's stored running time instead of 0.
        timeOffset = AppConfigHelper.getFreeVersionRunningTime();
        analytics = FirebaseAnalytics.getInstance(this);
        int sdk = Build.VERSION.SDK_INT;
        supportsProjection = sdk >= 21;
        isAndroidQ = sdk >= 29;
        notificationManager = (NotificationManager)getSystemService("notification");
        // Clears any leftover notification with id 1234, the id startForeground uses.
        notificationManager.cancel(1234);
        if(sdk >= 26)
        {
            // Channel id and name are derived from the package and app names, and the channel is
            // only created when none with that id exists.
            channelId = "default_" + getPackageName() + "_channel_id";
            channelName = "Default " + getString(com.appodeal.ads.R.string.app_name) + " Channel";
            if(notificationManager.getNotificationChannel(channelId) == null)
            {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, 2);
                notificationManager.createNotificationChannel(channel);
            }
        }
        try
        {
            GStreamer.init(this);
        }
        catch(Exception exception)
        {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        initPreferenceDefaults();
        nsdManager = (NsdManager)getSystemService("servicediscovery");
        PowerManager powerManager = (PowerManager)getSystemService("power");
        if(powerManager != null)
        {
            // A full wake lock is created here and acquired on PLAYING; setReferenceCounted(false)
            // makes a single release in PAUSED, STOPPED or onDestroy free it however many PLAYING
            // messages acquired it.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getPackageName() + ":wakelocktag");
            wakeLock.setReferenceCounted(false);
        }
        // The receiver handles the app's own control actions, which the notification buttons also
        // send, plus power, battery, headset and screen-off broadcasts; it is registered as not
        // exported.
        actionReceiver = new ActionReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.cyledex.screencast.playStream");
        intentfilter.addAction("com.cyledex.screencast.pauseStream");
        intentfilter.addAction("com.cyledex.screencast.stopStream");
        intentfilter.addAction("com.cyledex.screencast.switchCamera");
        intentfilter.addAction("com.cyledex.screencast.restartCamera");
        intentfilter.addAction("com.cyledex.screencast.switchControls");
        intentfilter.addAction("com.cyledex.screencast.stopService");
        intentfilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentfilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentfilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentfilter.addAction("android.intent.action.HEADSET_PLUG");
        intentfilter.addAction("android.intent.action.SCREEN_OFF");
        ContextCompat.registerReceiver(this, actionReceiver, intentfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // On API 23 to 28 an optional plugin service is started by explicit component name; if it
        // is not installed the exception is ignored.
        if(sdk >= 23 && sdk < 29)
        {
            Intent intent = new Intent();
            intent.setClassName("com.cyledex.internalaudioplugin", "com.cyledex.internalaudioplugin.InternalAudioService");
            try
            {
                startService(intent);
            }
            catch(Exception exception1) { }
        }
    }

    /**
     * Tears down in a fixed order: encoders and the native session first, then discovery, the wake
     * lock and show-touches, the countdown, both HTTP servers, screen capture, then camera,
     * controls and chat overlays, the receiver and finally the notification. The overlay removals
     * are posted and run after this method returns.
     */
    @Override
    public void onDestroy()
    {
        releaseEncoders();
        int sdk = android.os.Build.VERSION.SDK_INT;
        unregisterNsdService();
        if(wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        // Below API 23 the service writes the show_touches system setting itself, so it is
        // switched back off here.
        if(sdk < 23)
            android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
        if(!ScreenStreamActivity.premium)
            cancelCountdown();
        stopConnections();
        stopWebServer();
        if(mediaProjection != null)
        {
            mediaProjection.stop();
            mediaProjection = null;
        }
        stopCamera();
        hideStreamControls();
        stopChat();
        if(actionReceiver != null)
            unregisterReceiver(actionReceiver);
        notificationManager.cancel(1234);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    public void onChatClosed()
    {
    }

    /**
     * Asks each Java producer to pause and then the native pipeline. Each flag is set under that
     * object's own lock and followed by notifyAll, so a capture thread waiting on that lock wakes
     * and sees it; a producer that is not capturing or is already stopping is left alone.
     * nativePause is skipped until GStreamer is ready.
     */
    public void pauseEncoding()
    {
        MediaEncoder encoder = mediaEncoder;
        if(encoder != null)
        {
            synchronized(encoder.mSync)
            {
                if(encoder.mIsCapturing && !encoder.mRequestStop)
                {
                    encoder.mRequestPause = true;
                    long pauseTimeUs = System.nanoTime() / 1000L;
                    encoder.mSync.notifyAll();
                }
            }
        }
        InternalAudioRecorder recorder = mediaProjectionManager;
        if(recorder != null)
        {
            synchronized(recorder.sync)
            {
                if(recorder.capturing && !recorder.requestStop)
                {
                    recorder.requestPause = true;
                    long pauseTimeUs = System.nanoTime() / 1000L;
                    recorder.sync.notifyAll();
                }
            }
        }
        if(gstreamerReady)
            nativePause();
    }

    /**
     * Advertises the local server with NsdManager. Only mode 2 (type _ssmrtsp._udp.) and mode 4
     * (_ssmhttp._tcp.) register; the mode 3 test in the else-if reduces to mode == 4. Other modes,
     * a null hostAddress or port 0 register nothing, and the port is the preference value itself.
     */
    @TargetApi(16)
    public void registerNsdService()
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int port;
        if(sharedpreferences != null)
            port = Integer.parseInt(sharedpreferences.getString("server_port_value", PreferenceActivity.defaultServerPort));
        else
            port = 0;
        int mode = networkMode;
        String owner = null;
        String serviceType;
        if(mode != 1)
        {
            if(mode == 2)
                serviceType = "_ssmrtsp._udp.";
            else
            if(mode != 3 && mode == 4)
                serviceType = "_ssmhttp._tcp.";
            else
                serviceType = null;
        } else
        {
            serviceType = null;
        }
        if(serviceType != null && hostAddress != null && port != 0)
        {
            NsdServiceInfo nsdserviceinfo = new NsdServiceInfo();
            String info1 = sharedpreferences.getString("setup_info1_value", "");
            String info2 = sharedpreferences.getString("setup_info2_value", "");
            String info3 = sharedpreferences.getString("setup_info3_value", "");
            String info4 = sharedpreferences.getString("setup_info4_value", "");
            String serviceName;
            // Naming: with no setup info the name is the app name plus the device model. Otherwise
            // info1 and info2 joined by a space form the owner and info3 and info4 joined by ", "
            // the place, giving for example "A B (C, D)", or "A B" or "C, D" alone when the other
            // side is empty.
            if(info1.equals("") && info2.equals("") && info3.equals("") && info4.equals(""))
            {
                serviceName = getString(com.appodeal.ads.R.string.app_name) + " (" + Build.MODEL + ")";
            } else
            {
                if(!info1.equals("") && !info2.equals(""))
                    info1 = info1 + " " + info2;
                else
                if(info1.equals(""))
                {
                    if(!info2.equals(""))
                        info1 = info2;
                    else
                        info1 = null;
                }
                if(!info3.equals("") && !info4.equals(""))
                    info3 = info3 + ", " + info4;
                else
                if(info3.equals(""))
                {
                    if(!info4.equals(""))
                        info3 = info4;
                    else
                        info3 = null;
                }
                if(info1 != null)
                    owner = info1;
                serviceName = info3 != null ? (owner != null ? owner + " (" + info3 + ")" : info3) : owner;
            }
            nsdserviceinfo.setServiceName(serviceName);
            try
            {
                // An unresolvable host is only printed; registration continues without a host set.
                nsdserviceinfo.setHost(InetAddress.getByName(hostAddress));
            }
            catch(UnknownHostException unknownhostexception)
            {
                unknownhostexception.printStackTrace();
            }
            nsdserviceinfo.setServiceType(serviceType);
            nsdserviceinfo.setPort(port);
            // One listener is created and reused for the life of the service, so
            // unregisterNsdService passes the same object that registered; its callbacks keep
            // serviceRegistered in step.
            if(registrationListener == null)
                registrationListener = new NsdManager.RegistrationListener() {

                    @Override
                    public void onRegistrationFailed(NsdServiceInfo nsdserviceinfo1, int j)
                    {
                        serviceRegistered = false;
                    }

                    @Override
                    public void onServiceRegistered(NsdServiceInfo nsdserviceinfo1)
                    {
                        serviceRegistered = true;
                    }

                    @Override
                    public void onServiceUnregistered(NsdServiceInfo nsdserviceinfo1)
                    {
                        serviceRegistered = false;
                    }

                    @Override
                    public void onUnregistrationFailed(NsdServiceInfo nsdserviceinfo1, int j)
                    {
                    }
                };
            try
            {
                // Any exception from registration is printed and the service simply stays
                // unregistered.
                nsdManager.registerService(nsdserviceinfo, 1, registrationListener);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Chooses how a session gets its destination. In mode 3 with Facebook, Twitch, or YouTube with
     * sign-in enabled, a signed-in account makes the matching helper fetch a key or create a
     * broadcast, after a STREAMING_REQUEST_INIT message, and hands off to that service's callback
     * object. Every other case, including custom RTMP and YouTube with sign-in disabled, sends
     * settings and calls nativeInit at once. A Facebook, Twitch or YouTube choice without a
     * signed-in account does nothing here.
     */
    public final void requestStreamKey()
    {
        if(networkMode == 3 && rtmpService.equals("facebook"))
        {
            if(FacebookApiHelper.isLoggedIn())
            {
                setMessage("STREAMING_REQUEST_INIT//Waiting for Facebook live stream...");
                FacebookLiveCallback callback = new FacebookLiveCallback(this);
                String postId = PreferenceManager.getDefaultSharedPreferences(this).getString("facebook_post_id_value", "0");
                // facebook_post_id_value picks the target: 0 means the signed-in user's own id,
                // group/<id> a group, and any other value, with an optional page/ prefix removed,
                // a page whose access token is fetched first.
                if(postId.equals("0"))
                {
                    FacebookApiHelper.createLiveBroadcast(this, AccessToken.getCurrentAccessToken(), AccessToken.getCurrentAccessToken().getUserId(), callback);
                } else
                if(postId.startsWith("group/"))
                {
                    String groupId = postId.replace("group/", "");
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    // Groups need publish_to_groups on the current token; without it a permission
                    // request is started from the activity, with a login callback that carries the
                    // same live callback and group id.
                    if(token != null && token.getPermissions().contains("publish_to_groups"))
                    {
                        FacebookApiHelper.createLiveBroadcast(this, AccessToken.getCurrentAccessToken(), groupId, callback);
                    } else
                    {
                        FacebookGroupLoginCallback loginCallback = new FacebookGroupLoginCallback(this, groupId, callback);
                        FacebookApiHelper.requestGroupsReadPermissions(ScreenStreamActivity.instance, ScreenStreamActivity.facebookCallbackManager, loginCallback);
                    }
                } else
                {
                    String pageId = postId.replace("page/", "");
                    FacebookPageTokenCallback tokenCallback = new FacebookPageTokenCallback(this, callback);
                    // The Graph path becomes /<pageId>?fields=access_token, and the response goes
                    // to FacebookPageTokenCallback, which holds the live callback.
                    GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/{id}?fields=access_token".replace("{id}", pageId), tokenCallback).executeAsync();
                }
            }
        } else
        if(networkMode == 3 && rtmpService.equals("twitch"))
        {
            if(TwitchHelper.isSignedIn(this))
            {
                setMessage("STREAMING_REQUEST_INIT//Waiting for Twitch live stream...");
                TwitchStreamCallback callback = new TwitchStreamCallback(this);
                // Without a stored auth state nothing is requested, although the waiting message
                // has already been sent.
                if(TwitchHelper.authState != null)
                {
                    AuthorizationService chatclient = new AuthorizationService(this);
                    TwitchHelper.authState.performActionWithFreshTokens(chatclient, new TwitchStreamKeyAction(callback));
                    // The client is disposed as soon as performActionWithFreshTokens returns.
                    chatclient.dispose();
                }
            }
        } else
        if(networkMode == 3 && rtmpService.equals("youtube") && HelpDialogs.isYoutubeSignInEnabled(this))
        {
            if(YoutubeLiveHelper.isAuthenticated(this))
            {
                setMessage("STREAMING_REQUEST_INIT//Waiting for YouTube live stream...");
                YoutubeStreamCallback callback = new YoutubeStreamCallback(this);
                // Every cached broadcast field is cleared so the new request starts from empty
                // values.
                YoutubeLiveHelper.broadcastId = null;
                YoutubeLiveHelper.streamId = null;
                YoutubeLiveHelper.streamKey = null;
                YoutubeLiveHelper.ingestionAddress = null;
                YoutubeLiveHelper.broadcastTitle = null;
                YoutubeLiveHelper.broadcastStatus = null;
                if(YoutubeLiveHelper.authState != null)
                {
                    AuthorizationService chatclient = new AuthorizationService(this);
                    YoutubeLiveHelper.authState.performActionWithFreshTokens(chatclient, new YoutubeBroadcastAction(this, callback));
                    chatclient.dispose();
                }
            }
        } else
        {
            applyStreamSettings();
            nativeInit();
        }
    }

    /**
     * Finds the address clients should use, storing it in hostAddress and setting localOnly.
     * Preference order: loopback in USB mode, then the first non-loopback IPv4 address on rndis0
     * or usb0, on bt-pan, on any interface whose name contains p2p, on wlan0, then the Wi-Fi
     * connection's address, and finally any non-loopback IPv4 address with localOnly true. If
     * nothing matches hostAddress becomes null. The search runs on a new thread while the caller
     * waits on join.
     */
    public String resolveHostAddress()
    {
        Runnable resolver = new Runnable() {

            @Override
            public void run()
            {
                String address = null;
                // The labeled block lets each search jump straight to the final assignment with
                // break resolve once it has an address.
                resolve:
                {
                    if(isUsbEnabled())
                    {
                        // USB mode leaves localOnly unchanged; stopStream later shows this address
                        // as localhost.
                        address = "127.0.0.1";
                        break resolve;
                    }
                    try
                    {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        while(interfaces.hasMoreElements())
                        {
                            NetworkInterface networkinterface = interfaces.nextElement();
                            // This pass only inspects rndis0 and usb0; every other interface name
                            // is skipped.
                            if(!networkinterface.getName().equalsIgnoreCase("rndis0") && !networkinterface.getName().equalsIgnoreCase("usb0"))
                                continue;
                            Enumeration<InetAddress> addresses = networkinterface.getInetAddresses();
                            while(addresses.hasMoreElements())
                            {
                                InetAddress inetaddress = addresses.nextElement();
                                if(!inetaddress.isLoopbackAddress() && (inetaddress instanceof Inet4Address))
                                {
                                    localOnly = false;
                                    address = inetaddress.getHostAddress();
                                    break resolve;
                                }
                            }
                        }
                    }
                    catch(SocketException socketexception)
                    {
                        Log.e("ScreenStreamService", socketexception.toString());
                    }
                    try
                    {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        while(interfaces.hasMoreElements())
                        {
                            NetworkInterface networkinterface = interfaces.nextElement();
                            if(networkinterface.getName().equalsIgnoreCase("bt-pan"))
                            {
                                Enumeration<InetAddress> addresses = networkinterface.getInetAddresses();
                                while(addresses.hasMoreElements())
                                {
                                    InetAddress inetaddress = addresses.nextElement();
                                    if(!inetaddress.isLoopbackAddress() && (inetaddress instanceof Inet4Address))
                                    {
                                        localOnly = false;
                                        address = inetaddress.getHostAddress();
                                        break resolve;
                                    }
                                }
                            }
                        }
                    }
                    catch(SocketException socketexception)
                    {
                        Log.e("ScreenStreamService", socketexception.toString());
                    }
                    try
                    {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        while(interfaces.hasMoreElements())
                        {
                            NetworkInterface networkinterface = interfaces.nextElement();
                            if(networkinterface.getName().toLowerCase().contains("p2p"))
                            {
                                Enumeration<InetAddress> addresses = networkinterface.getInetAddresses();
                                while(addresses.hasMoreElements())
                                {
                                    InetAddress inetaddress = addresses.nextElement();
                                    if(!inetaddress.isLoopbackAddress() && (inetaddress instanceof Inet4Address))
                                    {
                                        localOnly = false;
                                        address = inetaddress.getHostAddress();
                                        break resolve;
                                    }
                                }
                            }
                        }
                    }
                    catch(SocketException socketexception)
                    {
                        Log.e("ScreenStreamService", socketexception.toString());
                    }
                    try
                    {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        while(interfaces.hasMoreElements())
                        {
                            NetworkInterface networkinterface = interfaces.nextElement();
                            if(networkinterface.getName().equalsIgnoreCase("wlan0"))
                            {
                                Enumeration<InetAddress> addresses = networkinterface.getInetAddresses();
                                while(addresses.hasMoreElements())
                                {
                                    InetAddress inetaddress = addresses.nextElement();
                                    if(!inetaddress.isLoopbackAddress() && (inetaddress instanceof Inet4Address))
                                    {
                                        localOnly = false;
                                        address = inetaddress.getHostAddress();
                                        break resolve;
                                    }
                                }
                            }
                        }
                    }
                    catch(SocketException socketexception)
                    {
                        Log.e("ScreenStreamService", socketexception.toString());
                    }
                    // When the network returned here is connected, the address is read from
                    // WifiManager's connection info as an int and formatted into dotted form.
                    NetworkInfo networkinfo = ((ConnectivityManager)getSystemService("connectivity")).getNetworkInfo(1);
                    if(networkinfo != null && networkinfo.isConnected())
                    {
                        int ipAddress = ((WifiManager)getApplicationContext().getSystemService("wifi")).getConnectionInfo().getIpAddress();
                        localOnly = false;
                        address = Formatter.formatIpAddress(ipAddress);
                    } else
                    {
                        // Last resort: the first non-loopback IPv4 address of any interface,
                        // marked localOnly.
                        try
                        {
                            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                            while(interfaces.hasMoreElements())
                            {
                                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                                while(addresses.hasMoreElements())
                                {
                                    InetAddress inetaddress = addresses.nextElement();
                                    if(!inetaddress.isLoopbackAddress() && (inetaddress instanceof Inet4Address))
                                    {
                                        localOnly = true;
                                        address = inetaddress.getHostAddress().toString();
                                        break resolve;
                                    }
                                }
                            }
                        }
                        catch(SocketException socketexception)
                        {
                            Log.e("ScreenStreamService", socketexception.toString());
                        }
                        // Reached only when no interface had a usable address; a break inside the
                        // loops skips this line.
                        address = null;
                    }
                }
                hostAddress = address;
            }
        };
        Thread thread = new Thread(resolver);
        thread.start();
        try
        {
            thread.join();
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        return hostAddress;
    }

    /**
     * Stops both Java producers, then ends the native session: modes 2 and 6 get nativeSendEos,
     * every other mode nativeFinalize. gstreamerReady is cleared afterwards, so startStreaming and
     * showNotification treat the pipeline as not ready until it reports in again. Called at the
     * start of every StartupTask and from onDestroy.
     */
    public void releaseEncoders()
    {
        MediaCameraOrScreenEncoder encoder = mediaEncoder;
        if(encoder != null)
        {
            encoder.release();
            mediaEncoder = null;
        }
        InternalAudioRecorder recorder = mediaProjectionManager;
        if(recorder != null)
        {
            recorder.release();
            mediaProjectionManager = null;
        }
        int mode = networkMode;
        if(mode != 2 && mode != 6)
            nativeFinalize();
        else
            nativeSendEos();
        gstreamerReady = false;
    }

    /**
     * Only acts on a running preview. Both calls post to the main looper in order, so the stop
     * runnable has cleared cameraRunning before the start runnable checks it.
     */
    public void restartCamera()
    {
        if(cameraRunning)
        {
            stopCamera();
            startCamera();
        }
    }

    /**
     * Handles status strings split on //: STATE//<state>, RECORD_STATE//NOTIFY//<path>,
     * ERROR//<resource name>, CLIENT_ADDED and CLIENT_REMOVED, with anything else treated as an
     * error text. Each case may change state, start side effects and produce streamingMessage, a
     * user-facing text. Afterwards the raw message is always broadcast, and a non-null
     * streamingMessage also updates the foreground notification and the last-message fields.
     */
    public void setMessage(String message)
    {
        int sdk = android.os.Build.VERSION.SDK_INT;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: STATE//PLAYING splits into STATE and PLAYING; a message with no separator gives
        // a single part.
        final String[] parts = message.split("//");
        // Stays 0 unless the hardware-encoder error picks a replacement format.
        int fallbackFormat = 0;
        String streamingMessage;
        if(parts[0].equals("STATE"))
        {
            if(parts[1] != null)
            {
                state = parts[1];
                // The state text comes from a string resource named streaming_state_ plus the
                // lower-case state, such as streaming_state_playing; without such a resource no
                // message is shown.
                String stateText = AppContext.getStringByName(this, "streaming_state_" + parts[1].toLowerCase());
                if(stateText != null)
                {
                    // Recording mode words the same state text as a recording message instead of a
                    // streaming one.
                    if(networkMode == 6)
                        streamingMessage = getString(com.cyledex.screencast.R.string.recording_state_message, stateText);
                    else
                        streamingMessage = getString(com.cyledex.screencast.R.string.streaming_state_message, stateText);
                } else
                {
                    streamingMessage = null;
                }
                if(parts[1].equals("READY"))
                {
                    lastError = null;
                    // Discovery is re-registered with the current host and port, except in USB
                    // mode, while the helper is not running, or on API 21 and later before
                    // screen-capture permission exists.
                    if(!isUsbEnabled() && running && (!supportsProjection || projectionIntent != null))
                    {
                        unregisterNsdService();
                        registerNsdService();
                    }
                    // A session that starts while the screen is captured gets its encoder and
                    // internal audio from the current settings, on the main thread.
                    if(mediaProjection != null)
                        (new Handler(getMainLooper())).post(new Runnable() {

                            @Override
                            public void run()
                            {
                                configureMediaEncoder();
                                configureInternalAudioRecorder();
                            }
                        });
                    int mode = networkMode;
                    // RTMP and recording begin playing as soon as the pipeline is ready; mode 5
                    // starts from CLIENT_ADDED instead.
                    if(mode == 3 || mode == 6)
                        startStreaming();
                    // Server modes show the floating controls now; modes 3 and 6 already showed
                    // them at STOPPED and hide them here when hide_controls_with_recording_value
                    // is set.
                    boolean hideControls = sharedpreferences.getBoolean("hide_controls_with_recording_value", false);
                    int currentMode = networkMode;
                    if(currentMode != 3 && currentMode != 6)
                        showStreamControls();
                    else
                    if(hideControls && (currentMode == 3 || currentMode == 6))
                        hideStreamControls();
                    // Chat only belongs to RTMP sessions.
                    if(networkMode != 3)
                        stopChat();
                } else
                if(parts[1].equals("PLAYING"))
                {
                    // Acquired without a timeout on every PLAYING.
                    wakeLock.acquire();
                    // Sessions without premium start the delay timer on each play.
                    if(!ScreenStreamActivity.premium)
                        (new Handler(getMainLooper())).post(new DelayTimerStarter(this));
                    boolean unlocked = PreferenceActivity.unlocked;
                    // Below API 23 the show_touches system setting is switched on while playing
                    // when the preference asks for it; PAUSED, STOPPED and onDestroy switch it
                    // back off.
                    if(sharedpreferences.getBoolean("show_touches_value", false) && sdk < 23)
                        android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 1);
                    sharedpreferences.getBoolean("allow_camera_value", PreferenceActivity.defaultAllowCamera);
                    sharedpreferences.getBoolean("start_camera_with_stream_value", false);
                    // For YouTube broadcasts made through the app's sign-in, a status check is
                    // scheduled through YoutubeLiveHelper with a delay argument of 1000, only
                    // while the pipeline is in use.
                    if(networkMode == 3 && rtmpService.equals("youtube") && HelpDialogs.isYoutubeSignInEnabled(this) && nativeIsPipelineUsed())
                        YoutubeLiveHelper.scheduleStatusCheck(this, null, 1000);
                } else
                if(parts[1].equals("PAUSED"))
                {
                    if(wakeLock.isHeld())
                        wakeLock.release();
                    if(!ScreenStreamActivity.premium)
                        cancelCountdown();
                    if(sdk < 23)
                        android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    stopCamera();
                } else
                if(parts[1].equals("RESET"))
                {
                    // RESET re-runs stopStream's full setup.
                    stopStream();
                } else
                if(parts[1].equals("STOPPED"))
                {
                    // STOPPED is also what every StartupTask reports when it does not start
                    // streaming, so for modes 3 and 6 this is where the controls appear and chat
                    // is set up ahead of a start.
                    lastError = null;
                    ConnectableDevice device = connectedDevice;
                    // A connected cast device is disconnected and forgotten; castDeviceType itself
                    // is kept.
                    if(device != null && device.isConnected())
                        connectedDevice.disconnect();
                    connectedDevice = null;
                    unregisterNsdService();
                    if(wakeLock.isHeld())
                        wakeLock.release();
                    if(!ScreenStreamActivity.premium)
                        cancelCountdown();
                    if(sdk < 23)
                        android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    stopCamera();
                    // Controls are removed in every mode and only restored for modes 3 and 6.
                    hideStreamControls();
                    int mode = networkMode;
                    if(mode == 3 || mode == 6)
                        showStreamControls();
                    if(networkMode == 3)
                    {
                        if(rtmpService.equals("youtube"))
                        {
                            // YouTube chat waits for a fresh-token API call whose success callback
                            // starts it; Twitch chat starts at once.
                            YoutubeLiveHelper.LiveCallback livecallback = new YoutubeLiveHelper.LiveCallback() {

                                @Override
                                public void onSuccess()
                                {
                                    startChat();
                                }
                            };
                            if(YoutubeLiveHelper.authState != null)
                            {
                                AuthorizationService chatclient = new AuthorizationService(this);
                                YoutubeLiveHelper.authState.performActionWithFreshTokens(chatclient, new YoutubeApiTask(this, livecallback));
                                chatclient.dispose();
                            }
                        } else
                        if(rtmpService.equals("twitch"))
                            startChat();
                    }
                }
                (new Handler(getMainLooper())).post(new ControlsStateUpdater(this));
            } else
            {
                streamingMessage = null;
            }
        } else
        if(parts[0].equals("RECORD_STATE"))
        {
            // The condition reduces to parts[1] being NOTIFY: after a recording is saved, a toast
            // appears, the media scanner indexes the file and a notification is posted that opens
            // it.
            if(!parts[1].equals("PLAYING") && !parts[1].equals("PAUSED") && parts[1].equals("NOTIFY") && parts[2] != null)
                (new Handler(getMainLooper())).post(new Runnable() {

                    @Override
                    public void run()
                    {
                        Toast.makeText(ScreenStreamService.this, com.cyledex.screencast.R.string.recording_saved_notification_title, Toast.LENGTH_LONG).show();
                        String path = parts[2];
                        // The scan callback runs after indexing and receives the content URI used
                        // by the notification's view intent.
                        MediaScannerConnection.scanFile(ScreenStreamService.this, new String[] {
                            path
                        }, null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String scannedPath, Uri uri)
                            {
                                ScreenStreamService service = ScreenStreamService.this;
                                String title = service.getString(com.cyledex.screencast.R.string.recording_saved_notification_title);
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(uri, "video/*");
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                PendingIntent pendingintent = PendingIntent.getActivity(service, 0, intent, 0);
                                // A thumbnail is first looked up in MediaStore by the file's _data
                                // path; when the file is not indexed or has none, Glide decodes
                                // one from the file while this callback's thread waits on
                                // target.get().
                                Cursor cursor = service.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                                    "_id"
                                }, "_data=? ", new String[] {
                                    scannedPath
                                }, null);
                                Bitmap thumbnail = null;
                                if(cursor != null && cursor.moveToFirst())
                                {
                                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(service.getContentResolver(), id, 1, null);
                                }
                                if(cursor != null && !cursor.isClosed())
                                    cursor.close();
                                if(thumbnail == null)
                                {
                                    try
                                    {
                                        RequestBuilder request = Glide.with(service).asBitmap().load("file://" + scannedPath).apply(new RequestOptions().placeholder(com.cyledex.screencast.R.drawable.ic_thumbnail)).apply(new RequestOptions().error(com.cyledex.screencast.R.drawable.ic_thumbnail));
                                        RequestFutureTarget target = new RequestFutureTarget(Integer.MIN_VALUE, Integer.MIN_VALUE);
                                        request.into(target, target, request, Executors.directExecutor());
                                        thumbnail = target.get();
                                    }
                                    catch(InterruptedException interruptedexception)
                                    {
                                        interruptedexception.printStackTrace();
                                    }
                                    catch(ExecutionException executionexception)
                                    {
                                        executionexception.printStackTrace();
                                    }
                                }
                                Notification notification = (new NotificationCompat.Builder(service, service.channelId)).setContentTitle(title).setContentText(scannedPath).setSmallIcon(com.cyledex.screencast.R.drawable.ic_notification).setLargeIcon(thumbnail).setContentIntent(pendingintent).setAutoCancel(true).setColor(service.getResources().getColor(com.cyledex.screencast.R.color.myPrimaryColor)).build();
                                // Pre-incrementing gives each saved recording its own notification
                                // id, so earlier notifications are not replaced.
                                service.notificationManager.notify(++notificationCounter, notification);
                            }
                        });
                    }
                });
            streamingMessage = null;
        } else
        if(parts[0].equals("ERROR"))
        {
            // state becomes the literal ERROR, which showNotification colors red and which makes
            // any resulting text also become lastError.
            state = parts[0];
            // Only error_hardware_enc gets special handling; any other error name is looked up as
            // a string resource.
            if(!parts[1].equals("error_hardware_enc"))
            {
                streamingMessage = AppContext.getStringByName(this, parts[1]);
            } else
            if(sharedpreferences != null)
            {
                // Before API 21 a hardware encoder failure may store a fallback in
                // hard_video_format_value and show no message: current format 11 falls back to 10
                // and 9 to 8; for other current formats the preferred format decides with the same
                // mapping. Anything else keeps fallbackFormat 0 and shows the error text, as does
                // every device on API 21 and later.
                if(sdk < 21)
                {
                    int format = videoFormat;
                    if(format != 11)
                    {
                        if(format != 9)
                        {
                            int preferredFormat = AppPreferencesHelper.getVideoFormatFromPreferences(sharedpreferences);
                            if(preferredFormat == 11)
                                fallbackFormat = 10;
                            else
                            if(preferredFormat == 9)
                                fallbackFormat = 8;
                        } else
                        {
                            fallbackFormat = 8;
                        }
                    } else
                    {
                        fallbackFormat = 10;
                    }
                }
                if(fallbackFormat == 0)
                {
                    streamingMessage = AppContext.getStringByName(this, parts[1]);
                } else
                {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("hard_video_format_value", String.valueOf(fallbackFormat));
                    editor.apply();
                    streamingMessage = null;
                }
            } else
            {
                streamingMessage = null;
            }
        } else
        if(parts[0].equals("CLIENT_ADDED"))
        {
            // A new client starts HLS playback in mode 5.
            if(networkMode == 5)
                startStreaming();
            // For the cast device type matched here, while the pipeline is in use, playback is
            // paused 14 seconds after the client connects and resumed 6 seconds after that, both
            // on the main looper.
            if("Roku".equals(castDeviceType) && nativeIsPipelineUsed())
            {
                final Handler handler = new Handler(getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        nativePause();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run()
                            {
                                nativePlay();
                            }
                        }, 6000L);
                    }
                }, 14000L);
            }
            streamingMessage = null;
        } else
        if(!parts[0].equals("CLIENT_REMOVED"))
        {
            // An unknown prefix counts as an error: a second part is looked up as a resource name,
            // otherwise the whole message is shown as is. Strings sent by startStreaming's
            // countdown and by requestStreamKey also take this path and set state to ERROR.
            state = "ERROR";
            if(parts.length > 1)
                streamingMessage = AppContext.getStringByName(this, parts[1]);
            else
                streamingMessage = message;
        } else
        {
            streamingMessage = null;
        }
        // Every message, whatever its type, reaches listeners as the raw gstreamerMessage extra.
        Intent intent = new Intent("com.cyledex.screencast.service.receiver");
        intent.putExtra("com.cyledex.screencast.gstreamerMessage", message);
        if(streamingMessage != null)
            intent.putExtra("com.cyledex.screencast.streamingMessage", streamingMessage);
        sendBroadcast(intent);
        if(streamingMessage != null)
        {
            // The notification text is the cast device's name while a cast type is set (null with
            // no device), otherwise streamUrl.
            if(castDeviceType != null)
            {
                ConnectableDevice device = connectedDevice;
                showNotification(streamingMessage, device != null ? device.getFriendlyName() : null);
            } else
            {
                showNotification(streamingMessage, streamUrl);
            }
        }
        // Only messages that produced text update these fields, so lastMessage always holds the
        // raw string behind lastStreamingMessage.
        if(streamingMessage != null)
        {
            lastStreamingMessage = streamingMessage;
            lastMessage = message;
            if(state.equals("ERROR"))
                lastError = streamingMessage;
        }
    }

    /**
     * Unregisters only after onServiceRegistered has fired; serviceRegistered is cleared later by
     * the listener's onServiceUnregistered, not here. Exceptions are printed and ignored.
     */
    @TargetApi(16)
    public void unregisterNsdService()
    {
        if(serviceRegistered && registrationListener != null)
        {
            try
            {
                nsdManager.unregisterService(registrationListener);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Persists the mode and updates the field at once; stopStream would reload the field from this
     * same preference.
     */
    public void setNetworkMode(int mode)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("network_mode_value", String.valueOf(mode));
        editor.apply();
        networkMode = mode;
    }

    /**
     * Persists the service name and updates the field, which getRtmpService then returns without
     * reading preferences.
     */
    public void setRtmpService(String service)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("rtmp_stream_value", service);
        editor.apply();
        rtmpService = service;
    }

    /**
     * Builds and posts the foreground notification with id 1234. Before GStreamer is ready this
     * only happens in modes 3 and 6, and never while running is false. The color follows state:
     * red for ERROR, green PLAYING, orange PAUSED, blue STOPPED, the app color otherwise. Stop is
     * always offered and the controls action only when stream control is allowed.
     */
    public void showNotification(String title, String text)
    {
        if(!gstreamerReady)
        {
            int mode = networkMode;
            if(mode != 3 && mode != 6)
                return;
        }
        if(running)
        {
            Intent intent = new Intent(this, ScreenStreamActivity.class);
            intent.setFlags(0x24000000);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // These broadcasts carry the actions ActionReceiver listens for; each uses request
            // code 0 with FLAG_CANCEL_CURRENT, replacing only the earlier PendingIntent for the
            // same action.
            PendingIntent playIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.cyledex.screencast.playStream"), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent pauseIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.cyledex.screencast.pauseStream"), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.cyledex.screencast.stopStream"), PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent controlsIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.cyledex.screencast.switchControls"), PendingIntent.FLAG_CANCEL_CURRENT);
            int color = com.cyledex.screencast.R.color.myPrimaryColor;
            String currentState = state;
            if(currentState != null)
            {
                if(currentState.equals("ERROR"))
                    color = android.R.color.holo_red_light;
                else
                if(state.equals("PLAYING"))
                    color = android.R.color.holo_green_light;
                else
                if(state.equals("PAUSED"))
                    color = android.R.color.holo_orange_light;
                else
                if(state.equals("STOPPED"))
                    color = android.R.color.holo_blue_light;
            }
            NotificationCompat.Builder builder = (new NotificationCompat.Builder(this, channelId)).setContentTitle(title).setContentText(text).setSmallIcon(com.cyledex.screencast.R.drawable.ic_notification).setContentIntent(contentIntent).setAutoCancel(false).setColor(getResources().getColor(color)).setPriority(Notification.PRIORITY_MAX);
            int mode = networkMode;
            if(nativeIsPipelineUsed() || mode == 3 || mode == 6)
            {
                // While PLAYING a pause action with a chronometer is shown, its base being now
                // minus nativeGetPipelineRunningTime so that running time shows as elapsed; any
                // other state gets a play action and no time.
                if("PLAYING".equals(state))
                    builder.addAction(com.cyledex.screencast.R.drawable.ic_pause, getString(com.cyledex.screencast.R.string.button_pause), pauseIntent).setWhen(System.currentTimeMillis() - nativeGetPipelineRunningTime()).setShowWhen(true).setUsesChronometer(true);
                else
                    builder.addAction(com.cyledex.screencast.R.drawable.ic_play, getString(com.cyledex.screencast.R.string.button_play), playIntent).setWhen(0L).setShowWhen(false).setUsesChronometer(false);
            }
            builder.addAction(com.cyledex.screencast.R.drawable.ic_stop, getString(com.cyledex.screencast.R.string.button_stop), stopIntent);
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl))
                builder.addAction(com.cyledex.screencast.R.drawable.ic_controls, getString(com.cyledex.screencast.R.string.button_controls), controlsIntent);
            // Calling startForeground again with the same id replaces the notification instead of
            // adding one.
            startForeground(1234, builder.build());
        }
    }

    /**
     * Shows the floating control bubble with its arc menu. It always removes an existing bubble
     * first, and adds a new one only when stream control is allowed, running is true, overlay
     * permission is granted on API 23 and later and, on API 21 and later, screen-capture
     * permission exists. Inflation, wiring, placement and addView run later on the main looper,
     * after the posted removal.
     */
    public void showStreamControls()
    {
        boolean allowControls = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_stream_control_value", PreferenceActivity.defaultAllowStreamControl);
        boolean canShow = !(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this) || supportsProjection && projectionIntent == null);
        hideStreamControls();
        if(allowControls && running && canShow)
        {
            (new Handler(getMainLooper())).post(new Runnable() {

                @Override
                public void run()
                {
                    LayoutInflater layoutinflater = (LayoutInflater)getSystemService("layout_inflater");
                    controlsLayout = (MovableLinearLayout)layoutinflater.inflate(com.cyledex.screencast.R.layout.dialog_stream_control, null);
                    controlsLayout.setViewName("stream_controls_view");
                    menuLayout = controlsLayout.findViewById(com.cyledex.screencast.R.id.menu_layout);
                    arcLayout = (ArcLayout)controlsLayout.findViewById(com.cyledex.screencast.R.id.arc_layout);
                    menuButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_menu);
                    playButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_play);
                    pauseButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_pause);
                    stopButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_stop);
                    muteButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_mute);
                    cameraButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_camera);
                    drawButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_draw);
                    chatButton = (FloatingActionButton)controlsLayout.findViewById(com.cyledex.screencast.R.id.button_chat);
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ScreenStreamService.this);
                    if(defaultSharedPreferences != null)
                    {
                        // Mute is hidden for audio source 0, camera follows allow_camera_value,
                        // drawing is hidden on TVs, and chat only appears for RTMP to Twitch or
                        // YouTube, with its icon showing enable_chat_value.
                        if(Integer.parseInt(defaultSharedPreferences.getString("audio_source_value", PreferenceActivity.defaultAudioSource)) == 0)
                            muteButton.hide();
                        else
                            muteButton.show();
                        if(defaultSharedPreferences.getBoolean("allow_camera_value", PreferenceActivity.defaultAllowCamera))
                            cameraButton.show();
                        else
                            cameraButton.hide();
                        if(!HelpDialogs.isTelevision(ScreenStreamService.this))
                            drawButton.show();
                        else
                            drawButton.hide();
                        if(networkMode == 3 && (getRtmpService().equals("twitch") || getRtmpService().equals("youtube")))
                        {
                            if(defaultSharedPreferences.getBoolean("enable_chat_value", true))
                                chatButton.setImageResource(com.cyledex.screencast.R.drawable.ic_chat_on);
                            else
                                chatButton.setImageResource(com.cyledex.screencast.R.drawable.ic_chat_off);
                            chatButton.show();
                        } else
                        {
                            chatButton.hide();
                        }
                    }
                    // The button's selected flag tracks whether the menu is open. Closing animates
                    // every arc child onto the menu button with two turns of rotation over 400 ms
                    // on an anticipate curve, with MenuItemHideListener on each child and
                    // MenuCollapseListener on the set. Opening installs MenuExpandListener for the
                    // next draw with the button's current left and top, then swaps the two
                    // layouts' visibility.
                    menuButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            ScreenStreamService service = ScreenStreamService.this;
                            if(view.isSelected())
                            {
                                int left = service.menuButton.getLeft();
                                int top = service.menuButton.getTop();
                                ArrayList<Animator> animators = new ArrayList<>();
                                // Children are walked from last to first, each moving by the
                                // offset from its own position to the button's.
                                for(int index = service.arcLayout.getChildCount() - 1; index >= 0; index--)
                                {
                                    View child = service.arcLayout.getChildAt(index);
                                    float dx = service.menuButton.getX() - child.getX();
                                    float dy = service.menuButton.getY() - child.getY();
                                    Animator animator = ObjectAnimator.ofPropertyValuesHolder(child, PropertyValuesHolder.ofFloat("rotation", 720.0F, 0.0F), PropertyValuesHolder.ofFloat("translationX", 0.0F, dx), PropertyValuesHolder.ofFloat("translationY", 0.0F, dy));
                                    animator.addListener(new MenuItemHideListener(service, child));
                                    animators.add(animator);
                                }
                                AnimatorSet animatorset = new AnimatorSet();
                                animatorset.setDuration(400L);
                                animatorset.setInterpolator(new AnticipateInterpolator());
                                animatorset.playTogether(animators);
                                animatorset.addListener(new MenuCollapseListener(service, left, top));
                                animatorset.start();
                            } else
                            {
                                int left = service.menuButton.getLeft();
                                int top = service.menuButton.getTop();
                                service.menuLayout.getViewTreeObserver().addOnPreDrawListener(new MenuExpandListener(service, left, top));
                                service.controlsLayout.setVisibility(4);
                                service.menuLayout.setVisibility(0);
                            }
                            // The flag is flipped only after the animation is set up, so
                            // isSelected above reads the state from before this click.
                            view.setSelected(!view.isSelected());
                        }
                    });
                    menuButton.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view)
                        {
                            // A long press that ends a drag is ignored, so moving the bubble does
                            // not open the activity; otherwise the activity is brought forward
                            // through a PendingIntent.
                            if(controlsLayout.touchHandler.moving)
                                return false;
                            Intent intent = new Intent(ScreenStreamService.this, ScreenStreamActivity.class);
                            intent.setFlags(0x24000000);
                            PendingIntent pendingintent = PendingIntent.getActivity(ScreenStreamService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            try
                            {
                                pendingintent.send();
                            }
                            catch(PendingIntent.CanceledException canceledexception)
                            {
                                canceledexception.printStackTrace();
                            }
                            return true;
                        }
                    });
                    playButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            startStreaming();
                        }
                    });
                    pauseButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            pauseEncoding();
                        }
                    });
                    stopButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            stopStream();
                        }
                    });
                    muteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            // Nothing happens before the pipeline is ready; otherwise
                            // nativeMuteAudio returning true selects the muted icon.
                            if(gstreamerReady)
                                (new Handler(getMainLooper())).post(new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        if(nativeMuteAudio())
                                            muteButton.setImageResource(com.cyledex.screencast.R.drawable.ic_muted);
                                        else
                                            muteButton.setImageResource(com.cyledex.screencast.R.drawable.ic_unmuted);
                                    }
                                });
                        }
                    });
                    cameraButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            ScreenStreamService.toggleCamera(ScreenStreamService.this);
                        }
                    });
                    drawButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            ScreenStreamService service = ScreenStreamService.this;
                            // Any drawing view is removed first and a new one started only with
                            // overlay permission; both steps are posted in that order, so removal
                            // runs before the start.
                            boolean canDraw = !(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(service));
                            (new Handler(service.getMainLooper())).post(new DrawingViewRemover(service));
                            if(canDraw)
                            {
                                (new Handler(service.getMainLooper())).post(new DrawingViewStarter(service));
                                if(service.analytics != null)
                                {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("feature_name", "Start screen drawing");
                                    service.analytics.logEvent("feature", bundle);
                                }
                            }
                        }
                    });
                    // Toggles enable_chat_value. Turning chat on needs a channel, the Twitch login
                    // or the YouTube live chat id; when that is empty a login error toast appears
                    // and the preference stays off.
                    chatButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view)
                        {
                            ScreenStreamService service = ScreenStreamService.this;
                            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(service);
                            boolean chatEnabled = sharedpreferences.getBoolean("enable_chat_value", true);
                            int errorMessage = 0;
                            if(chatEnabled)
                            {
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putBoolean("enable_chat_value", false);
                                editor.apply();
                                service.stopChat();
                                service.chatButton.setImageResource(com.cyledex.screencast.R.drawable.ic_chat_off);
                            } else
                            {
                                String channel = null;
                                if(service.networkMode == 3 && service.getRtmpService().equals("twitch"))
                                {
                                    channel = TwitchHelper.login;
                                    errorMessage = com.cyledex.screencast.R.string.live_stream_twitch_login_error;
                                } else
                                if(service.networkMode == 3 && service.getRtmpService().equals("youtube"))
                                {
                                    channel = YoutubeLiveHelper.liveChatId;
                                    errorMessage = com.cyledex.screencast.R.string.live_stream_youtube_login_error;
                                }
                                if(TextUtils.isEmpty(channel))
                                {
                                    Toast.makeText(service, errorMessage, Toast.LENGTH_LONG).show();
                                } else
                                {
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.putBoolean("enable_chat_value", true);
                                    editor.apply();
                                    service.startChat();
                                    service.chatButton.setImageResource(com.cyledex.screencast.R.drawable.ic_chat_on);
                                }
                            }
                        }
                    });
                    // The overlay window type depends on the API level, with 26 and later using a
                    // different type.
                    int windowType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2003;
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, windowType, 8, -3);
                    Rect rect = new Rect();
                    // Screen size for placement comes from the layout's visible display frame.
                    controlsLayout.getWindowVisibleDisplayFrame(rect);
                    int screenHeight = rect.bottom - rect.top;
                    int screenWidth = rect.right - rect.left;
                    // Each location first reuses the bubble's last saved position; without one it
                    // is pinned to that edge or corner using the layout's width and height.
                    // Corners use the medium arc radii, edge centres set an additional placement,
                    // and every location sets the menu button's gravity and arc direction to
                    // match. An unknown value keeps the gravity set below with x and y at 0.
                    String location = defaultSharedPreferences.getString("stream_control_location_value", "left");
                    params.gravity = 51;
                    if(location.equals("bottom_left"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = 0;
                            // bottom_left with no saved position: x 0 and y the screen height
                            // minus the layout height.
                            params.y = screenHeight - controlsLayout.getHeight();
                        }
                        arcLayout.setRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_axis_radius_medium));
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 83;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.BOTTOM_LEFT);
                    } else
                    if(location.equals("left"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = 0;
                            // Centred on the left edge: y is half of the height left after the
                            // layout.
                            params.y = (screenHeight - controlsLayout.getHeight()) / 2;
                            controlsLayout.setAdditionalPlacement(2);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 19;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.LEFT);
                    } else
                    if(location.equals("top_left"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = 0;
                            params.y = 0;
                        }
                        arcLayout.setRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_axis_radius_medium));
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 51;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.TOP_LEFT);
                    } else
                    if(location.equals("top"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = (screenWidth - controlsLayout.getWidth()) / 2;
                            params.y = 0;
                            controlsLayout.setAdditionalPlacement(1);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 49;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.TOP);
                    } else
                    if(location.equals("top_right"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = screenWidth - controlsLayout.getWidth();
                            params.y = 0;
                        }
                        arcLayout.setRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_axis_radius_medium));
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 53;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.TOP_RIGHT);
                    } else
                    if(location.equals("right"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = screenWidth - controlsLayout.getWidth();
                            params.y = (screenHeight - controlsLayout.getHeight()) / 2;
                            controlsLayout.setAdditionalPlacement(2);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 21;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.RIGHT);
                    } else
                    if(location.equals("bottom_right"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = screenWidth - controlsLayout.getWidth();
                            params.y = screenHeight - controlsLayout.getHeight();
                        }
                        arcLayout.setRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_radius_medium));
                        arcLayout.setAxisRadius((int)getResources().getDimension(com.cyledex.screencast.R.dimen.arc_axis_radius_medium));
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 85;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.BOTTOM_RIGHT);
                    } else
                    if(location.equals("bottom"))
                    {
                        Point lastViewPosition = controlsLayout.getLastViewPosition();
                        if(lastViewPosition != null)
                        {
                            params.x = lastViewPosition.x;
                            params.y = lastViewPosition.y;
                        } else
                        {
                            params.x = (screenWidth - controlsLayout.getWidth()) / 2;
                            params.y = screenHeight - controlsLayout.getHeight();
                            controlsLayout.setAdditionalPlacement(1);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuButton.getLayoutParams();
                        layoutParams.gravity = 81;
                        menuButton.setLayoutParams(layoutParams);
                        arcLayout.setArc(ArcPosition.BOTTOM);
                    }
                    ((WindowManager)getSystemService("window")).addView(controlsLayout, params);
                    (new Handler(getMainLooper())).post(new ControlsStateUpdater(ScreenStreamService.this));
                    // On releases before API 21 the alpha is set through the window's layout
                    // params, so this must follow addView.
                    updateControlsAlpha();
                }
            });
            if(analytics != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("feature_name", "Start stream controls");
                analytics.logEvent("feature", bundle);
            }
        }
    }

    /**
     * Opens a camera and shows its preview in a movable overlay window. On API 23 and later, with
     * the activity present and no camera permission, it only requests the permission with request
     * code 3 and returns, with no retry here. Otherwise the work is posted to the main looper and
     * skipped when a preview is already running or overlays are not allowed.
     */
    public void startCamera()
    {
        if(ScreenStreamActivity.instance != null && Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0)
            ActivityCompat.requestPermissions(ScreenStreamActivity.instance, new String[] {
                "android.permission.CAMERA"
            }, 3);
        else
            (new Handler(getMainLooper())).post(new Runnable() {

                @Override
                public void run()
                {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    boolean canDraw = !(sdk >= 23 && !Settings.canDrawOverlays(ScreenStreamService.this));
                    ScreenStreamService service = ScreenStreamService.this;
                    if(!service.cameraRunning && canDraw)
                    {
                        service.cameraLayout = new MovableLinearLayout(service);
                        service.cameraLayout.setViewName("camera_view");
                        MovableLinearLayout layout = service.cameraLayout;
                        // A camera left from an earlier start is stopped, its callback removed and
                        // released before another is opened.
                        Camera previousCamera = service.camera;
                        Camera openedCamera = null;
                        if(previousCamera != null)
                        {
                            previousCamera.stopPreview();
                            service.camera.setPreviewCallback(null);
                            service.camera.release();
                            service.camera = null;
                        }
                        // camera_facing_value is compared with CameraInfo.facing and the first
                        // camera with that facing is opened, otherwise camera 0. An exception from
                        // either open is only printed and leaves openedCamera null.
                        int facing = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(service).getString("camera_facing_value", "1"));
                        try
                        {
                            Camera.CameraInfo camerainfo = new Camera.CameraInfo();
                            int numberOfCameras = Camera.getNumberOfCameras();
                            for(int index = 0; index < numberOfCameras; index++)
                            {
                                Camera.getCameraInfo(index, camerainfo);
                                if(camerainfo.facing == facing)
                                {
                                    service.cameraId = index;
                                    openedCamera = Camera.open(index);
                                    break;
                                }
                            }

                            if(openedCamera == null)
                            {
                                service.cameraId = 0;
                                openedCamera = Camera.open(0);
                            }
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        service.camera = openedCamera;
                        boolean cameraOpened;
                        if(openedCamera != null)
                            cameraOpened = true;
                        else
                            cameraOpened = false;
                        if(cameraOpened)
                        {
                            Camera.Parameters parameters = openedCamera.getParameters();
                            // Auto exposure and white balance are unlocked and the recording hint
                            // set before frame rate and focus are chosen.
                            parameters.setAutoExposureLock(false);
                            parameters.setAutoWhiteBalanceLock(false);
                            parameters.setRecordingHint(true);
                            // The first supported range whose two bounds are both 30000 is
                            // applied; otherwise the current range is kept and previewFps is its
                            // fixed value or half its upper bound, so 15000 to 30000 gives 15000.
                            Iterator iterator = parameters.getSupportedPreviewFpsRange().iterator();
                            int previewFps;
                            while(true)
                            {
                                if(!iterator.hasNext())
                                {
                                    int[] currentRange = new int[2];
                                    parameters.getPreviewFpsRange(currentRange);
                                    if(currentRange[0] == currentRange[1])
                                        previewFps = currentRange[0];
                                    else
                                        previewFps = currentRange[1] / 2;
                                    break;
                                }
                                int[] range = (int[])iterator.next();
                                if(range[0] == range[1] && range[0] == 30000)
                                {
                                    parameters.setPreviewFpsRange(range[0], range[1]);
                                    previewFps = range[0];
                                    break;
                                }
                            }
                            // Continuous video focus is preferred, then continuous picture;
                            // otherwise the focus mode is left unchanged.
                            if(parameters.getSupportedFocusModes().contains("continuous-video"))
                                parameters.setFocusMode("continuous-video");
                            else
                            if(parameters.getSupportedFocusModes().contains("continuous-picture"))
                                parameters.setFocusMode("continuous-picture");
                            service.camera.setParameters(parameters);
                            service.glView = new GLSurfaceView(service);
                            service.glView.setKeepScreenOn(true);
                            GlSurfaceHolder holder = new GlSurfaceHolder(service);
                            service.cameraRenderer = holder;
                            holder.glSurfaceView = service.glView;
                            // GL ES 2 with 8-bit RGBA and a 16-bit depth buffer; the view starts
                            // in render mode 0 with one requested frame and is switched to mode 1
                            // once the camera is handed to the presenter below.
                            holder.glSurfaceView.setEGLContextClientVersion(2);
                            holder.glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                            holder.glSurfaceView.getHolder().setFormat(1);
                            holder.glSurfaceView.setRenderer(holder.presenter);
                            holder.glSurfaceView.setRenderMode(0);
                            holder.glSurfaceView.requestRender();
                            // updateCameraEffect does nothing without cameraRenderer, which is why
                            // the holder is stored before this call.
                            service.updateCameraEffect();
                            layout.addView(service.glView);
                            int orientation = CameraUtils.getDisplayOrientation(service, service.cameraId);
                            // A facing preference of 1 mirrors the preview horizontally.
                            boolean frontFacing = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(service).getString("camera_facing_value", "1")) == 1;
                            GlSurfaceHolder renderHolder = service.cameraRenderer;
                            Camera currentCamera = service.camera;
                            renderHolder.glSurfaceView.setRenderMode(1);
                            GlPresenter renderer = renderHolder.presenter;
                            // The camera reaches the presenter through runOnDraw instead of direct
                            // assignment.
                            renderer.runOnDraw(new SetCameraTask(renderer, currentCamera));
                            // Display orientation 90, 180 and 270 map to the matching
                            // ImageRotation; any other value stays NORMAL.
                            ImageRotation rotation = ImageRotation.NORMAL;
                            if(orientation != 90)
                            {
                                if(orientation != 180)
                                {
                                    if(orientation == 270)
                                        rotation = ImageRotation.ROTATION_270;
                                } else
                                {
                                    rotation = ImageRotation.ROTATION_180;
                                }
                            } else
                            {
                                rotation = ImageRotation.ROTATION_90;
                            }
                            GlPresenter previewRenderer = renderHolder.presenter;
                            previewRenderer.flipHorizontal = frontFacing;
                            previewRenderer.flipVertical = false;
                            previewRenderer.rotation = rotation;
                            previewRenderer.adjustImageScaling();
                        }
                        if(!cameraOpened)
                        {
                            Toast.makeText(service.getBaseContext(), "Failed to open camera", Toast.LENGTH_LONG).show();
                        } else
                        {
                            WindowManager windowmanager = (WindowManager)service.getSystemService("window");
                            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(service);
                            // camera_size_value counts from the end of the sorted 4:3 list: with
                            // five sizes, 1 picks the last and 2 the one before it, and a value
                            // larger than the list falls back to the last.
                            int sizeIndex = sharedpreferences.getInt("camera_size_value", 1);
                            List<Camera.Size> supportedPreviewSizes = service.camera.getParameters().getSupportedPreviewSizes();
                            // The loop iterates a second getParameters() result, a separate list,
                            // while removing from the first; Camera.Size equality compares width
                            // and height, so the entries still match.
                            for(Camera.Size size : service.camera.getParameters().getSupportedPreviewSizes())
                            {
                                double shortSide = Math.min(size.width, size.height);
                                double longSide = Math.max(size.width, size.height);
                                // keep only 4:3 preview sizes
                                if(shortSide / longSide != 0.75D)
                                    supportedPreviewSizes.remove(size);
                            }

                            Collections.sort(supportedPreviewSizes, new CameraSizeComparator(service));
                            Camera.Size previewSize;
                            if(supportedPreviewSizes.size() >= sizeIndex)
                                previewSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - sizeIndex);
                            else
                                previewSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
                            // Display orientation 90 or 270 makes the window portrait: a 640×480
                            // preview gives a window 480 wide and 640 tall; otherwise the long
                            // side is the width.
                            int orientation = CameraUtils.getDisplayOrientation(service, service.cameraId);
                            int width;
                            int height;
                            if(orientation != 90 && orientation != 270)
                            {
                                width = Math.max(previewSize.width, previewSize.height);
                                height = Math.min(previewSize.width, previewSize.height);
                            } else
                            {
                                width = Math.min(previewSize.width, previewSize.height);
                                height = Math.max(previewSize.width, previewSize.height);
                            }
                            int windowType = sdk >= 26 ? 2038 : 2003;
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, windowType, 8, -3);
                            Rect rect = new Rect();
                            layout.getWindowVisibleDisplayFrame(rect);
                            int screenHeight = rect.bottom - rect.top;
                            int screenWidth = rect.right - rect.left;
                            // The last saved position wins; otherwise the preferred corner, for
                            // example bottom_right at screen width minus window width and screen
                            // height minus window height. Any other value leaves x and y at 0.
                            String location = sharedpreferences.getString("camera_location_value", "bottom_right");
                            params.gravity = 51;
                            Point lastViewPosition = layout.getLastViewPosition();
                            if(lastViewPosition != null)
                            {
                                params.x = lastViewPosition.x;
                                params.y = lastViewPosition.y;
                            } else
                            if(location.equals("bottom_right"))
                            {
                                params.x = screenWidth - width;
                                params.y = screenHeight - height;
                            } else
                            if(location.equals("bottom_left"))
                            {
                                params.x = 0;
                                params.y = screenHeight - height;
                            } else
                            if(location.equals("top_right"))
                            {
                                params.x = screenWidth - width;
                                params.y = 0;
                            } else
                            if(location.equals("top_left"))
                            {
                                params.x = 0;
                                params.y = 0;
                            }
                            windowmanager.addView(layout, params);
                            // Preview orientation is set after the window is added, from the same
                            // display orientation used for sizing.
                            Camera currentCamera = service.camera;
                            if(currentCamera != null)
                                currentCamera.setDisplayOrientation(CameraUtils.getDisplayOrientation(service, service.cameraId));
                            // Drag end and long press go to helper listeners that receive the
                            // service and the layout.
                            layout.setActionUpCallback(new CameraDragEndCallback(service));
                            layout.setOnLongClickListener(new CameraLongClickListener(service, layout));
                        }
                        // Set whether or not the camera opened, so stopCamera still runs later;
                        // with no window added its removeView then throws the caught
                        // IllegalArgumentException.
                        service.cameraRunning = true;
                        if(service.analytics != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("feature_name", "Start Camera Preview");
                            service.analytics.logEvent("feature", bundle);
                        }
                    }
                }
            });
    }

    /**
     * Shows the live chat overlay for Twitch or YouTube in mode 3 and connects to the chat source.
     * It needs overlay permission, screen-capture permission on API 21 and later,
     * enable_chat_value, and a non-empty channel, the Twitch login or the YouTube live chat id.
     * stopChat runs first in every case, so a call that fails these checks still tears down an
     * earlier chat.
     */
    public void startChat()
    {
        synchronized(this)
        {
            boolean canShow = !(android.os.Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this) || supportsProjection && projectionIntent == null);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean chatEnabled = prefs.getBoolean("enable_chat_value", true);
            String chatChannel;
            if(networkMode == 3 && getRtmpService().equals("twitch"))
                chatChannel = TwitchHelper.login;
            else
            if(networkMode == 3 && getRtmpService().equals("youtube"))
                chatChannel = YoutubeLiveHelper.liveChatId;
            else
                chatChannel = null;
            stopChat();
            if(canShow && chatEnabled && !TextUtils.isEmpty(chatChannel))
            {
                if(getRtmpService().equals("twitch"))
                {
                    // The lower-cased channel is passed to TwitchChatStarter, which runs on its
                    // own thread while this call blocks on join.
                    final String lowerCaseLogin = chatChannel.toLowerCase();
                    synchronized(this)
                    {
                        TwitchChatStarter starter = new TwitchChatStarter(this, lowerCaseLogin);
                        Thread thread = new Thread(starter);
                        thread.start();
                        try
                        {
                            thread.join();
                        }
                        catch(InterruptedException interruptedexception)
                        {
                            interruptedexception.printStackTrace();
                        }
                    }
                } else
                if(getRtmpService().equals("youtube"))
                {
                    // YouTube polling runs on a new Timer stored in YoutubeLiveHelper.retryTimer
                    // with the first poll at once, and youtubeCallback routes messages into
                    // addChatMessage; any earlier timer is cancelled first.
                    YoutubeLiveHelper.cancelRetryTimer();
                    YoutubeLiveHelper.BaseCallback basecallback = youtubeCallback;
                    String chatId = YoutubeLiveHelper.liveChatId;
                    YoutubeLiveHelper.cancelRetryTimer();
                    YoutubeLiveHelper.retryTimer = new Timer();
                    YoutubeLiveHelper.retryTimer.schedule(new YoutubeChatPollTask(this, chatId, null, basecallback), 0L);
                }
                (new Handler(getMainLooper())).post(new Runnable() {

                    @Override
                    public void run()
                    {
                        // stopChat posted a runnable that removes the old window and clears
                        // chatLayout; this one was posted after it on the same looper, so it finds
                        // the field cleared and builds a fresh window.
                        if(chatLayout == null)
                        {
                            LayoutInflater layoutinflater = (LayoutInflater)getSystemService("layout_inflater");
                            chatLayout = (LinearLayout)layoutinflater.inflate(com.cyledex.screencast.R.layout.dialog_chatlist, null);
                            LinearLayout topLayout = (LinearLayout)chatLayout.findViewById(com.cyledex.screencast.R.id.chat_list_top);
                            LinearLayout bottomLayout = (LinearLayout)chatLayout.findViewById(com.cyledex.screencast.R.id.chat_list_bottom);
                            LinearLayout rightLayout = (LinearLayout)chatLayout.findViewById(com.cyledex.screencast.R.id.chat_list_right);
                            ListView listview = (ListView)chatLayout.findViewById(android.R.id.list);
                            // Binds each row map's time and message entries to the two text views.
                            chatAdapter = new SimpleAdapter(ScreenStreamService.this, chatMessages, com.cyledex.screencast.R.layout.dialog_chatlist_item, new String[] {
                                "time", "message"
                            }, new int[] {
                                com.appodeal.ads.R.id.text1, androidx.room.R.id.text2
                            }) {

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent)
                                {
                                    // After the default binding both texts get the size named
                                    // chat_text_size_ plus the preference, and the message is set
                                    // again as the stored CharSequence, because SimpleAdapter
                                    // binds text through toString, which would drop styling spans.
                                    View view = super.getView(position, convertView, parent);
                                    String textSize = prefs.getString("chat_text_size_value", "small");
                                    ((TextView)view.findViewById(com.appodeal.ads.R.id.text1)).setTextSize(0, AppContext.getDimensionByName(ScreenStreamService.this, "chat_text_size_" + textSize));
                                    TextView textview = (TextView)view.findViewById(androidx.room.R.id.text2);
                                    textview.setTextSize(0, AppContext.getDimensionByName(ScreenStreamService.this, "chat_text_size_" + textSize));
                                    textview.setText(chatMessages.get(position).get("message"));
                                    return view;
                                }
                            };
                            listview.setAdapter(chatAdapter);
                            // Scrolls to the newest row.
                            listview.setSelection(chatAdapter.getCount() - 1);
                            String location = prefs.getString("chat_location_value", "top");
                            // Percentages become spacer weights: height 20 gives (100 − 20) / 20 =
                            // 4 and width 100 gives 0 for the right spacer. A top chat puts the
                            // spacer below and lists from the top, a bottom chat puts it above and
                            // stacks from the bottom; any other location keeps the layout's own
                            // weights. A percentage of 0 gives an infinite weight rather than an
                            // exception.
                            int heightPercent = Integer.parseInt(prefs.getString("chat_height_value", "20"));
                            int widthPercent = Integer.parseInt(prefs.getString("chat_width_value", "100"));
                            if(location.equals("top"))
                            {
                                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
                                layoutparams.weight = 0.0F;
                                topLayout.setLayoutParams(layoutparams);
                                LinearLayout.LayoutParams layoutparams1 = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
                                layoutparams1.weight = (float)(100 - heightPercent) / heightPercent;
                                bottomLayout.setLayoutParams(layoutparams1);
                                listview.setStackFromBottom(false);
                            } else
                            if(location.equals("bottom"))
                            {
                                LinearLayout.LayoutParams layoutparams2 = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
                                layoutparams2.weight = (float)(100 - heightPercent) / heightPercent;
                                topLayout.setLayoutParams(layoutparams2);
                                LinearLayout.LayoutParams layoutparams3 = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
                                layoutparams3.weight = 0.0F;
                                bottomLayout.setLayoutParams(layoutparams3);
                                listview.setStackFromBottom(true);
                            }
                            LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();
                            rightParams.weight = (float)(100 - widthPercent) / widthPercent;
                            rightLayout.setLayoutParams(rightParams);
                            int windowType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2003;
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, windowType, 24, -3);
                            params.x = 0;
                            params.y = 0;
                            ((WindowManager)getSystemService("window")).addView(chatLayout, params);
                        }
                        // A local connected line is added each time this runs, after stopChat's
                        // posted clearing of the list.
                        addChatMessage(new Date(), getString(com.cyledex.screencast.R.string.chat_connected));
                    }
                });
                if(analytics != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("feature_name", "Start chat preview");
                    analytics.logEvent("feature", bundle);
                }
            }
        }
    }

    /**
     * Keeps the screen-capture permission result and opens a projection once. A null intent only
     * forgets projectionIntent, which showStreamControls and startChat check; a non-null one is
     * ignored while a projection exists. The projection is built from a clone of the stored
     * intent, its onStop callback clears the field, and the encoder is then configured for it.
     * Failures are printed and leave mediaProjection unset.
     */
    @TargetApi(21)
    public void startMediaProjection(Intent intent)
    {
        if(intent != null)
        {
            if(mediaProjection == null)
            {
                projectionIntent = intent;
                try
                {
                    MediaProjection projection = ((MediaProjectionManager)getSystemService("media_projection")).getMediaProjection(-1, (Intent)projectionIntent.clone());
                    projection.registerCallback(new MediaProjection.Callback() {

                        @Override
                        public void onStop()
                        {
                            super.onStop();
                            mediaProjection = null;
                        }
                    }, null);
                    mediaProjection = projection;
                    configureMediaEncoder();
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        } else
        {
            projectionIntent = null;
        }
    }

    /**
     * Starts or resumes output. When GStreamer is not ready but the helper is running, modes 3 and
     * 6 first set up the session: after an optional start_countdown_value countdown,
     * requestStreamKey. When it is ready and the mode is 3 or 6 or the pipeline is in use, the
     * Java encoder and internal audio resume and nativePlay is called. Every other case does
     * nothing.
     */
    public void startStreaming()
    {
        boolean ready = gstreamerReady;
        if(!ready && running)
        {
            int mode = networkMode;
            if(mode == 3 || mode == 6)
            {
                int countdownSeconds = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("start_countdown_value", "0"));
                if(countdownSeconds > 0)
                {
                    CountDownTimer previousTimer = countdownTimer;
                    if(previousTimer != null)
                        previousTimer.cancel();
                    // A new countdown replaces any earlier one and ticks every 200 ms, showing
                    // whole seconds rounded up: with 2,400 ms left, 2,400 / 1000 + 1 = 3 is shown.
                    countdownTimer = new CountDownTimer(countdownSeconds * 1000, 200L) {

                        @Override
                        public void onFinish()
                        {
                            requestStreamKey();
                        }

                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            setMessage(getString(com.cyledex.screencast.R.string.stream_countdown_message, (int)Math.floor(millisUntilFinished / 1000L + 1L) + ""));
                        }
                    }.start();
                    return;
                }
                requestStreamKey();
                return;
            }
        }
        if(ready)
        {
            int mode = networkMode;
            if(mode == 3 || mode == 6 || nativeIsPipelineUsed())
            {
                MediaCameraOrScreenEncoder encoder = mediaEncoder;
                if(encoder != null)
                    encoder.startRecording();
                InternalAudioRecorder recorder = mediaProjectionManager;
                if(recorder != null)
                    recorder.startRecording();
                nativePlay();
            }
        }
    }

    /**
     * Posted to the main looper and a no-op unless cameraRunning. The camera is stopped, its
     * preview callback cleared and then released, before the overlay is removed; an unattached
     * layout makes removeView throw IllegalArgumentException, which is caught. cameraRunning is
     * cleared last.
     */
    public final void stopCamera()
    {
        (new Handler(getMainLooper())).post(new Runnable() {

            @Override
            public void run()
            {
                if(cameraRunning)
                {
                    Camera currentCamera = camera;
                    if(currentCamera != null)
                    {
                        currentCamera.stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                        camera = null;
                    }
                    if(cameraLayout != null)
                    {
                        try
                        {
                            ((WindowManager)getSystemService("window")).removeView(cameraLayout);
                        }
                        catch(IllegalArgumentException illegalargumentexception)
                        {
                            illegalargumentexception.printStackTrace();
                            cameraLayout = null;
                        }
                        cameraLayout = null;
                    }
                    cameraRunning = false;
                }
            }
        });
    }

    /**
     * Disconnects chat and clears the overlay. The IRC client's quit runs on a separate thread
     * while the caller waits on join; removing the window, cancelling the YouTube poll timer and
     * clearing chatMessages are posted to the main looper. Synchronized on the service like
     * startChat, which calls it while holding the same lock.
     */
    public synchronized void stopChat()
    {
        Runnable disconnect = new Runnable() {

            @Override
            public void run()
            {
                TwitchIrcClient connector = chatConnector;
                if(connector != null)
                    connector.quit();
            }
        };
        Thread thread = new Thread(disconnect);
        thread.start();
        try
        {
            thread.join();
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        (new Handler(getMainLooper())).post(new Runnable() {

            @Override
            public void run()
            {
                if(chatLayout != null)
                {
                    try
                    {
                        ((WindowManager)getSystemService("window")).removeView(chatLayout);
                    }
                    catch(IllegalArgumentException illegalargumentexception)
                    {
                        illegalargumentexception.printStackTrace();
                        chatLayout = null;
                    }
                    chatLayout = null;
                }
                YoutubeLiveHelper.cancelRetryTimer();
                List<Map<String, CharSequence>> messages = chatMessages;
                if(messages != null)
                    messages.clear();
                SimpleAdapter adapter = chatAdapter;
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shuts the mode 5 file server's connections: the server socket is closed first so no new
     * clients are accepted, then each running handler's input stream and socket, and finally the
     * server thread is joined. Only acts when the server, its socket and its thread exist, and
     * fileServer itself is kept for reuse.
     */
    public final void stopConnections()
    {
        HttpServerBase server = fileServer;
        if(server != null && server.serverSocket != null && server.serverThread != null)
        {
            try
            {
                HttpServerBase.safeClose(server.serverSocket);
                ClientRunner runner = server.asyncRunner;
                // Iterates a copy, so the loop does not depend on runningHandlers staying
                // unchanged while connections close.
                for(ClientHandler handler : new ArrayList<>(runner.runningHandlers))
                {
                    HttpServerBase.safeClose(handler.inputStream);
                    HttpServerBase.safeClose(handler.acceptSocket);
                }

                Thread serverThread = server.serverThread;
                if(serverThread != null)
                    serverThread.join();
            }
            catch(Exception exception)
            {
                HttpServerBase.LOG.log(Level.SEVERE, "Could not stop all connections", exception);
            }
        }
    }

    /**
     * Reloads the stream configuration and runs a new StartupTask. bitrate goes back to 0, and
     * videoFormat, audioSource, networkMode, rtmpService and streamFormat come from preferences
     * after initPreferenceDefaults refreshes their defaults. The starting flag blocks re-entry
     * until finishStartupChecks clears it when the task ends or is cancelled, so calls made
     * meanwhile are dropped. Modes other than 3 and 6 ask the task to start streaming; modes 3 and
     * 6 end in STATE//STOPPED and wait for startStreaming.
     */
    public void stopStream()
    {
        if(starting)
            return;
        starting = true;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        initPreferenceDefaults();
        bitrate = 0;
        videoFormat = AppPreferencesHelper.getVideoFormatFromPreferences(sharedpreferences);
        audioSource = Integer.parseInt(sharedpreferences.getString("audio_source_value", PreferenceActivity.defaultAudioSource));
        networkMode = Integer.parseInt(sharedpreferences.getString("network_mode_value", PreferenceActivity.defaultNetworkMode));
        rtmpService = sharedpreferences.getString("rtmp_stream_value", "twitch");
        streamFormat = "";
        int mode = networkMode;
        // Per mode: TCP (1) and recording (6) use their format preferences, and HTTP (4) depends
        // on castDeviceType, one type using the upnp format preference, another fixed to x-flv and
        // a third getting mp4 unless the video format is 2, 6 or 7. Every other case stays empty.
        if(mode == 1)
        {
            streamFormat = sharedpreferences.getString("tcp_stream_format_value", "mpeg-ts");
        } else
        if(mode == 6)
        {
            streamFormat = sharedpreferences.getString("file_recording_format_value", "mp4");
        } else
        if(mode == 4)
        {
            if("DLNA".equals(castDeviceType))
                streamFormat = sharedpreferences.getString("upnp_stream_format_value", "mpeg-ts");
            else
            if("Roku".equals(castDeviceType))
                streamFormat = "x-flv";
            else
            if(videoFormat != 2 && videoFormat != 6 && videoFormat != 7)
            {
                if("Chromecast".equals(castDeviceType))
                    streamFormat = "mp4";
            } else
            {
                streamFormat = "";
            }
        }
        if(networkMode != 6)
        {
            // Resolves hostAddress synchronously; with no address, streamUrl keeps its earlier
            // value.
            resolveHostAddress();
            String address = hostAddress;
            if(address != null)
            {
                address = address.replace("127.0.0.1", "localhost");
                // A non-numeric port preference falls back to the default port here instead of
                // throwing.
                int port = Integer.parseInt(PreferenceActivity.defaultServerPort);
                try
                {
                    port = Integer.parseInt(sharedpreferences.getString("server_port_value", PreferenceActivity.defaultServerPort));
                }
                catch(NumberFormatException numberformatexception)
                {
                    numberformatexception.printStackTrace();
                }
                int currentMode = networkMode;
                if(currentMode == 1)
                    streamUrl = "tcp://" + address + ":" + port;
                else
                if(currentMode == 2)
                    streamUrl = "rtsp://" + address + ":" + port + "/screen";
                else
                if(currentMode == 3)
                    streamUrl = AppContext.getStringByName(this, "rtmp_stream_" + rtmpService);
                else
                if(currentMode == 4)
                    streamUrl = "http://" + address + ":" + port + "/screen";
                else
                if(currentMode == 5)
                    streamUrl = "http://" + address + ":" + port + "/playlist.m3u8";
            }
        } else
        {
            hostAddress = null;
        }
        // Recording shows the recording folder in place of a URL and has no host address.
        if(networkMode == 6)
            streamUrl = sharedpreferences.getString("file_recording_path_value", PreferenceActivity.defaultRecordingPath);
        int currentMode = networkMode;
        if(currentMode != 3 && currentMode != 6)
        {
            startupTask = new StartupTask(true);
            startupTask.execute(new Void[0]);
        } else
        {
            startupTask = new StartupTask(false);
            startupTask.execute(new Void[0]);
        }
    }

    /**
     * Stops the mode 4 HTTP server: the shared default AsyncReactor is shut down, then every
     * AsyncServer listener of the server is stopped and webServer is cleared. A reactor without a
     * selector is already stopped, and the labeled break skips straight to the listeners. Does
     * nothing while webServer is null.
     */
    public final void stopWebServer()
    {
        ChunkedHttpServer server = webServer;
        if(server != null)
        {
            AsyncReactor reactor = AsyncReactor.defaultInstance;
            stopReactor:
            {
                boolean isAffinityThread;
                Semaphore semaphore;
                synchronized(reactor)
                {
                    // Read before affinityThread is cleared below, since the comparison is
                    // impossible afterwards.
                    isAffinityThread = reactor.affinityThread == Thread.currentThread();
                    SelectorHolder selector = reactor.selector;
                    if(selector == null)
                        break stopReactor;
                    synchronized(AsyncReactor.serversByThread)
                    {
                        AsyncReactor.serversByThread.remove(reactor.affinityThread);
                    }
                    semaphore = new Semaphore(0);
                    // queue a shutdown task on the reactor and wait for it unless we are on its own thread
                    reactor.queue.add(new AsyncReactor.ScheduledTask(new ReactorStopTask(reactor, selector, semaphore), 0L));
                    selector.wakeupOnce();
                    AsyncReactor.shutdownKeys(selector);
                    // The reactor's queue, selector and thread are all reset under its lock, so
                    // other code sees it stopped as soon as the lock is released.
                    reactor.queue = new PriorityQueue<>(1, AsyncReactor.TaskScheduler.INSTANCE);
                    reactor.selector = null;
                    reactor.affinityThread = null;
                }
                // Waiting is skipped on the reactor's own thread.
                if(!isAffinityThread)
                {
                    try
                    {
                        // Blocks until the stop task releases the semaphore; exceptions while
                        // waiting are ignored.
                        semaphore.acquire();
                    }
                    catch(Exception exception) { }
                }
            }
            // The listeners are stopped after the reactor, even when the reactor was already down.
            ArrayList<AsyncServer> listeners = server.server.servers;
            if(listeners != null)
            {
                for(AsyncServer listener : listeners)
                    listener.stop();

            }
            webServer = null;
        }
    }

    /**
     * Called once from the static initializer after both libraries have loaded.
     */
    public static native boolean nativeClassInit();

    private native void nativeStopAudioRecordService();

    private native void nativeStopNoRootService();

    /**
     * Used by releaseEncoders to end the session in every mode except 2 and 6.
     */
    public final native void nativeFinalize();

    /**
     * Subtracted from the current time by showNotification to set the chronometer base.
     */
    public final native long nativeGetPipelineRunningTime();

    /**
     * Called by requestStreamKey after settings were sent through nativeUpdateData.
     */
    public final native void nativeInit();

    /**
     * Checked by showNotification, startStreaming, onConfigurationChanged, the YouTube status
     * check and the cast pause sequence.
     */
    public final native boolean nativeIsPipelineUsed();

    /**
     * Its result selects the mute button's icon.
     */
    public final native boolean nativeMuteAudio();

    public final native void nativePause();

    public final native void nativePlay();

    public final native void nativeSaveFormat(byte abyte0[], int i, byte abyte1[], int j);

    /**
     * Used by releaseEncoders for modes 2 and 6.
     */
    public final native void nativeSendEos();

    /**
     * Called by runRootCommands before relaunching the ScreenStreamEncServer helper.
     */
    public final native void nativeStopEncService();

    public final native void nativeUpdateAudioVolume(int i, int j);

    /**
     * Arguments as passed by applyStreamSettings: audio mode, audio bitrate, primary and secondary
     * volume, keep internal audio, network mode, host, port, RTMP service, RTMP URL, authenticate,
     * user, password, recording path, video effect, reverse color, auto rotate, display rotation,
     * framerate, video format, bitrate, quality, width, height, stream format, multicast, activity
     * visible, projection support, API 29 or later, adaptive bitrate and audio URI.
     */
    public final native void nativeUpdateData(int i, int j, int k, int l, boolean flag, int i1, String s, int j1, 
            String s1, String s2, boolean flag1, String s3, String s4, String s5, String s6, 
            boolean flag2, boolean flag3, int l1, int i2, int j2, int k2, int l2, 
            int i3, int j3, String s7, boolean flag4, boolean flag5, boolean flag6, boolean flag7, 
            boolean flag8, String s8);

    /**
     * Receives internal audio buffers from the recorder built in configureInternalAudioRecorder.
     */
    public final native void nativeWriteInternalAudioBuffer(ByteBuffer bytebuffer, int i, long l);

    public final native void nativeWriteVideoBuffer(ByteBuffer bytebuffer, int i, long l);

    /**
     * Synchronized on the service like applyStreamSettings, so a volume change cannot run during a
     * full settings update.
     */
    public synchronized void updateAudioVolume(int primaryVolume, int secondaryVolume)
    {
        nativeUpdateAudioVolume(primaryVolume, secondaryVolume);
    }

    /**
     * Maps camera_effect_value to a GL filter for the camera preview: none, vignette with
     * PointF(0.5, 0.5), a zero colour array, 0.45 and 0.5, chroma keys for green, blue or red with
     * threshold 0.4 and smoothing 0.1, sketch or toon. An unknown name keeps the previous
     * videoEffect. The filter is stored on the holder, handed to the presenter through runOnDraw
     * and a frame is requested. No-op until startCamera has created cameraRenderer.
     */
    public void updateCameraEffect()
    {
        if(cameraRenderer != null)
        {
            String effect = PreferenceManager.getDefaultSharedPreferences(this).getString("camera_effect_value", "vignette");
            if(effect.equals("none"))
            {
                videoEffect = new GlRenderer();
            } else
            if(effect.equals("vignette"))
            {
                PointF pointf = new PointF();
                pointf.x = 0.5F;
                pointf.y = 0.5F;
                videoEffect = new VignetteFilter(pointf, new float[] {
                    0.0F, 0.0F, 0.0F, 0.0F
                }, 0.45F, 0.5F);
            } else
            if(effect.equals("chroma_key_green"))
            {
                new ChromaKeyFilter();
                ChromaKeyFilter filter = new ChromaKeyFilter();
                filter.setThresholdSensitivity(0.4F);
                filter.setSmoothing(0.1F);
                filter.setColorToReplace(0.0F, 1.0F, 0.0F);
                videoEffect = filter;
            } else
            if(effect.equals("chroma_key_blue"))
            {
                ChromaKeyFilter filter = new ChromaKeyFilter();
                filter.setThresholdSensitivity(0.4F);
                filter.setSmoothing(0.1F);
                filter.setColorToReplace(0.0F, 0.0F, 1.0F);
                videoEffect = filter;
            } else
            if(effect.equals("chroma_key_red"))
            {
                ChromaKeyFilter filter = new ChromaKeyFilter();
                filter.setThresholdSensitivity(0.4F);
                filter.setSmoothing(0.1F);
                filter.setColorToReplace(1.0F, 0.0F, 0.0F);
                videoEffect = filter;
            } else
            if(effect.equals("sketch"))
                videoEffect = new SketchFilter();
            else
            if(effect.equals("toon"))
                videoEffect = new ToonFilter();
            GlSurfaceHolder holder = cameraRenderer;
            GlRenderer filter = holder.renderer = videoEffect;
            GlPresenter renderer = holder.presenter;
            renderer.runOnDraw(new SetFilterTask(renderer, filter));
            GLSurfaceView surfaceView = holder.glSurfaceView;
            if(surfaceView != null)
                surfaceView.requestRender();
        }
    }

    /**
     * Alpha is 1 minus the transparency preference divided by 10: the default 4 gives 0.6 and 10
     * makes the bubble invisible. API 21 and later set the view alpha; older releases change the
     * window alpha through updateViewLayout.
     */
    public void updateControlsAlpha()
    {
        if(controlsLayout != null)
        {
            float f = 1.0F - (float)PreferenceManager.getDefaultSharedPreferences(this).getInt("stream_control_transparency_value", 4) / 10F;
            if(android.os.Build.VERSION.SDK_INT >= 21)
            {
                controlsLayout.setAlpha(f);
            } else
            {
                WindowManager.LayoutParams layoutparams = (WindowManager.LayoutParams)controlsLayout.getLayoutParams();
                layoutparams.alpha = f;
                ((WindowManager)getSystemService("window")).updateViewLayout(controlsLayout, layoutparams);
            }
        }
    }

    /**
     * Changes the rate of a running encoder without restarting it, through MediaCodec's
     * video-bitrate parameter; the value is also kept in bitrate, so an encoder rebuilt by
     * configureMediaEncoder uses it too.
     */
    public void updateJavaEncoderBitrate(int i)
    {
        bitrate = i;
        MediaCameraOrScreenEncoder encoder = mediaEncoder;
        if(encoder != null)
        {
            encoder.mBitRate = i;
            Bundle bundle = new Bundle();
            bundle.putInt("video-bitrate", encoder.mBitRate);
            encoder.mMediaCodec.setParameters(bundle);
        }
    }

    /**
     * Passes the buffer on with a presentation time of 0.
     */
    @TargetApi(18)
    public void writeVideoBuffer(ByteBuffer bytebuffer, int i)
    {
        nativeWriteVideoBuffer(bytebuffer, i, 0L);
    }

    /**
     * Dispatches the control actions and system broadcasts registered in onCreate to the service;
     * a receiver registered this way runs on the main thread.
     */
    public class ActionReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.cyledex.screencast.playStream"))
            {
                startStreaming();
            } else
            if(intent.getAction().equals("com.cyledex.screencast.pauseStream"))
            {
                pauseEncoding();
            } else
            if(intent.getAction().equals("com.cyledex.screencast.stopStream"))
            {
                stopStream();
            } else
            if(intent.getAction().equals("com.cyledex.screencast.switchCamera"))
            {
                ScreenStreamService.toggleCamera(ScreenStreamService.this);
            } else
            if(intent.getAction().equals("com.cyledex.screencast.restartCamera"))
            {
                restartCamera();
            } else
            {
                // switchControls toggles the bubble; when it is not shown and overlays are not
                // allowed on API 23 and later with the activity present, the overlay permission
                // screen is opened instead. System dialogs are closed afterwards, so the
                // notification shade does not cover the result.
                boolean switchControls = intent.getAction().equals("com.cyledex.screencast.switchControls");
                if(switchControls)
                {
                    ScreenStreamService service = ScreenStreamService.this;
                    if(service.controlsLayout == null)
                    {
                        if(ScreenStreamActivity.instance != null && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(service))
                        {
                            Toast.makeText(service, com.cyledex.screencast.R.string.consent_permission_message, Toast.LENGTH_LONG).show();
                            Intent permissionIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                            permissionIntent.setData(Uri.parse("package:" + service.getPackageName()));
                            ScreenStreamActivity.instance.startActivity(permissionIntent);
                        } else
                        {
                            service.showStreamControls();
                        }
                    } else
                    {
                        service.hideStreamControls();
                    }
                    context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                } else
                if(intent.getAction().equals("com.cyledex.screencast.stopService"))
                {
                    Activity activity = ScreenStreamActivity.instance;
                    if(activity != null)
                        activity.finish();
                } else
                if(intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED"))
                {
                    // Power events set powerConnected directly, but every BATTERY_CHANGED
                    // recomputes it from the plugged extra, so the latest battery update decides
                    // the value.
                    powerConnected = true;
                } else
                if(intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED"))
                {
                    powerConnected = false;
                } else
                if(intent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
                {
                    int plugged = intent.getIntExtra("plugged", -1);
                    // 2 means plugged in over USB
                    powerConnected = plugged == 2;
                } else
                if(intent.getAction().equals("android.intent.action.HEADSET_PLUG"))
                {
                    int headsetState = intent.getIntExtra("state", -1);
                    if(headsetState == 0)
                    {
                    } else
                    if(headsetState == 1)
                    {
                    }
                } else
                if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
                {
                    ScreenStreamService service = ScreenStreamService.this;
                    // Screen off ends RTMP and recording sessions only when
                    // stop_with_screen_lock_value is set, through stopStream's full reset.
                    if(service.gstreamerReady && service.running)
                    {
                        int mode = service.networkMode;
                        if((mode == 3 || mode == 6) && PreferenceManager.getDefaultSharedPreferences(service).getBoolean("stop_with_screen_lock_value", false))
                            stopStream();
                    }
                }
            }
        }
    }

    /**
     * Tries one TCP connection to localhost on port and records success in portOpen; isPortOpen
     * reads the flag after join, which makes the write visible to it.
     */
    public class PortProbe implements Runnable
    {

        public boolean portOpen = false;
        public int port;

        public PortProbe(int port)
        {
            this.port = port;
        }

        @Override
        public void run()
        {
            try
            {
                // A refused or failed connection throws, leaving portOpen false; a successful one
                // is closed at once.
                Socket socket = new Socket("localhost", port);
                if(socket.isConnected())
                {
                    socket.close();
                    portOpen = true;
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                portOpen = false;
            }
        }
    }

    /**
     * Prepares a session off the main thread: servers for the mode, helper binaries, checks that
     * the native helper and audio capture are reachable, an optional root launch, then
     * requestStreamKey or a STATE//STOPPED report. onPreExecute and finishStartupChecks bracket it
     * with start and end broadcasts, and finishStartupChecks clears the service's starting flag
     * whether the task completes or is cancelled.
     */
    public class StartupTask extends AsyncTask
    {

        /**
         * True when audio capture needs nothing more: permission granted on API 29 and later, a
         * listening port 45554 on rooted API 19 to 22, and assumed otherwise.
         */
        public boolean audioServerRunning;
        /**
         * True only when both the helper and audio capture are ready.
         */
        public boolean serversReady;
        /**
         * Whether a running session should go on to requestStreamKey at the end.
         */
        public boolean startStream = false;
        /**
         * Helper binary and port chosen in doInBackground; port 0 means no helper is needed.
         */
        public String serverBinary = null;
        public int serverPort = 0;
        /**
         * Shell lines collected for one su session and run in order.
         */
        public List<String> rootCommands = new ArrayList<>();

        public StartupTask(boolean startStream)
        {
            this.startStream = startStream;
        }

        /**
         * Runs the collected root commands and checks the helpers again. A helper not yet running
         * first has its native side stopped, matched by binary name, and a missing audio helper
         * has the audio record service stopped. Commands go to a su shell, a named one when given
         * or otherwise the pooled default, closed afterwards; a dead shell is only printed. Then
         * running becomes whether serverPort answers, after settings are re-sent, and
         * audioServerRunning whether 45554 answers.
         */
        public static void runRootCommands(StartupTask task, String shell)
        {
            ScreenStreamService service = task.getService();
            if(!service.running)
            {
                if(task.serverBinary.equals("ScreenStreamServerNR"))
                    ScreenStreamService.stopNoRootServer(service);
                else
                if(task.serverBinary.equals("ScreenStreamEncServer"))
                    service.nativeStopEncService();
            }
            if(!task.audioServerRunning)
                ScreenStreamService.stopAudioRecordServer(task.getService());
            try
            {
                if(shell != null && !shell.equals(""))
                {
                    RootShell.ShellPool.get(RootShell.SuHelper.shell(0, shell)).run(task.rootCommands, null, null, false);
                } else
                {
                    RootShell.PoolEntry entry = RootShell.ShellPool.suEntry;
                    List<String> commands = task.rootCommands;
                    RootShell.PooledShell pooledShell = RootShell.ShellPool.get(entry.shell);
                    try
                    {
                        pooledShell.run(commands, null, null, false);
                    }
                    finally
                    {
                        pooledShell.close();
                    }
                }
            }
            catch(RootShell.ShellDeadException shelldeadexception)
            {
                shelldeadexception.printStackTrace();
            }
            try
            {
                // The helpers are launched in the background with a trailing &, so a fixed
                // one-second pause comes before their ports are probed.
                Thread.sleep(1000L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            ScreenStreamService outer = task.getService();
            if(!outer.running)
            {
                outer.applyStreamSettings();
                ScreenStreamService current = task.getService();
                current.running = current.isPortOpen(task.serverPort);
            }
            if(!task.audioServerRunning)
                task.audioServerRunning = task.getService().isPortOpen(45554);
            task.serversReady = task.getService().running && task.audioServerRunning;
        }

        /**
         * Runs on the main thread after the task ends or is cancelled: broadcasts the end of
         * startup checks, removes the notification in mode 7 and clears starting, so stopStream
         * accepts the next call.
         */
        public final void finishStartupChecks()
        {
            Intent intent = new Intent("com.cyledex.screencast.service.receiver");
            intent.putExtra("com.cyledex.screencast.endStartupChecks", true);
            sendBroadcast(intent);
            ScreenStreamService service = ScreenStreamService.this;
            if(service.networkMode == 7)
            {
                NotificationManager manager = service.notificationManager;
                if(manager != null)
                    manager.cancel(1234);
            }
            ScreenStreamService.this.starting = false;
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            String[] testCommands = RootShell.availableTestCommands;
            // Any previous session is ended first, which also clears gstreamerReady.
            releaseEncoders();
            ScreenStreamService service = ScreenStreamService.this;
            // Mode 4 needs the chunked HTTP server: the old one is stopped,
            // AssetsHelper.getAssetAppFolder is given cache/www as its target, and a new server on
            // the port preference serves cache/www/text/html with WebRequestCallback as its
            // listener. Other modes only stop it.
            if(service.networkMode == 4)
            {
                service.stopWebServer();
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(service);
                int port = sharedpreferences != null ? Integer.parseInt(sharedpreferences.getString("server_port_value", PreferenceActivity.defaultServerPort)) : 0;
                if(service.webServer == null)
                {
                    try
                    {
                        AssetsHelper.getAssetAppFolder(service, "text/html", service.getCacheDir().getAbsolutePath() + "/www");
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    service.webServer = new ChunkedHttpServer(port, service.getCacheDir().getAbsolutePath() + "/www/text/html");
                    service.webServer.listener = new WebRequestCallback(service);
                }
            } else
            {
                service.stopWebServer();
            }
            // Mode 5 serves files/www through a FileWebServer created once and kept, started by
            // HlsServerStarter on a joined thread; other modes close its connections.
            if(service.networkMode == 5)
            {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(service);
                int port = sharedpreferences != null ? Integer.parseInt(sharedpreferences.getString("server_port_value", PreferenceActivity.defaultServerPort)) : 0;
                File wwwDir = new File(service.getFilesDir() + "/www");
                wwwDir.mkdir();
                if(service.fileServer == null)
                    service.fileServer = new FileWebServer(null, port, wwwDir, false);
                HlsServerStarter starter = new HlsServerStarter(service);
                Thread thread = new Thread(starter);
                thread.start();
                try
                {
                    thread.join();
                }
                catch(InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
            } else
            {
                service.stopConnections();
            }
            // Cancels a pending start countdown.
            CountDownTimer timer = countdownTimer;
            if(timer != null)
                timer.cancel();
            // Helper binaries are refreshed from assets on every start, the encoder helper only on
            // API 18 and later.
            ScreenStreamService.installAsset(service, service, "ScreenStreamServerNR");
            int sdk = Build.VERSION.SDK_INT;
            if(sdk >= 18)
                ScreenStreamService.installAsset(service, service, "ScreenStreamEncServer");
            // Video formats below 8 use ScreenStreamServerNR on 45552; formats 8 and up use
            // ScreenStreamEncServer on 45553 below API 21, and from API 21 need no helper, so
            // running is set true. Format 11 on API 30 thus skips the helper, while format 4
            // always uses the first one.
            if(service.videoFormat < 8)
            {
                serverBinary = "ScreenStreamServerNR";
                serverPort = 45552;
            } else
            if(sdk < 21)
            {
                serverBinary = "ScreenStreamEncServer";
                serverPort = 45553;
            } else
            {
                service.running = true;
            }
            int port = serverPort;
            if(port != 0)
                service.running = service.isPortOpen(port);
            // Audio is assumed ready, except that on API 19 to 22 with a working su the helper on
            // 45554 must answer, and on API 29 and later RECORD_AUDIO must be granted.
            audioServerRunning = true;
            if(sdk >= 19 && sdk < 23 && RootShell.parseAvailableResult(RootShell.run("su", testCommands, null, false), true))
                audioServerRunning = service.isPortOpen(45554);
            else
            if(sdk >= 29)
                audioServerRunning = ContextCompat.checkSelfPermission(service, "android.permission.RECORD_AUDIO") == 0;
            boolean ready;
            if(service.running && audioServerRunning)
                ready = true;
            else
                ready = false;
            serversReady = ready;
            // Launch commands are only built when something is missing and su works; a missing
            // helper is started in the background from the files directory.
            if(!ready && RootShell.parseAvailableResult(RootShell.run("su", testCommands, null, false), true))
            {
                if(!service.running)
                    rootCommands.add(service.getFilesDir().getAbsolutePath() + "/" + serverBinary + " &");
                // The audio helper is only launched through root on API 19 to 22.
                if(!audioServerRunning && sdk >= 19 && sdk < 23)
                {
                    String nativeLibraryDir = service.getApplicationInfo().nativeLibraryDir;
                    // API 19 launches AudioRecordServer from iar_server.dex copied out of the
                    // assets, falling back to the app's code path when the file object is null;
                    // API 20 to 22 use the app's own code path with a copied app_process.
                    if(sdk <= 19)
                    {
                        AssetManager assets = service.getAssets();
                        try
                        {
                            InputStream input = assets.open("dex/iar_server.dex");
                            byte[] data = new byte[input.available()];
                            input.read(data);
                            input.close();
                            FileOutputStream output = service.openFileOutput("iar_server.dex", 1);
                            output.write(data);
                            output.flush();
                            output.close();
                        }
                        catch(Exception exception)
                        {
                            Log.w("ScreenStreamService", "Failed to update asset file: iar_server.dex");
                        }
                        File dexFile = service.getFileStreamPath("iar_server.dex");
                        String packageCodePath = service.getPackageCodePath();
                        if(dexFile != null)
                            packageCodePath = dexFile.getAbsolutePath();
                        List<String> commands = rootCommands;
                        Context applicationContext = service.getApplicationContext();
                        String[] serverArgs = {
                            nativeLibraryDir, "&"
                        };
                        String appProcess = ProcessArchDetector.findAppProcess();
                        ArrayList<String> launchCommands = new ArrayList<>();
                        // RootJavaLauncher builds the command that runs AudioRecordServer under
                        // app_process with the native library directory and a trailing & as
                        // arguments, under its own process name.
                        launchCommands.add(RootJavaLauncher.getLaunchCommand(packageCodePath == null ? applicationContext.getPackageCodePath() : packageCodePath, AudioRecordServer.class.getName(), appProcess, ProcessArchDetector.is64BitBinary(appProcess), serverArgs, "com.cyledex.screencast:iar_server"));
                        commands.addAll(launchCommands);
                    } else
                    {
                        List<String> commands = rootCommands;
                        Context applicationContext = service.getApplicationContext();
                        String[] serverArgs = {
                            nativeLibraryDir, "&"
                        };
                        ArrayList<String> setupCommands = new ArrayList<>();
                        ArrayList<String> cleanupCommands = new ArrayList<>();
                        String toolbox = ProcessArchDetector.toolsDirName;
                        String appProcess = ProcessArchDetector.findAppProcess();
                        // copy app_process to a writable location before launching the audio server
                        if(sdk < 29 && (sdk != 28 || Build.VERSION.PREVIEW_SDK_INT == 0))
                        {
                            String canonicalPath;
                            // When the application flags do not contain bit 0x40000, the cache
                            // directory is used; if it cannot be made or resolved, or the bit is
                            // set, /dev is used.
                            if((applicationContext.getApplicationInfo().flags & 0x40000) == 0)
                            {
                                File cacheDir = applicationContext.getCacheDir();
                                try
                                {
                                    cacheDir.mkdirs();
                                }
                                catch(Exception exception) { }
                                if(cacheDir.exists())
                                {
                                    try
                                    {
                                        canonicalPath = cacheDir.getCanonicalPath();
                                    }
                                    catch(IOException ioexception)
                                    {
                                        canonicalPath = "/dev";
                                    }
                                } else
                                {
                                    canonicalPath = "/dev";
                                }
                            } else
                            {
                                canonicalPath = "/dev";
                            }
                            // A copy under /data gets mode 0766 plus restorecon to reset its
                            // SELinux label, elsewhere 0700. The copy's name records the binary's
                            // width and ProcessArchDetector.randomId, and a matching rm is queued
                            // after the launch.
                            boolean inDataDir = canonicalPath.startsWith("/data/");
                            String copiedProcess;
                            if(ProcessArchDetector.is64BitBinary(appProcess))
                                copiedProcess = canonicalPath + "/.app_process64_" + ProcessArchDetector.randomId;
                            else
                                copiedProcess = canonicalPath + "/.app_process32_" + ProcessArchDetector.randomId;
                            Locale locale = Locale.ENGLISH;
                            setupCommands.add(String.format(locale, "%s cp %s %s >/dev/null 2>/dev/null", toolbox, appProcess, copiedProcess));
                            setupCommands.add(String.format(locale, "%s chmod %s %s >/dev/null 2>/dev/null", toolbox, inDataDir ? "0766" : "0700", copiedProcess));
                            if(inDataDir)
                                setupCommands.add(String.format(locale, "restorecon %s >/dev/null 2>/dev/null", copiedProcess));
                            cleanupCommands.add(String.format(locale, "%s rm %s >/dev/null 2>/dev/null", toolbox, copiedProcess));
                            appProcess = copiedProcess;
                        }
                        // The first setup line is a shell comment recording the app_process path.
                        setupCommands.add(0, "#app_process=" + appProcess);
                        Boolean patched = SelinuxPolicies.patched;
                        // Unless SelinuxPolicies.patched is TRUE, a supolicy --live command with
                        // every rule quoted is added; patched is only set to TRUE when it was
                        // already non-null, so a null value leads to the patch on every start.
                        if(patched == null || !patched)
                        {
                            StringBuilder builder = new StringBuilder("supolicy --live");
                            for(String rule : SelinuxPolicies.rules)
                            {
                                builder.append(" \"");
                                builder.append(rule);
                                builder.append("\"");
                            }

                            setupCommands.add(builder.append(" >/dev/null 2>/dev/null").toString());
                            if(SelinuxPolicies.patched != null)
                                SelinuxPolicies.patched = Boolean.TRUE;
                        }
                        // Final order: setup lines, the launch command, then cleanup, all appended
                        // to rootCommands after any helper line.
                        ArrayList<String> launchCommands = new ArrayList<>(setupCommands);
                        if(appProcess == null)
                            appProcess = ProcessArchDetector.findAppProcess();
                        launchCommands.add(RootJavaLauncher.getLaunchCommand(applicationContext.getPackageCodePath(), AudioRecordServer.class.getName(), appProcess, ProcessArchDetector.is64BitBinary(appProcess), serverArgs, "com.cyledex.screencast:iar_server"));
                        launchCommands.addAll(cleanupCommands);
                        commands.addAll(launchCommands);
                    }
                }
                // RootCommandRunner runs on its own thread, which this task joins; any exception
                // cancels the task, which still ends in finishStartupChecks through onCancelled.
                if(!rootCommands.isEmpty())
                {
                    try
                    {
                        Thread thread = new Thread(new RootCommandRunner(this));
                        thread.start();
                        thread.join();
                    }
                    catch(Exception exception)
                    {
                        cancel(true);
                    }
                }
            }
            // Streaming is requested only when asked for and the helper is running; every other
            // outcome reports STATE//STOPPED to setMessage.
            if(startStream)
            {
                ScreenStreamService current = ScreenStreamService.this;
                if(current.running)
                {
                    current.requestStreamKey();
                    return null;
                }
            }
            ScreenStreamService.this.setMessage("STATE//STOPPED");
            return null;
        }

        /**
         * Both completion paths end the same way, so starting is cleared even after a
         * cancellation.
         */
        @Override
        public void onCancelled(Object result)
        {
            finishStartupChecks();
        }

        @Override
        public void onPostExecute(Object result)
        {
            finishStartupChecks();
        }

        /**
         * Sends the start-of-checks broadcast before the background work begins.
         */
        @Override
        public void onPreExecute()
        {
            Intent intent = new Intent("com.cyledex.screencast.service.receiver");
            intent.putExtra("com.cyledex.screencast.startStartupChecks", true);
            sendBroadcast(intent);
        }

        private ScreenStreamService getService()
        {
            return ScreenStreamService.this;
        }
    }

    /**
     * Returned by onBind; bound clients call getService to reach this instance directly.
     */
    public class LocalBinder extends Binder
    {

        public ScreenStreamService getService()
        {
            return ScreenStreamService.this;
        }
    }

    /**
     * Action of every status broadcast: startup check start and end, GStreamer initialization, and
     * each setMessage string with its user text.
     */
    public static final String NOTIFICATION_RECEIVER = "com.cyledex.screencast.service.receiver";
    /**
     * Last id used for saved-recording notifications; it starts at 0, so the first is 1.
     */
    public static int notificationCounter;
    /**
     * Listener with no overridden methods, passed to every encoder configureMediaEncoder builds.
     */
    public static final MediaEncoder.MediaEncoderListener emptyCallback = new MediaEncoder.MediaEncoderListener() {
    };
    /**
     * Re-entry guard for stopStream, set there and cleared by finishStartupChecks.
     */
    public boolean starting;
    /**
     * Offset seeded in onCreate and grown by addTimeOffset before it restarts the delay timer.
     */
    public long timeOffset;
    /**
     * Delay timer for sessions without premium; cancelCountdown cancels and clears it.
     */
    public CountDownTimer delayTimer;
    /**
     * Start countdown from startStreaming; cancelled when a new one starts or a StartupTask runs.
     */
    public CountDownTimer countdownTimer;
    public PowerManager.WakeLock wakeLock;
    public ActionReceiver actionReceiver;
    public NotificationManager notificationManager;
    public String channelId;
    public String channelName;
    public NsdManager nsdManager;
    public NsdManager.RegistrationListener registrationListener;
    /**
     * Follows the NsdManager callbacks: true from onServiceRegistered until unregistration or a
     * failed registration.
     */
    public boolean serviceRegistered;
    public Timer timer;
    /**
     * Mode 5 file server, created once and reused across sessions.
     */
    public FileWebServer fileServer;
    /**
     * Mode 4 HTTP server; null when stopped.
     */
    public ChunkedHttpServer webServer;
    /**
     * Active screen capture; cleared by its onStop callback and by onDestroy.
     */
    public MediaProjection mediaProjection;
    /**
     * Screen encoder feeding native; rebuilt by configureMediaEncoder and released by
     * releaseEncoders.
     */
    public MediaCameraOrScreenEncoder mediaEncoder;
    /**
     * Internal audio recorder from configureInternalAudioRecorder; null when none is capturing.
     */
    public InternalAudioRecorder mediaProjectionManager;
    /**
     * Screen-capture permission result; on API 21 and later controls, chat and discovery
     * re-registration require it.
     */
    public Intent projectionIntent;
    public int frameIndex;
    public Camera camera;
    public MovableLinearLayout cameraLayout;
    public int cameraId;
    /**
     * Set and cleared only inside runnables posted to the main looper.
     */
    public boolean cameraRunning;
    /**
     * API 21 or later, where screen capture goes through MediaProjection.
     */
    public boolean supportsProjection;
    public GLSurfaceView glView;
    /**
     * API 29 or later; sent to native.
     */
    public boolean isAndroidQ;
    /**
     * GL holder of the camera preview, created by startCamera.
     */
    public GlSurfaceHolder cameraRenderer;
    /**
     * Output mode from network_mode_value: 1 TCP, 2 RTSP, 3 RTMP, 4 HTTP, 5 HLS playlist, 6 file
     * recording; 7 only removes the notification when startup ends.
     */
    public int networkMode;
    public GlRenderer videoEffect;
    /**
     * RTMP target such as twitch, youtube, facebook or custom.
     */
    public String rtmpService;
    /**
     * Floating control bubble; null when not shown.
     */
    public MovableLinearLayout controlsLayout;
    /**
     * Video format code; decides the bitrate preference, the mime type (9 selects MPEG-4 Part 2)
     * and whether a helper binary is needed.
     */
    public int videoFormat;
    public View menuLayout;
    /**
     * Container format for native, chosen per mode in stopStream; empty when none applies.
     */
    public String streamFormat;
    public ArcLayout arcLayout;
    /**
     * Encoded width and height, computed by applyStreamSettings from the scale preference and the
     * screen shape.
     */
    public int videoWidth;
    public FloatingActionButton menuButton;
    public int videoHeight;
    public FloatingActionButton playButton;
    /**
     * Video bitrate; 0 means it is loaded from preferences on the next settings pass.
     */
    public int bitrate;
    public FloatingActionButton pauseButton;
    public int framerate;
    public FloatingActionButton stopButton;
    /**
     * Whether configuration changes rebuild the encoder; false while landscape is forced.
     */
    public boolean autoRotate;
    public FloatingActionButton muteButton;
    public boolean forceLandscape;
    public FloatingActionButton cameraButton;
    // handle owned by the native pipeline
    private long native_custom_data;
    /**
     * Whether the activity was in front at the last settings pass; passed to the encoder.
     */
    public boolean activityActive;
    public FloatingActionButton drawButton;
    /**
     * Audio source code from audio_source_value, as mapped in applyStreamSettings.
     */
    public int audioSource;
    public FloatingActionButton chatButton;
    /**
     * Address from resolveHostAddress; null in recording mode or when none was found.
     */
    public String hostAddress;
    public View drawView;
    /**
     * Shown in notifications: a URL, or the recording folder in mode 6.
     */
    public String streamUrl;
    public MovableLinearLayout drawLayout;
    /**
     * Raw string behind lastStreamingMessage.
     */
    public String lastMessage;
    /**
     * Twitch chat connection, quit by stopChat.
     */
    public TwitchIrcClient chatConnector;
    /**
     * Last user-facing text produced by setMessage.
     */
    public String lastStreamingMessage;
    public LinearLayout chatLayout;
    /**
     * Last error text; cleared on READY and STOPPED.
     */
    public String lastError;
    /**
     * Rows behind chatAdapter; in this class changed only on the main looper.
     */
    public List<Map<String, CharSequence>> chatMessages;
    /**
     * Last state from setMessage, such as PLAYING or ERROR; decides the notification color.
     */
    public String state;
    public SimpleAdapter chatAdapter;
    public StartupTask startupTask;
    public FirebaseAnalytics analytics;
    /**
     * True when the address came from the last-resort search rather than a named interface or
     * Wi-Fi.
     */
    public boolean localOnly;
    public final IBinder binder;
    /**
     * Cast device disconnected on STOPPED; its name is the notification text while castDeviceType
     * is set.
     */
    public ConnectableDevice connectedDevice;
    public YoutubeLiveHelper.BaseCallback youtubeCallback;
    /**
     * Cast target type; selects the mode 4 stream format and the pause-resume sequence after a
     * client connects.
     */
    public String castDeviceType;
    /**
     * Set when GStreamer reports initialization, cleared by releaseEncoders.
     */
    public boolean gstreamerReady;
    /**
     * Whether the native helper for this session is reachable or not needed; gates streaming,
     * notifications and overlays.
     */
    public boolean running;
    public boolean needsRestart;
    /** Set once the rate screen check has run for this service. */
    public boolean usbChecked;
    /**
     * Charging state that isUsbEnabled requires.
     */
    public boolean powerConnected;
    public boolean recording;
    public boolean editing;

}
