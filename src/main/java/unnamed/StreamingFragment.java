/*
 * Runs the streaming screen. It ties its views, login buttons, ad prompts and rating dialog to a
 * ScreenStreamService held in the static streamService field. onResume starts and binds the
 * service and registers broadcastReceiver, and onPause undoes all three. When the service
 * connects, onServiceConnected migrates stored preferences by installed version, refreshes the UI
 * on the main thread, starts a five-second Timer that stops the stream if the host address
 * changes, and may ask for screen capture permission. The answer to that request comes back
 * through onActivityResult with request code 4. Most click handlers and callbacks use
 * streamService directly, so they expect the service to be connected first.
 */
package unnamed;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appodeal.ads.Appodeal;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyledex.screencast.R;
import com.cyledex.screenstream.PreferenceActivity;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.StartupSplashActivity;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.utils.FacebookApiHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that displays all streaming related data.
 */
public class StreamingFragment extends Fragment implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Created in onCreate; every handler that logs a "feature" event checks it for null first.
     */
    public FirebaseAnalytics analytics;

    /**
     * Created in onCreate, which runs before onCreateView, so it is set when the Facebook login
     * callback is registered. onActivityResult feeds it every result whose request code is not 4.
     */
    public CallbackManager callbackManager;

    /**
     * The Video recording / screen casting service
     */
    public static ScreenStreamService streamService;

    // For interacting with the Fragment UI

    public Button buyProButton;
    /**
     * Each view field below is filled by onCreateView from the inflated layout and stays null
     * until that has run.
     */
    public TextView loginDisplayName;
    public ImageView loginLogo;
    public LoginButton facebookLoginButton;
    public Button twitchLoginButton;
    public Button youtubeLoginButton;
    public Button audioSourceButton;

    /**
     * Starts with the not-ready text and is later overwritten by the streamingMessage extra of
     * each service broadcast.
     */
    public TextView streamingMessageText;
    public ViewGroup streamingInformationLayout;
    public TextView streamingInformationMessage;
    public ViewGroup streamingMessageLayout;
    /**
     * Its maximum height is limited to a third of the screen height, both in onCreateView and
     * again in onConfigurationChanged.
     */
    public ImageView streamingImage;
    public ViewGroup streamingTipsLayout;
    public TextView streamingMainTips;
    public TextView streamingAdditionalMessage;
    public TextView streamingAdditionalTips;
    public ViewGroup streamingErrorLayout;
    public TextView streamingErrorMessage;
    public ViewGroup streamingWarningLayout;
    public TextView streamingWarningMessage;
    public ViewGroup usbDebuggingLayout;
    public ViewGroup startServiceInformationLayout;
    public TextView startServiceMessage;
    public ViewGroup streamingLayout;

    /**
     * Only one of rewardButton and endTimeRestartButton is made visible, as chosen in
     * onCreateView.
     */
    public ViewGroup endTimeLayout;
    public TextView endTimeMessage;
    public Button endTimeRestartButton;
    public Button rewardButton;

    /**
     * The play, pause and stop buttons call the service directly, with no check that it is bound.
     */
    public FloatingActionButton stopButton;
    public FloatingActionButton playButton;
    public FloatingActionButton pauseButton;
    /**
     * Gets a click listener and a colour animation only for non-premium users when time extension
     * is enabled.
     */
    public FloatingActionButton timeExtendButton;

    /**
     * Dialog for displaying progress while start streaming checks are running
     */
    public ProgressDialog startupDialog;

    // For receiving messages from streaming service

    /**
     * Receiver to get notifications from the streaming service.
     */
    public BroadcastReceiver broadcastReceiver;

    /**
     * Timer for periodic check if user changed the network address
     */
    public Timer timer;

    /**
     * Tracker for changes of the Facebook access token
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Animator of the time extend button background
     */
    private ValueAnimator timeExtendAnimator;

    /**
     * Shows a rewarded video through one of two ad paths. With adProvider 3 it uses AdManager's
     * rewarded ad: it shows the ad if it has loaded, and otherwise only starts a load, so the user
     * has to tap again once loading finishes. Any other provider goes through Appodeal under the
     * placement "rewarded_time_extension", and nothing happens if no video has loaded yet.
     */
    public static void showRewardedVideo(StreamingFragment streamingFragment) {
        // Can be null if the fragment is detached; it is passed on unchanged.
        FragmentActivity activity = streamingFragment.getActivity();

        if (AppSettings.adProvider == 3) {
            AdManager.initRewardedVideo(activity);

            if (AdManager.rewardedVideoAd.isLoaded()) {
                AdManager.rewardedVideoAd.show();
            } else {
                AdManager.loadRewardedVideo(activity, AdManager.rewardedVideoAd);
            }
        } else {
            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                Appodeal.show(activity, Appodeal.REWARDED_VIDEO, "rewarded_time_extension");
            }
        }
    }

    /**
     * Create and bind connection to the {@link #streamService}
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on the main thread once bindService from onResume succeeds. The order is: store the
        // service, migrate preferences, refresh the state, restart the address-check timer, replay
        // the last message, and then request screen capture and start the projection.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Read once here and reused by every API-level check in this method.
            int sdkVersion = Build.VERSION.SDK_INT;

            String key;
            String stringValue;
            int networkMode;

            // This cast works only because the bind targets ScreenStreamService in the same
            // process, whose binder is a LocalBinder.
            ScreenStreamService.LocalBinder binder = (ScreenStreamService.LocalBinder) service;
            // Stored in the static field so the static helpers, the timer and every listener reach
            // the same instance.
            streamService = binder.getService();

            // Do a check of app version...

            if (StreamingFragment.this.getActivity() != null) {
                // The preference migration below runs only while the fragment has an activity to
                // read preferences from.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreamingFragment.this.getActivity());
                PackageInfo pInfo = null;
                try {
                    pInfo = StreamingFragment.this.getActivity().getPackageManager().getPackageInfo(StreamingFragment.this.getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package lookup fails, pInfo stays null and both the migration and the
                    // version write are skipped.
                    e.printStackTrace();
                }
                if (pInfo != null) {
                    SharedPreferences.Editor editor;
                    int releasedAppVersionCode = pInfo.versionCode;
                    // A stored 0 means no version has been recorded yet, so every migration step
                    // is skipped and only the current version is saved.
                    int installedAppVersionCode = prefs.getInt("app_version_code_value", 0);
                    // Stored version codes above 1000 carry an extra leading digit, strip it
                    if (installedAppVersionCode > 1000) {
                        // Example: a stored 1094 becomes the string "094", which parses to 94. A
                        // value of exactly 1000 is not above the limit and is left as it is.
                        installedAppVersionCode = Integer.parseInt(String.valueOf(installedAppVersionCode).substring(1));
                    }
                    // The thresholds are checked one after another and are not exclusive. For
                    // example, a stored 50 passes the <94, <99, <155 and <181 checks.
                    if (installedAppVersionCode > 0) {
                        if (installedAppVersionCode < 19) {
                            // Wipes every key, app_version_code_value included; that key is
                            // written again at the end of this block.
                            editor = prefs.edit();
                            editor.clear();
                            editor.apply();
                        }
                        // Acts only on API 18 to 20 with a stored version from 38 to 93. It stops
                        // the native encoder, schedules the same launch intent one second later
                        // through AlarmManager, writes 94 and kills the process with status 2, so
                        // nothing after this runs in that case.
                        if (installedAppVersionCode < 94) {
                            // Reset camera encoding for some devices
                            if (sdkVersion >= 18) {
                                if (installedAppVersionCode >= 38) {
                                    if (sdkVersion < 21) {
                                        StreamingFragment.streamService.nativeStopEncService();
                                        // Restart app...
                                        int mPendingIntentId = 0;
                                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any
                                        // earlier pending intent with the same code.
                                        PendingIntent mPendingIntent = PendingIntent.getActivity(StreamingFragment.this.getActivity(), mPendingIntentId, new Intent(StreamingFragment.this.getActivity().getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        AlarmManager mgr = (AlarmManager) StreamingFragment.this.getActivity().getSystemService(Context.ALARM_SERVICE);
                                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                                        editor = prefs.edit();
                                        editor.putInt("app_version_code_value", 94);
                                        // commit writes synchronously, so the new version is on
                                        // disk before System.exit below. An asynchronous apply
                                        // could be lost when the process dies.
                                        editor.commit();
                                        StreamingFragment.this.getActivity().finish();
                                        System.exit(2);
                                    }
                                }
                            }
                        }

                        // Only an explicit "none" is rewritten. A missing key reads as "vignette"
                        // by default, so nothing is written for it.
                        if (installedAppVersionCode < 99) {
                            key = "camera_effect_value";
                            stringValue = prefs.getString(key, "vignette");
                            if (stringValue.equals("none")) {
                                editor = prefs.edit();
                                editor.putString(key, "vignette");
                                editor.apply();
                            }
                        }
                        if (installedAppVersionCode < 155) {
                            key = "use_browser_html5_turbo_value";
                            editor = prefs.edit();
                            editor.remove(key);
                            editor.apply();
                        }
                        // The stored audio source is removed only on API 29 and above; on lower
                        // levels it is kept.
                        if (installedAppVersionCode < 181) {
                            if (sdkVersion >= 29) {
                                key = "audio_source_value";
                                editor = prefs.edit();
                                editor.remove(key);
                                editor.apply();
                            }
                        }
                    }
                    // Remember app version code value
                    editor = prefs.edit();
                    // Saves the current version so each migration runs once per upgrade. The value
                    // is stored as read from the package, not stripped.
                    editor.putInt("app_version_code_value", releasedAppVersionCode);
                    editor.apply();
                }
            }

            if (StreamingFragment.this.getActivity() != null) {
                // StreamingStateUpdater is posted to the UI thread because this callback may touch
                // views.
                StreamingFragment.this.getActivity().runOnUiThread(new StreamingStateUpdater(StreamingFragment.this));
            }

            // Cancelling the previous timer keeps repeated connections from stacking several
            // address checks.
            if (StreamingFragment.this.timer != null)
                StreamingFragment.this.timer.cancel();

            StreamingFragment.this.timer = new Timer();
            // Runs at once and then every 5000 ms on the Timer's own background thread. That is
            // why view updates go through updateViews, which posts them to the UI thread.
            StreamingFragment.this.timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Ticks are skipped while the fragment is detached; while it is added,
                    // getActivity is non-null for the preference read below.
                    if (StreamingFragment.this.isAdded()) {
                        StreamingFragment.updateViews(StreamingFragment.this);

                        // Read again on every tick so a changed network mode takes effect within
                        // five seconds. Mode 6 skips the address comparison.
                        int networkMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(StreamingFragment.this.getActivity()).getString("network_mode_value", PreferenceActivity.defaultNetworkMode));
                        if (networkMode != 6) {
                            if (StreamingFragment.streamService != null) {
                                String knownAddress = StreamingFragment.streamService.hostAddress;
                                String currentAddress = StreamingFragment.streamService.resolveHostAddress();
                                // A null resolved address is ignored. Any other value that differs
                                // from the service's stored hostAddress stops the stream, and
                                // hostAddress itself is not changed here.
                                if (currentAddress != null && !currentAddress.equals(knownAddress)) {
                                    StreamingFragment.streamService.stopStream();
                                }
                            }
                        }
                    }
                }
            }, 0, 5000);

            // Read from the same preference key as the timer does, but only once, at connect time.
            networkMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(StreamingFragment.this.getActivity()).getString("network_mode_value", PreferenceActivity.defaultNetworkMode));
            if (networkMode == 6) {
                // If the preference says 6 while the service still runs another mode and has no
                // pending message, the stream is stopped.
                if (StreamingFragment.streamService.networkMode != 6) {
                    if (StreamingFragment.streamService.lastMessage == null) {
                        StreamingFragment.streamService.stopStream();
                    }
                }
            }
            // Display older messages...
            if (StreamingFragment.streamService.lastMessage != null) {
                // Replays the service's last message so that text broadcast while this fragment
                // was unbound is still shown.
                StreamingFragment.showGstreamerMessage(StreamingFragment.this, StreamingFragment.streamService.lastMessage);
            }

            // Screen capture is requested on API 21+ only when the service mode is not 6 or
            // write-storage permission is granted, and only while frameIndex is below 3. Each
            // cancelled prompt raises frameIndex in onActivityResult, so with 0, 1 and 2 the
            // prompt appears, and after three cancels (frameIndex 3) it is no longer offered here.
            if (sdkVersion >= 21) {
                if (StreamingFragment.streamService.networkMode != 6 ||
                        (ContextCompat.checkSelfPermission(StreamingFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    if (StreamingFragment.streamService.frameIndex < 3) {
                        // Start the screencast capture
                        startScreenCapture(StreamingFragment.this);
                    }
                }
            }
            if (sdkVersion >= 21) {
                // Called on every connect on API 21+, whether or not a capture request was just
                // made, using the intent the service already holds.
                StreamingFragment.streamService.startMediaProjection(StreamingFragment.streamService.projectionIntent);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost, not on unbindService, so
            // onPause leaves the field set.
            StreamingFragment.streamService = null;
        }
    };

    public StreamingFragment() {
        // Track changes of the Facebook access token
        this.accessTokenTracker = new AccessTokenTracker() {
            // Reacts only to a logout, when the new token is null: it clears the helper's login
            // state and stops the stream, but only while the fragment is attached.
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newAccessToken) {
                if (newAccessToken == null) {
                    if (StreamingFragment.this.isAdded()) {
                        StreamingFragment.this.getActivity();
                        FacebookApiHelper.logout(StreamingFragment.this.getActivity());

                        StreamingFragment.streamService.stopStream();
                    }
                }
            }
        };
        // Initialize the broadcast receiver
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every key is checked on its own, so a single broadcast can update the text, show
                // a message and open or close the dialog.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String streamingMessage = bundle.getString("com.cyledex.screencast.streamingMessage");
                    // The text is set only if the view exists and the extra is present; a missing
                    // extra keeps the current text.
                    if (StreamingFragment.this.streamingMessageText != null && streamingMessage != null) {
                        StreamingFragment.this.streamingMessageText.setText(streamingMessage);
                    }

                    String gstreamerMessage = bundle.getString("com.cyledex.screencast.gstreamerMessage");
                    // A missing message extra is null, and showGstreamerMessage ignores null.
                    StreamingFragment.showGstreamerMessage(StreamingFragment.this, gstreamerMessage);

                    // getBoolean returns false when the key is absent, so only broadcasts that set
                    // this flag open the dialog.
                    boolean startingChecks = bundle.getBoolean("com.cyledex.screencast.startStartupChecks");
                    if (startingChecks) {
                        // A new dialog is built on every start broadcast, and the field keeps only
                        // the newest one for the end broadcast to dismiss.
                        StreamingFragment.this.startupDialog = new ProgressDialog(context);
                        StreamingFragment.this.startupDialog.setMessage(context.getString(R.string.please_wait_message));
                        StreamingFragment.this.startupDialog.setIndeterminate(true);
                        StreamingFragment.this.startupDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling here, like pressing back since the dialog is
                                // cancelable, fires the cancel listener below.
                                dialog.cancel();
                            }
                        });
                        StreamingFragment.this.startupDialog.setCancelable(true);
                        StreamingFragment.this.startupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Interrupts the service's startup task unless it is missing or
                                // already cancelled.
                                if (StreamingFragment.streamService.startupTask != null && !StreamingFragment.streamService.startupTask.isCancelled()) {
                                    StreamingFragment.streamService.startupTask.cancel(true);
                                }
                            }
                        });

                        StreamingFragment.this.startupDialog.show();
                        HelpDialogs.tintDialogTitle(StreamingFragment.this.startupDialog);
                    }

                    boolean endChecks = bundle.getBoolean("com.cyledex.screencast.endStartupChecks");
                    if (endChecks) {
                        // A null check is needed because an end broadcast can arrive without a
                        // start broadcast having created the dialog.
                        if (StreamingFragment.this.startupDialog != null) {
                            StreamingFragment.this.startupDialog.dismiss();
                        }

                        // After the checks, and while attached, this refreshes the state, then the
                        // views, may request capture, and finally hands off to ad display.
                        if (StreamingFragment.this.isAdded()) {
                            if (StreamingFragment.this.getActivity() != null) {
                                StreamingFragment.this.getActivity().runOnUiThread(new StreamingStateUpdater(StreamingFragment.this));
                            }

                            StreamingFragment.updateViews(StreamingFragment.this);

                            if (Build.VERSION.SDK_INT >= 21) {
                                // Uses the same capture conditions as onServiceConnected,
                                // including the limit of three cancelled prompts.
                                if (StreamingFragment.streamService.networkMode != 6 ||
                                        (ContextCompat.checkSelfPermission(StreamingFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                                    if (StreamingFragment.streamService.frameIndex < 3) {
                                        // Start the screencast capture
                                        StreamingFragment.startScreenCapture(StreamingFragment.this);
                                    }
                                }
                            }

                            // Ads are triggered only after the startup checks have finished.
                            AdManager.showAdsOnStart(StreamingFragment.this.getActivity(), StreamingFragment.streamService);
                        }
                    }
                }
            }
        };
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_streaming, container, false);

        // Inflates the layout, caches views in fields and attaches every listener. The Twitch and
        // YouTube helpers' static callbacks are replaced here, so the most recently created view
        // receives them.
        this.loginDisplayName = rootView.findViewById(R.id.login_display_name);
        this.loginLogo = rootView.findViewById(R.id.login_logo);

        this.streamingMessageText = rootView.findViewById(R.id.streaming_message);
        this.streamingMessageText.setText(R.string.streaming_message_not_ready);

        this.streamingInformationLayout = rootView.findViewById(R.id.streaming_information_layout);
        this.streamingInformationMessage = rootView.findViewById(R.id.streaming_information_message);
        this.streamingMessageLayout = rootView.findViewById(R.id.streaming_message_layout);
        this.streamingImage = rootView.findViewById(R.id.streaming_image);
        if (this.streamingImage != null) {
            // Example: a 1920-pixel-tall display gives 1920 × 33 / 100 = 633 pixels, using integer
            // division.
            android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int maxHeight = (height * 33) / 100;
            this.streamingImage.setMaxHeight(maxHeight);
        }
        this.streamingErrorLayout = rootView.findViewById(R.id.streaming_error_layout);
        this.streamingErrorMessage = rootView.findViewById(R.id.streaming_error_message);

        this.streamingWarningLayout = rootView.findViewById(R.id.streaming_warning_layout);
        this.streamingWarningMessage = rootView.findViewById(R.id.streaming_warning_message);

        this.usbDebuggingLayout = rootView.findViewById(R.id.streaming_usbdebugging_layout);

        // For start service information
        this.startServiceInformationLayout = rootView.findViewById(R.id.start_service_information_layout);
        this.startServiceMessage = rootView.findViewById(R.id.start_service_message);

        this.streamingLayout = rootView.findViewById(R.id.streaming_layout);
        this.streamingTipsLayout = rootView.findViewById(R.id.streaming_tips_layout);
        this.streamingAdditionalTips = rootView.findViewById(R.id.streaming_additional_tips);
        this.streamingMainTips = rootView.findViewById(R.id.streaming_main_tips);
        this.streamingAdditionalMessage = rootView.findViewById(R.id.streaming_additional_message);

        this.endTimeLayout = rootView.findViewById(R.id.endTime_layout);
        this.endTimeMessage = rootView.findViewById(R.id.end_time_message);
        this.endTimeRestartButton = rootView.findViewById(R.id.endTime_restartApp_button);
        this.rewardButton = rootView.findViewById(R.id.endTime_reward_button);

        // The reward button is offered only when a rewarded video is available and the end-time
        // reward setting is on. Otherwise the restart button and the buy message are shown.
        if (AppUtils.isRewardedVideoAvailable(getActivity()) &&
                AppSettings.rewardedEndTimeEnabled
        ) {
            this.rewardButton.setVisibility(View.VISIBLE);
            this.endTimeRestartButton.setVisibility(View.GONE);

            this.endTimeMessage.setText(R.string.dialog_trial_watch_video_message);
            this.rewardButton.setText(R.string.dialog_watch_video_title);

            this.rewardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (StreamingFragment.this.analytics != null) {
                        Bundle params = new Bundle();
                        params.putString("feature_name", "Time limit: watch video");
                        StreamingFragment.this.analytics.logEvent("feature", params);
                    }
                    // Shares the ad logic of the time-extend dialog's positive button.
                    StreamingFragment.showRewardedVideo(StreamingFragment.this);
                }
            });
        } else {
            this.rewardButton.setVisibility(View.GONE);
            this.endTimeRestartButton.setVisibility(View.VISIBLE);

            this.endTimeMessage.setText(R.string.dialog_trial_buy_message);

            this.endTimeRestartButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (StreamingFragment.this.analytics != null) {
                        Bundle params = new Bundle();
                        params.putString("feature_name", "Time limit: restart app");
                        StreamingFragment.this.analytics.logEvent("feature", params);
                    }
                    // Restart the app through the startup activity
                    Intent intent = new Intent(StreamingFragment.this.getActivity(),
                            StartupSplashActivity.class);
                    // Starts the splash activity, finishes this one and then ends the process with
                    // status 0. On the next start all static state, streamService included, begins
                    // again from scratch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    StreamingFragment.this.getActivity().finish();
                    System.exit(0);
                }
            });
        }

        this.timeExtendButton = rootView.findViewById(R.id.streaming_time_extend_button);
        // Premium users skip this whole block, so their button has no listener and no animation.
        if (!(
                ScreenStreamActivity.premium)) {
            if (this.timeExtendButton != null) {
                if (AppSettings.timeExtensionEnabled) {
                    this.timeExtendButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The positive button logs an event and shows a rewarded video. The
                            // negative button has a null listener, so it only dismisses the
                            // dialog.
                            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(StreamingFragment.this.getActivity())
                                    .setTitle(R.string.dialog_streaming_time_extend_title)
                                    .setIcon(com.appodeal.ads.R.drawable.ic_launcher)
                                    .setMessage(R.string.dialog_video_time_extend_message)
                                    .setPositiveButton(R.string.dialog_watch_video_title, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (StreamingFragment.this.analytics != null) {
                                                Bundle params = new Bundle();
                                                params.putString("feature_name", "Show rewarded video");
                                                StreamingFragment.this.analytics.logEvent("feature", params);
                                            }
                                            StreamingFragment.showRewardedVideo(StreamingFragment.this);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .create();
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                @Override
                                public void onShow(DialogInterface dialogInterface) {

                                    // Both buttons are made focusable and focus is moved to OK, so
                                    // keyboard or remote navigation starts on the watch-video
                                    // choice.
                                    Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    cancelButton.setFocusable(true);

                                    Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    okButton.setFocusable(true);
                                    // Cursor focus to OK button.
                                    okButton.requestFocus();

                                }
                            });
                            dialog.show();
                            // The title is tinted once the dialog has been shown.
                            HelpDialogs.tintDialogTitle(dialog);
                        }
                    });

                    // The animation runs between these two framework colours: holo orange light
                    // and holo red light.
                    int originalColor = getResources().getColor(android.R.color.holo_orange_light);
                    int newColor = getResources().getColor(android.R.color.holo_red_light);

                    // Animate streaming button background color between two states

                    final ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                            originalColor,
                            newColor);
                    // Each leg takes 800 ms. With infinite repeats in reverse mode, one
                    // orange-to-red-to-orange cycle takes 1.6 s.
                    backgroundColorAnimator.setDuration(800);
                    backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // While the button has focus, each frame sets the fixed focus colour
                            // instead of the animated one.
                            if (StreamingFragment.this.timeExtendButton.hasFocus()) {
                                // Highlight the button if focused
                                StreamingFragment.this.timeExtendButton.setBackgroundTintList(ColorStateList.valueOf(StreamingFragment.this.getResources().getColor(R.color.focused_button)));
                            } else {
                                StreamingFragment.this.timeExtendButton.setBackgroundTintList((ColorStateList.valueOf((Integer) animator.getAnimatedValue())));
                            }
                        }
                    });
                    backgroundColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    backgroundColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    backgroundColorAnimator.start();
                    // Kept so onDestroyView can cancel it; otherwise the endless animator would
                    // keep updating the button after the view is gone.
                    this.timeExtendAnimator = backgroundColorAnimator;
                }
            }
        }

        FloatingActionButton settingsButton = rootView.findViewById(R.id.streaming_settings_button);
        this.playButton = rootView.findViewById(R.id.button_play);
        // Play starts streaming, pause pauses encoding and stop stops the stream, each through the
        // service.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StreamingFragment.streamService.startStreaming();
            }
        });
        this.pauseButton = rootView.findViewById(R.id.button_pause);
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StreamingFragment.streamService.pauseEncoding();
            }
        });
        this.stopButton = rootView.findViewById(R.id.button_stop);
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StreamingFragment.streamService.stopStream();
            }
        });

        this.buyProButton = rootView.findViewById(R.id.buy_pro_button);

        this.facebookLoginButton = rootView.findViewById(R.id.fb_login_button);
        // setFragment sends the login activity's result to this fragment's onActivityResult, which
        // passes it on to callbackManager.
        this.facebookLoginButton.setPublishPermissions(FacebookApiHelper.PUBLISH_PERMISSIONS);
        this.facebookLoginButton.setFragment(this);
        // Registered with the manager created in onCreate; StopAction keeps a reference to this
        // fragment.
        this.facebookLoginButton.getLoginManager().registerCallback(this.callbackManager, new StopAction(this) {
            @Override
            public void onSuccess(LoginResult result) {
                LoginResult loginResult = result;
                // Here "this" is the anonymous StopAction, not the fragment.
                FacebookApiHelper.setStateCallback(new StoppedStateCallback(this));

                // If the new token lacks the publish_to_groups permission, group read permissions
                // are requested through the activity's static instance and its own callback
                // manager.
                if (loginResult.getAccessToken() != null && !loginResult.getAccessToken().getPermissions().contains("publish_to_groups")) {
                    FacebookApiHelper.requestGroupsReadPermissions(ScreenStreamActivity.instance, ScreenStreamActivity.facebookCallbackManager, null);
                }
            }

            // Cancelled and failed logins are ignored, so the current state stays as it is.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        this.twitchLoginButton = rootView.findViewById(R.id.twitch_login_button);
        // The helper keeps a single static callback, and each onCreateView overwrites it with a
        // new one.
        TwitchHelper.callback = new TwitchHelper.LoginCallback() {
            @Override
            public void onError(String message) {
                if (StreamingFragment.this.isAdded()) {
                    // Stop any running streaming on login error...
                    StreamingFragment.streamService.stopStream();
                }
            }

            @Override
            public void onSuccess() {
                if (StreamingFragment.this.isAdded()) {
                    StreamingFragment.updateViews(StreamingFragment.this);
                    // Marks the service as stopped after a successful login, once the views have
                    // been refreshed.
                    StreamingFragment.streamService.setMessage("STATE//STOPPED");
                }
            }
        };
        this.twitchLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works as a toggle: signed out leads to authorization, signed in leads to a
                // logout.
                if (!TwitchHelper.isSignedIn(StreamingFragment.this.getActivity())) {
                    try {
                        TwitchHelper.authorize(StreamingFragment.this.getActivity());
                        // Only create a Snackbar if we cant start the WebActivity...
                    } catch (ActivityNotFoundException e) {
                        // The snackbar is attached to the activity's bannerMessage view and is
                        // shown only when no browser activity can handle the login.
                        Snackbar.make(StreamingFragment.this.getActivity().findViewById(R.id.bannerMessage), StreamingFragment.this.getText(R.string.login_web_activity_not_found), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    // Log out from Twitch
                    Context context = StreamingFragment.this.getActivity();
                    // Logging out clears the helper's static fields and the stored auth state
                    // (mode 0 is MODE_PRIVATE), and then stops the stream.
                    TwitchHelper.userId = null;
                    TwitchHelper.login = null;
                    TwitchHelper.streamKey = null;
                    context.getSharedPreferences("AuthStatePreference", 0).edit().remove("AUTH_STATE_TWITCH").apply();
                    TwitchHelper.authState = null;
                    StreamingFragment.streamService.stopStream();
                }
            }
        });

        this.youtubeLoginButton = rootView.findViewById(R.id.yt_login_button);
        // Follows the same pattern as the Twitch callback, replacing the YouTube helper's static
        // callback.
        YoutubeLiveHelper.callback = new YoutubeLiveHelper.LiveCallback() {
            @Override
            public void onError(String message) {
                if (StreamingFragment.this.isAdded()) {
                    // Stop any running streaming on login error...
                    StreamingFragment.streamService.stopStream();
                }
            }

            @Override
            public void onSuccess() {
                if (StreamingFragment.this.isAdded()) {
                    StreamingFragment.updateViews(StreamingFragment.this);
                    StreamingFragment.streamService.setMessage("STATE//STOPPED");
                }
            }
        };
        this.youtubeLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also a toggle: unauthenticated users are sent to authorization, and
                // authenticated users are logged out.
                if (!YoutubeLiveHelper.isAuthenticated(StreamingFragment.this.getActivity())) {
                    try {
                        YoutubeLiveHelper.authorize(StreamingFragment.this.getActivity());
                        // Only create a Snackbar if we cant start the WebActivity...
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(StreamingFragment.this.getActivity().findViewById(R.id.bannerMessage), StreamingFragment.this.getText(R.string.login_web_activity_not_found), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    // Log out from YouTube
                    Context context = StreamingFragment.this.getActivity();
                    // Clears all seven static fields of the YouTube helper before removing the
                    // stored Google auth state.
                    YoutubeLiveHelper.broadcastId = null;
                    YoutubeLiveHelper.streamId = null;
                    YoutubeLiveHelper.streamKey = null;
                    YoutubeLiveHelper.ingestionAddress = null;
                    YoutubeLiveHelper.accountName = null;
                    YoutubeLiveHelper.broadcastTitle = null;
                    YoutubeLiveHelper.liveChatId = null;
                    context.getSharedPreferences("AuthStatePreference", 0).edit().remove("AUTH_STATE_GOOGLE").apply();
                    YoutubeLiveHelper.authState = null;
                    StreamingFragment.streamService.stopStream();
                }
            }
        });

        this.audioSourceButton = rootView.findViewById(R.id.audio_source_button);

        return rootView;
    }

    /**
     * Setting visibility of buttons and other relevant information
     */
    public static void updateViews(StreamingFragment fragment) {
        // Safe to call from any thread, such as the timer thread, because the work is posted to
        // the UI thread. It does nothing while there is no activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ViewsUpdater(fragment));
        }
    }

    /**
     * Display message from native gstreamer library
     */
    public static void showGstreamerMessage(StreamingFragment fragment, String gstreamerMessage) {
        // A null message is ignored, and so is any message that arrives while the fragment is
        // detached.
        if (gstreamerMessage == null)
            return;

        if (fragment.isAdded()) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new GstreamerMessageDisplay(fragment, gstreamerMessage));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would never be called
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (StreamingFragment.streamService != null) {
            boolean running = StreamingFragment.streamService.running;
        }
        // All four items are always hidden. The null checks let the code work with menus that lack
        // any of these items.
        if (menu.findItem(R.id.menu_copy) != null)
            menu.findItem(R.id.menu_copy).setVisible(false);
        if (menu.findItem(R.id.menu_switch_camera) != null)
            menu.findItem(R.id.menu_switch_camera).setVisible(false);
        if (menu.findItem(R.id.menu_camera_effect) != null)
            menu.findItem(R.id.menu_camera_effect).setVisible(false);
        if (menu.findItem(R.id.menu_camera_focus) != null)
            menu.findItem(R.id.menu_camera_focus).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Copies the service's stream URL as plain text and shows a toast, then still returns the
        // superclass result.
        if (id == R.id.menu_copy) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Streaming url copied ...", StreamingFragment.streamService.streamUrl);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this.getActivity(), R.string.copied_to_clipboard_message, Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_streaming, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the one startScreenCapture uses. If granted, the result is handed to
        // the service and the stream is stopped; if cancelled, frameIndex is raised so that at
        // most three prompts are offered, and the stream is stopped.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (StreamingFragment.streamService != null) {
                    StreamingFragment.streamService.startMediaProjection(data);
                    StreamingFragment.streamService.stopStream();
                }
            } else {
                // User clicked CANCEL on start dialog for screen capture ...
                if (StreamingFragment.streamService != null) {
                    StreamingFragment.streamService.frameIndex = StreamingFragment.streamService.frameIndex + 1;
                    StreamingFragment.streamService.stopStream();
                }
            }
        } else {
            // Facebook callback manager
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every request code, including 4.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the one-third height limit, because the screen height changes, for example
        // after a rotation.
        if (this.streamingImage != null) {
            android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int maxHeight = (height * 33) / 100;
            this.streamingImage.setMaxHeight(maxHeight);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created here so every later handler finds it already set.
        this.analytics = FirebaseAnalytics.getInstance(getActivity());
        // onResume starts, binds and registers for the service's messages; doing it here too
        // would bind and register twice.

        // Facebook login callback manager
        this.callbackManager = CallbackManager.Factory.create();

        // AppRate initialization
        Context context = getActivity();
        // A simple rating prompt: each onCreate adds 1 to launch_count until dontshowagain is set,
        // and the first call records the launch time.
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (!prefs.getBoolean("dontshowagain", false)) {

            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch has been recorded, so the current time is stored.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait for at least 6 launches and 3 days before opening
            if (launch_count >= 6) {
                // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, three days, which fits in an int. The
                // dialog appears from the sixth launch once three days have passed.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (3 * 24 * 60 * 60 * 1000)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(com.appodeal.ads.R.drawable.ic_launcher);
                    builder.setTitle(String.format(context.getString(R.string.dialog_rate_title), context.getString(com.appodeal.ads.R.string.app_name)));
                    builder.setMessage(String.format(context.getString(R.string.dialog_rate_message), context.getString(com.appodeal.ads.R.string.app_name)));

                    // All three button listeners receive the same editor that this method commits
                    // below.
                    builder.setPositiveButton(context.getString(R.string.dialog_rate_button),
                            new RateNowClickListener(context, editor));
                    builder.setNeutralButton(context.getString(R.string.dialog_rate_later),
                            new RateLaterClickListener(editor));
                    builder.setNegativeButton(context.getString(R.string.dialog_no_thanks),
                            new NoThanksClickListener(editor));
                    AlertDialog dialog = builder.show();
                    HelpDialogs.tintDialogTitle(dialog);
                }
            }
            // Writes the counter and the first-launch date synchronously, whether or not the
            // dialog was shown.
            editor.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the address checks; onServiceConnected starts a new timer after the next bind.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // Paired with registerReceiver and bindService in onResume. Unregistering a receiver that
        // is not registered throws, so the two calls must stay balanced.
        getActivity().unregisterReceiver(this.broadcastReceiver);
        getActivity().unbindService(this.serviceConnection);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the endless colour animation so it no longer touches the destroyed button.
        if (this.timeExtendAnimator != null) {
            this.timeExtendAnimator.cancel();
            this.timeExtendAnimator = null;
        }
    }

    @Override
    public void onResume() {
        // The service is started before binding because bindService with flags 0 does not create
        // it. Starting it also keeps it alive after onPause unbinds.
        super.onResume();
        // Start the streaming service
        getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));
        // Connect to the streaming service (local bind)
        getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class), this.serviceConnection, 0);
        // Create a broadcast receiver for streaming messages and resister the broadcast receiver intent-filter
        getActivity().registerReceiver(this.broadcastReceiver, new IntentFilter("com.cyledex.screencast.service.receiver"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Facebook token tracking that was set up in the constructor.
        this.accessTokenTracker.stopTracking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Request 1 is handled for CAMERA and request 2 for WRITE_EXTERNAL_STORAGE. Each searches
        // the permission array for its entry; if the loop finds nothing, the index ends equal to
        // the array length and nothing happens.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {

                    int camIndex = 0;
                    // Lookup result...
                    for (camIndex = 0; camIndex < permissions.length; camIndex++) {
                        if (permissions[camIndex].equals(Manifest.permission.CAMERA)) {
                            break;
                        }
                    }
                    if (camIndex < permissions.length) {
                        if (permissions[camIndex].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[camIndex] == PackageManager.PERMISSION_GRANTED) {
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    // The camera is started only when the permission was granted
                                    // and is still granted. Posting it to the view's queue runs it
                                    // after this callback returns.
                                    StreamingFragment.this.getView().post(new CameraStarter(this, false, false));

                                }
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0) {

                    int writeIndex = 0;
                    // Lookup result...
                    for (writeIndex = 0; writeIndex < permissions.length; writeIndex++) {
                        if (permissions[writeIndex].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            break;
                        }
                    }

                    if (writeIndex < permissions.length) {
                        if (permissions[writeIndex].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // When write permission is granted, the stream is stopped, but only if
                            // the service is bound.
                            if (grantResults[writeIndex] == PackageManager.PERMISSION_GRANTED) {
                                if (StreamingFragment.streamService != null) {
                                    StreamingFragment.streamService.stopStream();
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /*
     * Use MediaProjection API to start a screen capture
     */
    @SuppressLint("NewApi")
    public static void startScreenCapture(StreamingFragment fragment) {
        // Asks for capture only when the service is bound, has no projection yet and reports
        // projection support. The system prompt returns through onActivityResult with request code
        // 4, and a missing prompt activity is only logged.
        if (StreamingFragment.streamService != null && StreamingFragment.streamService.mediaProjection == null) {
            if (StreamingFragment.streamService.supportsProjection) {
                // Start screen capture
                MediaProjectionManager projectionManager;
                try {
                    projectionManager = (MediaProjectionManager) StreamingFragment.streamService.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    fragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), 4);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The Facebook login callback of this screen. */
    public abstract static class StopAction implements FacebookCallback<LoginResult> {
        /**
         * The abstract base of the Facebook login callback; it keeps the fragment so that
         * subclasses can reach it.
         */
        public final StreamingFragment fragment;

        public StopAction(StreamingFragment fragment) {
            this.fragment = fragment;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        throw null;
    }
}
