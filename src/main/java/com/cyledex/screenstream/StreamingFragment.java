/*
 * Runs the main streaming screen: it starts and binds ScreenStreamService, listens for its
 * broadcasts, and turns the service's state into which panels, messages and controls are shown.
 * When the service connects, the fragment stores it in a static field, migrates stored settings
 * once per app upgrade, and starts a five-second timer that calls refreshStreamingStatus.
 * Broadcast extras are routed to the streaming message, to handleGstreamerMessage and to the
 * startup-check dialog. The refresh methods post their view work with runOnUiThread because the
 * timer thread also calls them. Clicks and the screen-capture result go back to the service
 * through streamPlay, streamPause, restartStream and setupScreenCapture, and CameraHandler hands a
 * preview texture to the camera with this fragment as its frame listener.
 */
package com.cyledex.screenstream;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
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
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;
import com.cyledex.screenstream.recording.camera.CameraUtils;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.utils.AdHelper;
import com.cyledex.screenstream.utils.AppConfigHelper;
import com.cyledex.screenstream.utils.AppRater;
import com.cyledex.screenstream.utils.FacebookApiHelper;
import com.cyledex.screenstream.utils.NetworkHelper;
import com.cyledex.screenstream.utils.TwitchApiHelper;
import com.cyledex.screenstream.utils.UIHelper;
import com.cyledex.screenstream.utils.YoutubeApiHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnFrameAvailableListener so CameraHandler can register the fragment on a camera
 * preview texture; each new frame then asks glSurfaceView to render.
 */
public class StreamingFragment extends Fragment implements
		SurfaceTexture.OnFrameAvailableListener{
	
	/**
	 * Puts nothing into the bundle and does not call the superclass, so no fragment or view state
	 * is saved here; the panels are rebuilt from the bound service on the next refresh.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateOptionsMenu and onPrepareOptionsMenu are only called for this fragment once this
		// flag is set.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Static, so it is shared by every instance of the fragment; it is set in onServiceConnected
	 * and cleared in onServiceDisconnected. The timer and refreshStreamingStatus check it for
	 * null, but click handlers and login callbacks call it directly and rely on the service being
	 * bound by then.
	 */
	static ScreenStreamService screenStreamService;
	
	/**
	 * Taken from the application in onCreate; every send is guarded by a null check.
	 */
	private Tracker analyticsTracker;
	
	/**
	 * Created in onServiceConnected and cancelled both there, before a new one is scheduled, and
	 * in onPause, so at most one status loop runs while the service is bound.
	 */
	private Timer statusTimer;
	
	/**
	 * Pulses the time extend button's colour while the view exists.
	 */
	private ValueAnimator colorAnimation;
	
	/**
	 * Created when a broadcast asks to start the startup checks, and dismissed when a broadcast
	 * reports that they ended.
	 */
	private ProgressDialog startupProgressDialog;
	
	TextView streamingMessage;
	
	TextView loginDisplayName;
	ImageView loginLogo;
	
	TextView streamingInformationMessage;
	ViewGroup streamingInformationLayout;
	ImageView streamingImage;
	
	private ViewGroup streamingMessageLayout;
	
	ViewGroup errorLayout;
	TextView errorMessage;
	
	ViewGroup warningLayout;
	TextView warningMessage;
	
	/**
	 * Shown only below API 21, on the start-service panel, when the ADB setting does not read as
	 * enabled.
	 */
	ViewGroup usbDebuggingLayout;
	
	/**
	 * Replaces streamingLayout whenever the video service is not ready or the screen-capture data
	 * is still missing.
	 */
	ViewGroup startServiceInformationLayout;
	TextView startServiceMessage;
	
	Button buyProButton;
	
	ViewGroup streamingLayout;
	ViewGroup tipsLayout;
	TextView mainTips;
	TextView additionalTips;
	
	TextView additionalMessage;
	
	/**
	 * Swapped in for streamingLayout once the service reports that the streaming time has ended.
	 */
	ViewGroup endTimeLayout;
	private TextView endTimeMessage;
	private Button rewardButton;
	private Button restartAppButton;

	/**
	 * Wired up and animated only in the free version when rewards for extending the time are
	 * configured; refreshStreamingStatus also requires a network connection before showing it.
	 */
	FloatingActionButton timeExtendButton;
	
	FloatingActionButton playButton;
	FloatingActionButton pauseButton;
	FloatingActionButton stopButton;
	
	private FloatingActionButton settingsButton;
	
	ViewGroup plusOneLayout;
	private PlusOneButton plusOneButton;
	
	ViewGroup otherAppLayout;
	
	/**
	 * Created in onCreate, before onCreateView registers the login button with it and before
	 * onActivityResult forwards results to it.
	 */
	private CallbackManager facebookCallbackManager;
	LoginButton facebookLoginButton;
	
	Button twitchLoginButton;
	
	Button youtubeLoginButton;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Copies the service's streaming URL. onPrepareOptionsMenu hides this item each time the
		// menu is prepared, so this branch only runs if the item is shown some other way.
		if (item.getItemId() == R.id.menu_copy) {
			// Before Honeycomb only the text-only clipboard in android.text exists, so the URL is
			// set as plain text there; later versions wrap it in a ClipData.
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(screenStreamService.getStreamingUrl());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The first argument is only the clip's user-facing label; the URL is the clip's
				// content.
				ClipData clip = ClipData.newPlainText("Streaming url copied ...", screenStreamService.getStreamingUrl());
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(getActivity(), R.string.copied_to_clipboard_message, Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_streaming, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (screenStreamService != null) {
			screenStreamService.isScreenStreamVideoServiceAvailable();
		}
		// Hides the copy, camera-switch and camera-effect items every time the menu is prepared.
		// The null checks cover a menu that does not contain one of them.
		if (menu.findItem(R.id.menu_copy) != null) {
			menu.findItem(R.id.menu_copy).setVisible(false);
		}
		if (menu.findItem(R.id.menu_switch_camera) != null) {
			menu.findItem(R.id.menu_switch_camera).setVisible(false);
		}
		if (menu.findItem(R.id.menu_camera_effect) != null) {
			menu.findItem(R.id.menu_camera_effect).setVisible(false);
		}
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Request code 4 is the one requestScreenCapture uses for the system screen-capture
		// prompt.
		if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				if (screenStreamService != null) {
					// The permission data is handed to the service before the restart, so the
					// restarted stream can use the new capture result.
					screenStreamService.setupScreenCapture(data);
					screenStreamService.restartStream();
				}
			} else {
				if (screenStreamService != null) {
					// Counts refusals. onServiceConnected and the end of the startup checks only
					// reopen the prompt while the count is below 3. After the third refusal the
					// prompt appears only when the start-service panel is tapped, because that
					// path calls requestScreenCapture directly.
					screenStreamService.setScreenRecordingRequestRefusedAttempts(screenStreamService.getScreenRecordingRequestRefusedAttempts() + 1);
					screenStreamService.restartStream();
				}
			}
        } else if (requestCode == 5) {
        	// Refresh the +1 button
        	refreshPlusOne();
        } else {
        	// Any other request code is passed to the Facebook callback manager, which completes
        	// the login flow started by facebookLoginButton.
        	facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		} 
		
        super.onActivityResult(requestCode, resultCode, data);
   }
	
	
	/**
	 * Tracks the Facebook access token for the lifetime of the fragment; onDestroy stops it.
	 */
	private AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(
                AccessToken oldAccessToken, 
                AccessToken currentAccessToken) {
        	// A null current token means the user logged out. The helper's stored login is cleared
        	// and the stream restarted, but only while the fragment is attached, because
        	// getActivity is needed.
        	if (currentAccessToken == null) {
        		if (isAdded()) {
        			FacebookApiHelper.logout(getActivity());
        			screenStreamService.restartStream();
        		}
            }
        }
   };
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is the service's own binder class, so the cast gives direct access to the
			// running service object.
			screenStreamService = ((ScreenStreamService.ScreenStreamServiceBinder)service).getService();
			
			// If the fragment is detached when the connection arrives, the settings migration is
			// skipped; it runs again on a later connection because the saved version is not
			// updated.
			if (getActivity() != null) {
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
				PackageInfo packageInfo = null;
				try {
					// Only versionCode is read. If the package lookup fails, the migration and the
					// version save are both skipped.
					packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (packageInfo != null) {
					int appCurrentVersionCode = packageInfo.versionCode;
					
					// A default of 0 marks a fresh install. All upgrade steps are skipped by the
					// check below, and only the current version code is stored.
					int appSavedVersionCode = mSharedPreferences.getInt("app_version_code_value", 0);
					// Saved codes above 1000 lose their first digit before comparison, for example
					// 1057 becomes "1057", then "057", then 57.
					if (appSavedVersionCode > 1000) {
						// Remove the leading digit of version codes above 1000
						appSavedVersionCode = Integer.parseInt(String.valueOf(appSavedVersionCode).substring(1));
					}		
					
					// Check for settings upgrade
					if (appSavedVersionCode > 0) {
						// The steps are separate ifs in ascending order, so an older install runs
						// every later step in turn. For example, a saved 20 skips this one but
						// runs the steps from below 24 onward.
						if (appSavedVersionCode < 19) {
							// Clear all settings
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							// Wipes every key, including the saved version code. The write after
							// all steps puts the current code back.
							editor.clear();
							editor.apply();
						}
						
						if (appSavedVersionCode < 24) {
							// Reset the video format and remove the old bitrate
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							// "1" is in the software format list used by the step below 50. An
							// install saved at 20 therefore later has "1" copied into
							// soft_video_format_value, because apply updates the in-memory values
							// at once.
							editor.putString("video_format_value", "1");
							editor.remove("bitrate_value");
							editor.apply();
						}
						
						if (appSavedVersionCode < 26) {
							// Installs saved at 22 to 25 just stop the no-root service. Older ones
							// get a dialog that can only be closed with OK.
							if (appSavedVersionCode >= 22) {
								screenStreamService.stopScreenStreamNoRootService();
							} else {
								final AlertDialog dialog = new AlertDialog.Builder(getActivity())
									.setIcon(R.drawable.ic_launcher)
									.setTitle(R.string.dialog_update_check_title)
									.setMessage(getString(R.string.dialog_update_check_message, getString(R.string.app_name)))
									.setCancelable(false)
						    		.setPositiveButton(R.string.dialog_ok, null)
						    		.create();
								// The dialog's buttons exist only after show, so focus is moved to
								// OK in the show listener, which lets key or remote navigation
								// reach it.
								dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialogInterface) {
										dialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
										dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
									}
								});
				    			dialog.show();
				    			// Branding is applied after show, once the dialog's views exist.
				    			UIHelper.brandAlertDialog(dialog);
							}
						}
						
						if (appSavedVersionCode < 30) {
							// Remove the old bitrate setting
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.remove("bitrate_value");
							editor.apply();
						}
						
						if (appSavedVersionCode < 39) {
							// The no-root service is stopped from saved code 22, and the encoder
							// service also from 38. A saved 38 stops both, a saved 30 only the
							// first, and a saved 21 stops neither.
							if (appSavedVersionCode >= 22) {
								screenStreamService.stopScreenStreamNoRootService();
								if (appSavedVersionCode >= 38) {
									screenStreamService.stopScreenStreamEncService();
								}
							}
						}
						
						if (appSavedVersionCode < 41) {
							// Remove the old hardware bitrate settings
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.remove("bitrate_mpeg4_hard_2_value");
							editor.remove("bitrate_mpeg4_hard_3_value");
							editor.remove("bitrate_h264_hard_2_value");
							editor.remove("bitrate_h264_hard_3_value");
							editor.apply();
						}
						
						if (appSavedVersionCode < 49) {
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.remove("framerate_value");
							editor.apply();
						}
						
						if (appSavedVersionCode < 50) {
							// Move the old video format settings to the separate software and hardware settings
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							
							String[] mSoftwareVideoFormatValues = new String[] {"1", "2", "4", "6"};
							String[] mHardwareVideoFormatValues = new String[] {"3", "5", "7", "8", "9", "10", "11"};
							
							// Parsed from a string preference with the default from
							// PreferenceActivity. The mode decides which of the three old format
							// keys sets use_hardware_video_encoding_value.
							final int networkMode = Integer.parseInt(mSharedPreferences.getString("network_mode_value", PreferenceActivity.defaultNetworkMode));
							
							// A null value means the key was never stored, so nothing is moved for
							// it.
							final String videoFormat = mSharedPreferences.getString("video_format_value", null);
							if (videoFormat != null) {
								// Each old value goes into the soft or hard key of the matching
								// list. A value in neither list is not moved and sets no flag.
								if (Arrays.asList(mSoftwareVideoFormatValues).contains(videoFormat)) {
									editor.putString("soft_video_format_value", videoFormat);
									
									// The general format key sets the hardware flag only when the
									// mode is neither 3 nor 4; those two modes take it from their
									// own keys below.
									if (networkMode != 3 && networkMode != 4) {
										editor.putBoolean("use_hardware_video_encoding_value", false);
									}
								} else if (Arrays.asList(mHardwareVideoFormatValues).contains(videoFormat)) {
									editor.putString("hard_video_format_value", videoFormat);
									
									if (networkMode != 3 && networkMode != 4) {
										editor.putBoolean("use_hardware_video_encoding_value", true);
									}
								}
							}
							
							final String videoFormatForHttp = mSharedPreferences.getString("video_format_for_http_value", null);
							if (videoFormatForHttp != null) {
								if (Arrays.asList(mSoftwareVideoFormatValues).contains(videoFormatForHttp)) {
									editor.putString("soft_video_format_for_http_value", videoFormatForHttp);
									
									// For mode 4 the hardware flag follows the format stored for
									// HTTP.
									if (networkMode == 4) {
										editor.putBoolean("use_hardware_video_encoding_value", false);
									}
								} else if (Arrays.asList(mHardwareVideoFormatValues).contains(videoFormatForHttp)) {
									editor.putString("hard_video_format_for_http_value", videoFormatForHttp);
									
									if (networkMode == 4) {
										editor.putBoolean("use_hardware_video_encoding_value", true);
									}
								}
							}
							
							final String videoFormatForRtmp = mSharedPreferences.getString("video_format_for_rtmp_value", null);
							if (videoFormatForRtmp != null) {
								if (Arrays.asList(mSoftwareVideoFormatValues).contains(videoFormatForRtmp)) {
									editor.putString("soft_video_format_for_rtmp_value", videoFormatForRtmp);
									
									// For mode 3 the hardware flag follows the format stored for
									// RTMP.
									if (networkMode == 3) {
										editor.putBoolean("use_hardware_video_encoding_value", true);
									}
								} else if (Arrays.asList(mHardwareVideoFormatValues).contains(videoFormatForRtmp)) {
									editor.putString("hard_video_format_for_rtmp_value", videoFormatForRtmp);
									
									if (networkMode == 3) {
										editor.putBoolean("use_hardware_video_encoding_value", false);
									}
								}
							}
							
							// All moves and flag changes in this step are written in one apply.
							editor.apply();
						}
		    			
						if (appSavedVersionCode < 52) {
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							
							final int savedResolutionScale = Integer.parseInt(mSharedPreferences.getString("resolution_scale_value", PreferenceActivity.defaultResolutionScale));
							// Only the exact values 180 and 360 are rewritten, to 192 and 384; any
							// other scale is kept.
							if (savedResolutionScale == 180) {
								editor.putString("resolution_scale_value", "192");
							} else if (savedResolutionScale == 360) {
								editor.putString("resolution_scale_value", "384");
							}
							
							editor.apply();
						}
						
						if (appSavedVersionCode < 56) {
							// When audio streaming was off or never set, the new audio source key
							// is stored as "0".
							if (mSharedPreferences.getBoolean("stream_audio_value", false) == false) {
		        				// If not streaming audio, save the new audio source settings as disabled
		        				SharedPreferences.Editor editor = mSharedPreferences.edit();
		                		editor.putString("audio_source_value", "0");
		                		editor.apply();
	        				}
		        			
		        			// The encoder service is stopped and the app relaunches itself from
		        			// API 18 on when the saved code is at least 38. The other steps for
		        			// this version below are skipped.
		        			if (Build.VERSION.SDK_INT >= 18 && appSavedVersionCode >= 38) {
		    					screenStreamService.stopScreenStreamEncService();

		        				// Relaunches the same activity intent that started it.
		        				// FLAG_CANCEL_CURRENT replaces any earlier pending relaunch that
		        				// uses request code 0.
		        				PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity().getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		        				AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		        				// An RTC alarm one second ahead fires after the process is gone;
		        				// RTC, unlike RTC_WAKEUP, does not wake a sleeping device.
		        				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // Restart after 1 second
		        				
		        				SharedPreferences.Editor editor = mSharedPreferences.edit();
		                		// The version is stored as 56 with commit, which writes
		                		// synchronously, because the process ends two lines later. On
		                		// relaunch this step is skipped and the migration continues with
		                		// the step below 57.
		                		editor.putInt("app_version_code_value", 56);
		                		editor.commit();
		        				getActivity().finish();
		            			// Ends the process so the next start comes from the alarm; any
		            			// step after this one waits for that relaunch.
		            			System.exit(2);
		        			}
						}
						
						if (appSavedVersionCode < 57) {
							// Save the existing rtmp stream settings in the per stream format
							String savedRtmpStream = mSharedPreferences.getString("rtmp_stream_value", "twitch");
							// The old "justin" value is renamed to "twitch" before it is used as a
							// key prefix.
							if (savedRtmpStream.equals("justin")) {
								savedRtmpStream = "twitch";
							}
							
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							
							editor.putString("rtmp_stream_value", savedRtmpStream);
							
							String savedRtmpStreamUrl = mSharedPreferences.getString("rtmp_stream_url_value", "rtmp://");
							editor.putString(savedRtmpStream + "_rtmp_stream_url_value", savedRtmpStreamUrl);
							
							String savedRtmpStreamKey = mSharedPreferences.getString("rtmp_stream_key_value", "");
							editor.putString(savedRtmpStream + "_rtmp_stream_key_value", savedRtmpStreamKey);
							
							editor.apply();
						}
						
						if (appSavedVersionCode < 66) {
							// Removes the two stored keys from the separate "apprater" preferences
							// file that AppRater reads.
							SharedPreferences.Editor editor = getActivity().getSharedPreferences("apprater", 0).edit();
					        editor.remove("dontshowagain");
					        editor.remove("date_firstlaunch");
					        editor.apply();
						}
						
						if (appSavedVersionCode < 93) {
							// Same relaunch pattern as above, for API 19 and up with a saved code
							// of at least 39. It stops the audio record service and stores 93
							// before exiting.
							if (Build.VERSION.SDK_INT >= 19 && appSavedVersionCode >= 39) {
		    					screenStreamService.stopScreenStreamAudioRecordService();

		        				PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity().getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		        				AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		        				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // Restart after 1 second
		        				
		        				SharedPreferences.Editor editor = mSharedPreferences.edit();
		                		editor.putInt("app_version_code_value", 93);
		                		editor.commit();
		        				getActivity().finish();
		            			System.exit(2);
		        			}
						}
						
						if (appSavedVersionCode < 94) {
							// Same relaunch pattern, limited to API 18 to 20 with a saved code of
							// at least 38. It stores 94, so on relaunch only the steps from 99 on
							// remain.
							if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 21 && appSavedVersionCode >= 38) {
		    					screenStreamService.stopScreenStreamEncService();

		        				PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity().getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		        				AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		        				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // Restart after 1 second
		        				
		        				SharedPreferences.Editor editor = mSharedPreferences.edit();
		                		editor.putInt("app_version_code_value", 94);
		                		editor.commit();
		        				getActivity().finish();
		            			System.exit(2);
		        			}
						}
						
						if (appSavedVersionCode < 99) {
							// Replace the "none" camera effect by the default effect
							if (mSharedPreferences.getString("camera_effect_value", "vignette").equals("none")) {
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putString("camera_effect_value", "vignette");
								editor.apply();
							}
						}
						
						if (appSavedVersionCode < 155) {
							// The use browser turbo html5 option was removed
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.remove("use_browser_html5_turbo_value");
							editor.apply();
						}
					}
					
					// Save the current version number
	    			SharedPreferences.Editor editor = mSharedPreferences.edit();
	        		// Written with apply after all steps. A step that exits the process writes its
	        		// own version with commit instead, and the next launch resumes from there.
	        		editor.putInt("app_version_code_value", appCurrentVersionCode);
	        		editor.apply();
				}
			}
			
			// Resets the message and control buttons before the first status refresh, so no stale
			// button state carries over from a previous connection.
			refreshStreamingButtons();
			
			// onResume binds again on every resume, so this callback can run more than once. Any
			// running timer is cancelled before a new one starts.
			if (statusTimer != null) {
				statusTimer.cancel();
			}
			// Refresh the status every 5 seconds and restart the stream when the streaming IP address changed
			statusTimer = new Timer();
			// Runs on the Timer's own thread, first at once and then every 5000 ms. The view work
			// is posted to the UI thread inside refreshStreamingStatus.
			statusTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The check stops the loop from touching getActivity or the views after the
					// fragment is detached, between onPause and the timer being cancelled.
					if (isAdded()) {
						refreshStreamingStatus();
						
						// Mode 6 is the file-recording mode, which does not depend on a network
						// address, so it skips the IP comparison.
						if (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("network_mode_value", PreferenceActivity.defaultNetworkMode)) != 6
								&& screenStreamService != null) {
							String currentIPAddress = screenStreamService.getCurrentIPAddress();
							String streamingIPAddress = screenStreamService.retrieveStreamingIpAddress();
							// A null streaming address means none is recorded yet, so nothing
							// restarts. If the stream was set up on one address and the device now
							// reports another, the stream is restarted once per change.
							if (streamingIPAddress != null && !streamingIPAddress.equals(currentIPAddress)) {
								screenStreamService.restartStream();
							}
						}
					}
				}
			}, 0, 5000);
			
			int currentNetworkMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("network_mode_value", PreferenceActivity.defaultNetworkMode));
			// If the settings ask for mode 6 but the service still runs another mode and has sent
			// no pipeline message yet, a restart switches it into recording mode.
			if (currentNetworkMode == 6 && screenStreamService.getCurrentNetworkMode() != 6 
					&& screenStreamService.getLastGstreamerMessage() == null) {
				screenStreamService.restartStream();
			}
			
			// Replays the service's last pipeline message so the controls match a state that was
			// reached before this fragment was bound.
			if (screenStreamService.getLastGstreamerMessage() != null) {
				handleGstreamerMessage(screenStreamService.getLastGstreamerMessage());
			}
			
			// From API 21 the user is asked for screen-capture permission, while fewer than 3
			// refusals are counted; requestScreenCapture adds its own checks.
			if (Build.VERSION.SDK_INT >= 21 && screenStreamService.getScreenRecordingRequestRefusedAttempts() < 3) {
				requestScreenCapture();
			}
			
			if (Build.VERSION.SDK_INT >= 21) {
				screenStreamService.setupScreenCapture();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared so the timer and refreshStreamingStatus skip their service calls until the
			// service is bound again.
			screenStreamService = null;
		}
	};
	
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast may carry any mix of the extras below; a broadcast without extras is
			// ignored.
			final Bundle newMessageBundle = intent.getExtras();
			if (newMessageBundle != null) {
				
				final String newServiceMessage = newMessageBundle.getString("com.cyledex.screencast.streamingMessage");
				// The view may not exist yet if a broadcast arrives before onCreateView.
				if (streamingMessage != null && newServiceMessage != null) {
					streamingMessage.setText(newServiceMessage);
				}
				final String newGstreamerMessage = newMessageBundle.getString("com.cyledex.screencast.gstreamerMessage");
				// Passed on even when absent, because handleGstreamerMessage returns at once for
				// null.
				handleGstreamerMessage(newGstreamerMessage);
				
				// getBoolean defaults to false, so only broadcasts that set this key open the
				// dialog.
				final boolean doStartStartupChecks = newMessageBundle.getBoolean("com.cyledex.screencast.startStartupChecks");
				if (doStartStartupChecks) {
					//Show progress dialog
					startupProgressDialog = new ProgressDialog(context);
					startupProgressDialog.setMessage(context.getString(R.string.please_wait_message));
					startupProgressDialog.setIndeterminate(true);
					// The Cancel button calls dialog.cancel, and the dialog is cancelable, so both
					// the button and the back key reach the cancel listener, which stops the
					// startup checks in the service.
					startupProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						@Override
					    public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					startupProgressDialog.setCancelable(true);
					startupProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
				        @Override
				        public void onCancel(DialogInterface dialog) {
				        	screenStreamService.stopStartupChecks();
				        }
				    });
					startupProgressDialog.show();
        			UIHelper.brandAlertDialog(startupProgressDialog);
				}
				
				final boolean doEndStartupChecks = newMessageBundle.getBoolean("com.cyledex.screencast.endStartupChecks");
				if (doEndStartupChecks) {
					// The dialog can be null if the end message reaches an instance that never
					// showed it.
					if (startupProgressDialog != null) {
						startupProgressDialog.dismiss();
					}
					
					// After the checks, the buttons and status are refreshed, the permission
					// prompt may open, and an ad or rating prompt is launched, all only while
					// attached.
					if (isAdded()) {
						refreshStreamingButtons();
						refreshStreamingStatus();
						
						// Android version >= 5.0 requires a screen capture permission
						if (Build.VERSION.SDK_INT >= 21 && screenStreamService.getScreenRecordingRequestRefusedAttempts() < 3) {
							requestScreenCapture();
						}
						AdHelper.launchSplashRateOrInterstitialAd(getActivity(), screenStreamService);
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		analyticsTracker = ((ScreenStreamApplication) getActivity().getApplication()).getDefaultTracker();
		
		// The bind below uses flags 0, which does not create the service, so the service is
		// started first to make sure onServiceConnected is called.
		getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));
		getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class), serviceConnection, 0);
		
		// The receiver listens on the service's notification action and is unregistered in
		// onPause.
		getActivity().registerReceiver(messageReceiver, new IntentFilter(ScreenStreamService.NOTIFICATION_RECEIVER));
		
		facebookCallbackManager = CallbackManager.Factory.create();
		
		// Called once per fragment creation as the launch event for the rating prompt.
		AppRater.appLaunched(getActivity());
	}
	
	/**
	 * Binding and registering again here pairs with the unbind and unregister in onPause. The new
	 * connection runs onServiceConnected again, which restarts the status timer.
	 */
	public void onResume() {
		super.onResume();
		
		getActivity().startService(new Intent(getActivity(), ScreenStreamService.class));
		getActivity().bindService(new Intent(getActivity(), ScreenStreamService.class), serviceConnection, 0);
		
		getActivity().registerReceiver(messageReceiver,new IntentFilter(ScreenStreamService.NOTIFICATION_RECEIVER));
		
		if (ScreenStreamActivity.isFreeVersion()) {
			// In the free version the startup ad is requested only while AdHelper reports it has
			// not been shown.
			if (!AdHelper.startupAdShown) { // Load ad only, if its not already visible
				AdHelper.showStartupAd(getActivity());
			}
		}
		
		// Re-initializes the +1 button so its state is current after the fragment comes back.
		refreshPlusOne();
	}

	public void onPause() {
		super.onPause();
		
		// The timer is cancelled before unbinding, so no refresh runs against a service that is
		// about to be released.
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		getActivity().unregisterReceiver(messageReceiver);
		getActivity().unbindService(serviceConnection);
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		// The animator's listener tints timeExtendButton, so it is stopped with the view; it would
		// otherwise repeat forever.
		if (colorAnimation != null) {
			colorAnimation.cancel();
			colorAnimation = null;
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Stops the Facebook token tracker for good; a new fragment instance creates its own
		// tracker.
		accessTokenTracker.stopTracking();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_streaming, container, false);
        
		loginDisplayName = (TextView) rootView.findViewById(R.id.login_display_name);
		loginLogo = (ImageView) rootView.findViewById(R.id.login_logo);
		
		streamingMessage = (TextView) rootView.findViewById(R.id.streaming_message);
		// Shown until the service sends a message or the status refresh copies its last one.
		streamingMessage.setText(R.string.streaming_message_not_ready);
		
		streamingInformationLayout = (ViewGroup) rootView.findViewById(R.id.streaming_information_layout);
		
		streamingInformationMessage = (TextView) rootView.findViewById(R.id.streaming_information_message);
		
		streamingMessageLayout = (ViewGroup) rootView.findViewById(R.id.streaming_message_layout);
	    
		streamingImage = (ImageView) rootView.findViewById(R.id.streaming_image);
	    if (streamingImage != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Integer arithmetic caps the banner at 33 percent of the height; a height of 1920
			// pixels gives 1920 * 33 / 100 = 633.
			int height = displayMetrics.heightPixels  * 33 / 100; // Limit the image to a third of the screen height
			streamingImage.setMaxHeight(height);
		}
		
	    errorLayout = (ViewGroup) rootView.findViewById(R.id.streaming_error_layout);
	    errorMessage = (TextView) rootView.findViewById(R.id.streaming_error_message);
	    
	    warningLayout = (ViewGroup) rootView.findViewById(R.id.streaming_warning_layout);
	    warningMessage = (TextView) rootView.findViewById(R.id.streaming_warning_message);
	    
	    usbDebuggingLayout = (ViewGroup) rootView.findViewById(R.id.streaming_usbdebugging_layout);
	    
	    startServiceInformationLayout = (ViewGroup) rootView.findViewById(R.id.start_service_information_layout);
	    startServiceMessage = (TextView) rootView.findViewById(R.id.start_service_message);
	    
	    streamingLayout = (ViewGroup) rootView.findViewById(R.id.streaming_layout);
	    
	    tipsLayout = (ViewGroup) rootView.findViewById(R.id.streaming_tips_layout);
	    additionalTips = (TextView) rootView.findViewById(R.id.streaming_additional_tips);
	    mainTips = (TextView) rootView.findViewById(R.id.streaming_main_tips);
	    
	    additionalMessage = (TextView) rootView.findViewById(R.id.streaming_additional_message);
	    
	    endTimeLayout = (ViewGroup) rootView.findViewById(R.id.endTime_layout);
	    endTimeMessage = (TextView) rootView.findViewById(R.id.end_time_message);
	    restartAppButton = (Button) rootView.findViewById(R.id.endTime_restartApp_button);
	    rewardButton = (Button) rootView.findViewById(R.id.endTime_reward_button);
	    
	    // With a connection and reward-based trial end configured, the end-of-time panel offers a
	    // rewarded video. Otherwise it shows a buy message and a button that restarts the app.
	    if (NetworkHelper.isOnline(getActivity()) && AppConfigHelper.isTrialEndTimeUseRewards()) {
		    rewardButton.setVisibility(View.VISIBLE);
	    	restartAppButton.setVisibility(View.GONE);
	    	endTimeMessage.setText(R.string.dialog_trial_watch_video_message);
	    	rewardButton.setText(R.string.dialog_watch_video_title);
		    rewardButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	if (analyticsTracker != null) {
						analyticsTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Feature").setAction("end time watch video")
							.build());
					}
		        	AdHelper.showRewardedVideo(getActivity());
		        }
		    });
		} else {
		    rewardButton.setVisibility(View.GONE);
		    restartAppButton.setVisibility(View.VISIBLE);
		    endTimeMessage.setText(R.string.dialog_trial_buy_message);
		    restartAppButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	if (analyticsTracker != null) {
						analyticsTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Feature").setAction("restart app")
							.build());
					}
		        	
		        	// Starts the splash activity with FLAG_ACTIVITY_CLEAR_TASK, then finishes this
		        	// activity and ends the process with status 0.
		        	Intent i = new Intent(getActivity(), StartupSplashActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
		        	getActivity().finish();
		        	System.exit(0);
		        }
		    });
		}
		
	    
	    timeExtendButton = (FloatingActionButton) rootView.findViewById(R.id.streaming_time_extend_button);
	    
        // Outside this branch no click listener or animation is set up and colorAnimation stays
        // null, which onDestroyView tolerates.
        if (ScreenStreamActivity.isFreeVersion() && this.timeExtendButton != null && AppConfigHelper.isExtendStreamingTimeUseRewards()) {
	        this.timeExtendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					
					// The positive button logs an analytics event and opens the rewarded video;
					// the negative button only closes the dialog.
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.dialog_streaming_time_extend_title)
						.setIcon(R.drawable.ic_launcher)
						.setMessage(R.string.dialog_video_time_extend_message)
						.setPositiveButton(R.string.dialog_watch_video_title, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                	if (analyticsTracker != null) {
									analyticsTracker.send(new HitBuilders.EventBuilder()
										.setCategory("Feature").setAction("show rewarded video")
										.build());
								}
					        	AdHelper.showRewardedVideo(getActivity());
							}
			            })
			            .setNegativeButton(R.string.dialog_cancel, null)
						.create();
					// Buttons exist only after show, so focus is set up in the show listener, with
					// the positive button focused first.
					alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialogInterface) {
							// Make both buttons focusable and focus the positive one
							alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setFocusable(true);
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
						}
					});
					alertDialog.show();
					UIHelper.brandAlertDialog(alertDialog);
				}
			});
	        
	        // Pulse the button color between orange and red, unless it has the focus
	        int colorFrom = getResources().getColor(android.R.color.holo_orange_light);
	        int colorTo = getResources().getColor(android.R.color.holo_red_light);
	        // ArgbEvaluator blends each colour channel separately, so the tint passes through
	        // in-between colours instead of jumping.
	        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
	        colorAnimation.setDuration(800);
	        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animator) {
	            	// A focused button gets a fixed tint on every frame, which overrides the pulse
	            	// so focus stays visible.
	            	if (timeExtendButton.hasFocus()) {
	            		timeExtendButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.focused_button)));
	            		return;
	            	}
	            	timeExtendButton.setBackgroundTintList(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
	            }
	        });
	        // With REVERSE and INFINITE the tint runs from the first colour to the second in 800
	        // ms, then back, without end.
	        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
	        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
	        colorAnimation.start();
        }
	    
	    // Settings button
	    settingsButton = (FloatingActionButton) rootView.findViewById(R.id.streaming_settings_button);
	    
		// Video Controller
		playButton = (FloatingActionButton) rootView.findViewById(R.id.button_play);
		playButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Play and pause call the service without a null check, so the service is expected
	        	// to be bound when they are pressed.
	        	screenStreamService.streamPlay();
	        }
	    });
	    
	    pauseButton = (FloatingActionButton) rootView.findViewById(R.id.button_pause);
	    pauseButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	screenStreamService.streamPause();
	        }
	    });
	    
	    stopButton = (FloatingActionButton) rootView.findViewById(R.id.button_stop);
	    stopButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The stop button restarts the stream through the service rather than calling a
	        	// separate stop.
	        	screenStreamService.restartStream();
	        }
	    });
	    
	    // Buy Pro Button
	    buyProButton = (Button) rootView.findViewById(R.id.buy_pro_button);
	    
	    plusOneLayout = (ViewGroup) rootView.findViewById(R.id.streaming_plusone_layout);
	    plusOneButton = (PlusOneButton) rootView.findViewById(R.id.plus_one_button);
	    // Called here, after plusOneButton is found; the earlier call in onResume does nothing
	    // while the button is still null.
	    refreshPlusOne();
	    
	    otherAppLayout = (ViewGroup) rootView.findViewById(R.id.streaming_otherapp_layout);
	    
	    facebookLoginButton = (LoginButton) rootView.findViewById(R.id.fb_login_button);
	    facebookLoginButton.setPublishPermissions("publish_video", "manage_pages", "publish_pages", "publish_to_groups");
	    // The login runs through this fragment, so its result arrives in onActivityResult, which
	    // forwards it to facebookCallbackManager.
	    facebookLoginButton.setFragment(this);
	    facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback() {
	            @Override
	            public void onSuccess(Object o) {
	            	LoginResult loginResult = (LoginResult) o;
            		
            		// Both outcomes refresh the status and send "STATE//STOPPED" to the service,
            		// so the controls return to stopped whether or not the user details loaded.
            		FacebookApiHelper.requestUserInformation(new FacebookApiHelper.FacebookApiCallback() {
        				@Override
        				public void onSuccess() {
        					if (isAdded()) {
        						refreshStreamingStatus();
		    					screenStreamService.setMessage("STATE//STOPPED");
        					}
        				}

						@Override
						public void onFailure(String message) {
							if (isAdded()) {
								refreshStreamingStatus();
		    					screenStreamService.setMessage("STATE//STOPPED");
		    				}
						}
					});
            		
            		// If the new token lacks the groups publish permission, it is requested
            		// through the activity's static references, not through this fragment.
            		if (loginResult.getAccessToken() != null 
            				&& !loginResult.getAccessToken().getPermissions().contains("publish_to_groups")) {
            			FacebookApiHelper.requestGroupsReadPermissions(
            					ScreenStreamActivity.activity, ScreenStreamActivity.fbCallbackManager, null);
            		}
	            }

	            @Override
	            public void onCancel() {
	            }

	            @Override
	            public void onError(FacebookException e) {
	            }
	        });
	    
	    twitchLoginButton = (Button) rootView.findViewById(R.id.twitch_login_button);
	    // The callback is stored on TwitchApiHelper and replaced each time the view is created.
	    TwitchApiHelper.setAuthCallback(new TwitchApiHelper.TwitchApiCallback() {
			@Override
			public void onSuccess() {
				if (isAdded()) {
					refreshStreamingStatus();
					screenStreamService.setMessage("STATE//STOPPED");
				}
				
				// Start chat preview
				screenStreamService.startChatPreview();
			}

			@Override
			public void onFailure(String message) {
				if (isAdded()) {
					//Restart streaming
					screenStreamService.restartStream();
				}
			}
		});
	    twitchLoginButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// One button toggles: it starts authentication when logged out, and logs out and
	        	// restarts the stream when logged in.
	        	if (!TwitchApiHelper.isLoggedIn(getActivity())) {
	        		TwitchApiHelper.authenticate(getActivity());
	        	} else {
	        		TwitchApiHelper.logout(getActivity());
	        		screenStreamService.restartStream();
	        	}
	        }
	    });
	    
	    youtubeLoginButton = (Button) rootView.findViewById(R.id.yt_login_button);
	    // Same pattern as Twitch: the refresh needs the fragment attached, and the chat preview
	    // starts after any successful sign-in.
	    YoutubeApiHelper.setAuthCallback(new YoutubeApiHelper.YoutubeApiCallback() {
			@Override
			public void onSuccess() {
				if (isAdded()) {
					refreshStreamingStatus();
					screenStreamService.setMessage("STATE//STOPPED");
				}
				
				// Start chat preview
				screenStreamService.startChatPreview();
			}

			@Override
			public void onFailure(String message) {
				if (isAdded()) {
					//Restart streaming
					screenStreamService.restartStream();
				}
			}
		});
	    youtubeLoginButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Signing out also restarts the stream, and refreshStreamingStatus then sets the
	        	// button back to its login label.
	        	if (!YoutubeApiHelper.isLoggedIn(getActivity())) {
	        		YoutubeApiHelper.authenticate(getActivity());
	        	} else {
	        		YoutubeApiHelper.logout(getActivity());
	        		screenStreamService.restartStream();
	        	}
	        }
	    });
        
		return rootView;
	}
	
	/**
	 * Resets the streaming message and the play, pause and stop buttons on the UI thread.
	 */
	private void refreshStreamingButtons() {
		// Returns without doing anything when detached. The runnable calls the service without a
		// null check, so callers run it only after binding.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					streamingMessage.setText(R.string.streaming_message_not_ready);
					
					if (playButton != null) {
		        		playButton.setSelected(false);
		        	}
		        	if (pauseButton != null) {
		        		pauseButton.setSelected(false);
		        	}
		        	if (stopButton != null) {
		        		stopButton.setSelected(false);
		        	}
		        	
		        	// Only modes 3 and 6 use the play, pause and stop controls; every other mode
		        	// disables and hides all three.
		        	if (screenStreamService.getCurrentNetworkMode() != 3 && screenStreamService.getCurrentNetworkMode() != 6) {
						if (playButton != null) {
			        		playButton.setEnabled(false);
			        		playButton.setVisibility(View.GONE);
			        	}
			        	if (pauseButton != null) {
			        		pauseButton.setEnabled(false);
			        		pauseButton.setVisibility(View.GONE);
			        	}
			        	if (stopButton != null) {
			        		stopButton.setEnabled(false);
			        		stopButton.setVisibility(View.GONE);
			        	}
		        	} else {
		        		// When time has ended, selection is cleared but visibility is left as it
		        		// was; refreshStreamingStatus then shows the end-time panel.
		        		if (screenStreamService.isTimeEnded() == false) {
				        	if (playButton != null) {
				        		playButton.setEnabled(true);
				        		playButton.setVisibility(View.VISIBLE);
				        	}
				        	if (pauseButton != null) {
				        		pauseButton.setEnabled(true);
				        		// INVISIBLE keeps pause's layout space, so handleGstreamerMessage
				        		// can swap play and pause in the same spot.
				        		pauseButton.setVisibility(View.INVISIBLE);
				        	}
				        	if (stopButton != null) {
				        		stopButton.setEnabled(true);
				        		stopButton.setVisibility(View.VISIBLE);
				        	}
		        		}
		        	}
				}
			});
		}
	}
	
	/**
	 * Updates the streaming information, warnings and login buttons on the UI thread.
	 */
	private void refreshStreamingStatus() {
		// Runs on every timer tick, after the end of the startup checks and after a login. Each
		// pass resets the panels from the service's current state, so the branches overwrite each
		// other's leftovers.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
    				if (screenStreamService != null) {
    					if (screenStreamService.getLastStreamingMessage() != null) {
    						streamingMessage.setText(screenStreamService.getLastStreamingMessage());
    					}
    					
    					// Outside recording mode, a null current address means there is no
    					// network. The error panel is shown and all controls are disabled.
    					if (screenStreamService.getCurrentNetworkMode() != 6 && screenStreamService.getCurrentIPAddress() == null) {
    						startServiceInformationLayout.setVisibility(View.GONE);
    						streamingLayout.setVisibility(View.VISIBLE);
    						errorLayout.setVisibility(View.VISIBLE);
    						streamingInformationLayout.setVisibility(View.GONE);
    						warningLayout.setVisibility(View.GONE);
    						
						    if (errorMessage != null) {
						    	errorMessage.setText(R.string.no_network_message);
						    }
    						
    						if (playButton != null) {
				        		playButton.setEnabled(false);
				        	}
				        	if (pauseButton != null) {
				        		pauseButton.setEnabled(false);
				        	}
				        	if (stopButton != null) {
				        		stopButton.setEnabled(false);
				        	}
    					} else if (screenStreamService.isScreenStreamVideoServiceAvailable() 
    							&& (!screenStreamService.isUseJavaEncoder() || screenStreamService.getScreenCaptureData() != null)) {
							// The service counts as ready when its video service is available and,
							// if the Java encoder is used, the capture data exists, which from API
							// 21 requires the user's permission.
							startServiceInformationLayout.setVisibility(View.GONE);
							usbDebuggingLayout.setVisibility(View.GONE);
							
							if (screenStreamService.isTimeEnded()) {
								streamingLayout.setVisibility(View.GONE);
								endTimeLayout.setVisibility(View.VISIBLE);
							} else {
								endTimeLayout.setVisibility(View.GONE);
								streamingLayout.setVisibility(View.VISIBLE);
								
								// The extend button also needs a connection, because the reward it
								// leads to is an online video.
								if (ScreenStreamActivity.isFreeVersion() && NetworkHelper.isOnline(getActivity()) && AppConfigHelper.isExtendStreamingTimeUseRewards()){
									timeExtendButton.setVisibility(View.VISIBLE);
								} else {
									timeExtendButton.setVisibility(View.GONE);
								}
								
								if (streamingInformationMessage != null && isAdded()) {
									SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
									errorLayout.setVisibility(View.GONE);
				    				warningLayout.setVisibility(View.GONE);
				    				
				    				if (Build.VERSION.SDK_INT < 21) {
				    					tipsLayout.setVisibility(View.VISIBLE);
				    					mainTips.setVisibility(View.VISIBLE);
				    				} else {
				    					tipsLayout.setVisibility(View.GONE);
				    					mainTips.setVisibility(View.GONE);
				    				}
				    				// Extra tips and the additional message are cleared on each
				    				// pass, so only the branch for the current mode can show them
				    				// again.
				    				additionalTips.setText(null);
				    				additionalTips.setVisibility(View.GONE);
				    				
				    				additionalMessage.setText(null);
				    				additionalMessage.setVisibility(View.GONE);
				    				
				    				// Mode 3 is RTMP. The message with account sign-in is used for
				    				// Facebook and Twitch, and for YouTube only when UIHelper
				    				// enables YouTube sign-in.
				    				if (screenStreamService.getCurrentNetworkMode() == 3) {
				    					// RTMP notification
				    					if (screenStreamService.getCurrentRtmpStream().equals("facebook") || 
				    							screenStreamService.getCurrentRtmpStream().equals("twitch") ||
				    							(screenStreamService.getCurrentRtmpStream().equals("youtube") && UIHelper.useYouTubeSignIn(getActivity()))) {
				    						streamingInformationMessage.setText(R.string.streaming_message_rtmp_with_api);
				    					} else {
				    						streamingInformationMessage.setText(R.string.streaming_message_rtmp);
				    					}
				    					
				    					String mRtmpStream = screenStreamService.getCurrentRtmpStream();
				    					
				    					// Picks a banner and background per RTMP service; any
				    					// other name, including a custom server, gets the generic
				    					// RTMP banner.
				    					if (mRtmpStream.equals("twitch")) {
			    							streamingImage.setImageResource(R.drawable.ban_twitch);
			    							streamingImage.setBackgroundColor(Color.parseColor("#6441a5"));
			    						} else if (mRtmpStream.equals("youtube")) {
			    							streamingImage.setImageResource(R.drawable.ban_youtube);
			    							streamingImage.setBackgroundColor(Color.parseColor("#b90000"));
			    						} else if (mRtmpStream.equals("facebook")) {
			    							streamingImage.setImageResource(R.drawable.ban_facebook);
			    							streamingImage.setBackgroundColor(Color.parseColor("#4867aa"));
			    						} else if (mRtmpStream.equals("ustream")) {
			    							streamingImage.setImageResource(R.drawable.ban_ustream);
			    							streamingImage.setBackgroundColor(Color.parseColor("#414246"));
			    						} else {
			    							streamingImage.setImageResource(R.drawable.ban_rtmp);
			    							streamingImage.setBackgroundColor(Color.parseColor("#e1d228"));
			    						}
				    				} else if (screenStreamService.getCurrentNetworkMode() == 4) {
				    					// UPnP notification
				    					if (screenStreamService.getSelectedDevice() != null) {
				    						// Names the selected UPnP device, or says that none is
				    						// connected yet.
				    						streamingInformationMessage.setText(getString(R.string.device_streaming_url_message, screenStreamService.getSelectedDevice().getFriendlyName()));
				    					} else {
				    						streamingInformationMessage.setText(R.string.device_streaming_not_connected_message);
				    					}
				    					streamingImage.setImageResource(R.drawable.ban_upnp);
				    					streamingImage.setBackgroundColor(Color.parseColor("#ffffff"));
				    				} else if (screenStreamService.getCurrentNetworkMode() == 2) {
				    					// RTSP notification with the streaming url
				    					streamingInformationMessage.setText(getString(R.string.streaming_url_message, 
				    							screenStreamService.getStreamingUrl()));
				    					
				    					streamingImage.setImageResource(R.drawable.ban_rtsp);
				    					streamingImage.setBackgroundColor(Color.parseColor("#55cb6b"));
				    					
				    					// The RTSP help text with clickable links is shown only
				    					// while the pipeline is not in use.
				    					if (!screenStreamService.isPipelineUsed()) {
					    					additionalMessage.setText(R.string.streaming_message_rtsp);
					    					additionalMessage.setVisibility(View.VISIBLE);
					    					additionalMessage.setMovementMethod(LinkMovementMethod.getInstance());
				    					}
				    					
				    					// Add tip if usb is used
				    					if (screenStreamService.isUsbDeviceAttached() && mSharedPreferences.getBoolean("use_usb_value", false)) {
					    					tipsLayout.setVisibility(View.VISIBLE);
					    					additionalTips.setText(R.string.use_usb_message);
					    					additionalTips.setVisibility(View.VISIBLE);
				    					} 
				    				} else if (screenStreamService.getCurrentNetworkMode() == 1) {
				    					// TCP notification with the streaming url
				    					streamingInformationMessage.setText(getString(R.string.streaming_url_message, 
				    							screenStreamService.getStreamingUrl()));
				    					
				    					streamingImage.setImageResource(R.drawable.ban_vlc_obs);
				    					streamingImage.setBackgroundColor(Color.parseColor("#ffffff"));
				    					
				    					// Same as RTSP: the TCP help text is shown only while the
				    					// pipeline is not in use.
				    					if (!screenStreamService.isPipelineUsed()) {
					    					additionalMessage.setText(R.string.streaming_message_tcp);
					    					additionalMessage.setVisibility(View.VISIBLE);
					    					additionalMessage.setMovementMethod(LinkMovementMethod.getInstance());
				    					}
				    					
				    					// Add tip if usb is used
				    					if (screenStreamService.isUsbDeviceAttached() && mSharedPreferences.getBoolean("use_usb_value", false)) {
					    					tipsLayout.setVisibility(View.VISIBLE);
					    					additionalTips.setText(R.string.use_usb_message);
					    					additionalTips.setVisibility(View.VISIBLE);
				    					} 
				    				} else if (screenStreamService.getCurrentNetworkMode() == 6) {
				    					// File recording notification
				    					streamingInformationMessage.setText(getString(R.string.file_recording_streaming_message, 
				    							screenStreamService.getStreamingUrl()));
				    					
				    					streamingImage.setImageResource(R.drawable.ban_record);
				    					streamingImage.setBackgroundColor(Color.parseColor("#ec6060"));
				    					
				    				} else {
				    					// Http notification
				    					streamingImage.setImageResource(R.drawable.ban_http);
				    					streamingImage.setBackgroundColor(Color.parseColor("#1dc5cf"));
				    				}
								}
								
								if (screenStreamService.getTargetDeviceType() != null) {
									// When the service reports a target device type, tapping the
									// information panel opens the connect-device dialog, but only
									// if the video service is available at the time of the tap.
									streamingInformationLayout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (screenStreamService.isScreenStreamVideoServiceAvailable()) {
												((ScreenStreamActivity)getActivity()).showConnectDeviceDialog();
											}
										}
									});
								} else {
									streamingInformationMessage.setOnTouchListener(null);
								}
								
								if (isAdded()) {
									ConnectivityManager connManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo mConnectionInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
									if (mConnectionInfo != null) {
										// The mobile-data warning needs a connected mobile network
										// and the service reporting mobile data. RTMP and
										// recording modes never show it.
										if (mConnectionInfo.isConnected() && screenStreamService.isUsingMobileData() && 
												screenStreamService.getCurrentNetworkMode() != 6 && 
												screenStreamService.getCurrentNetworkMode() != 3) {
											// Show a warning when mobile data is used
											warningLayout.setVisibility(View.VISIBLE);
											
											if (warningMessage != null) {
												warningMessage.setText(R.string.mobile_network_message);
											}
										}
									}
								}
							}
    					} else {
							// The service is not ready: the streaming panel is hidden and the
							// start-service panel explains what is missing.
							streamingLayout.setVisibility(View.GONE);
							
							startServiceInformationLayout.setVisibility(View.VISIBLE);
						
							// Below API 21 the app needs an external startup tool, so the panel
							// links to instructions and checks whether USB debugging is on.
							if (Build.VERSION.SDK_INT < 21) {
								startServiceMessage.setText(getString(R.string.no_root_instructions_message, getString(R.string.startup_tool_download_url)));
								startServiceInformationLayout.setOnClickListener(new View.OnClickListener() {
							        @Override
								    public void onClick(View v) {
							        	ScreenStreamActivity mScreenStreamActivity = (ScreenStreamActivity) getActivity();
							        	if (mScreenStreamActivity != null) {
							        		mScreenStreamActivity.showInstructions(v);
							        	}
							        }
								});
								
								// -1 is kept when the setting cannot be read, so any result other
								// than 1 shows the USB debugging hint.
								int adbEnabledResult = -1;
								try {
									// Before API 17 the ADB flag is in Settings.Secure; from API
									// 17 it is read from Settings.Global.
									if (Build.VERSION.SDK_INT < 17) {
										adbEnabledResult = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
									} else {
										adbEnabledResult = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.ADB_ENABLED, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if (adbEnabledResult == 1) {
									usbDebuggingLayout.setVisibility(View.GONE);
								} else {
									usbDebuggingLayout.setVisibility(View.VISIBLE);
								}
							} else {
								// From API 21 a tap opens the capture permission prompt directly,
								// without the refusal limit used elsewhere.
								startServiceMessage.setText(R.string.request_capture_permission_message);
								startServiceInformationLayout.setOnClickListener(new View.OnClickListener() {
							        @Override
								    public void onClick(View v) {
							        	requestScreenCapture();
							        }
								});
							}
							
							if (playButton != null) {
	        					playButton.setEnabled(false);
	        				}
	        				if (pauseButton != null) {
	        					pauseButton.setEnabled(false);
	        				}
	        				if (stopButton != null) {
	        					stopButton.setEnabled(false);
	        				}
    					}
    					
    					// Runs after whichever branch was chosen, so the pro, +1 and other-app
    					// panels and the login buttons are set on every pass while attached.
    					if (isAdded()) {
    						if (ScreenStreamActivity.isFreeVersion() && AppConfigHelper.isShowBuyProButton()) {
	    						buyProButton.setVisibility(View.VISIBLE);
	    					} else {
	    						buyProButton.setVisibility(View.GONE);
	    					}
    						
    						if (AppConfigHelper.isShowPlusOne() && UIHelper.isGooglePlayServicesAvailable(getActivity())) {
    							plusOneLayout.setVisibility(View.VISIBLE);
    						} else {
    							plusOneLayout.setVisibility(View.GONE);
    						}
    						
    						SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    						boolean otherAppDisabled = mSharedPreferences.getBoolean("other_app_disabled", false);
    						// The other-app panel needs the remote config flag, the user not
    						// having turned it off, and API 19 or higher.
    						if (AppConfigHelper.isShowOtherAppLayout() && !otherAppDisabled && Build.VERSION.SDK_INT >= 19) {
    							otherAppLayout.setVisibility(View.VISIBLE);
    						} else {
    							otherAppLayout.setVisibility(View.GONE);
    						}
    						
    						// Login UI is only shown in mode 3 for a service with sign-in; each
    						// branch shows its own button and hides the other two.
    						if (screenStreamService.getCurrentNetworkMode() == 3 && screenStreamService.getCurrentRtmpStream().equals("facebook")) {
    							facebookLoginButton.setVisibility(View.VISIBLE);
    							twitchLoginButton.setVisibility(View.GONE);
    							youtubeLoginButton.setVisibility(View.GONE);
    							
    							if (FacebookApiHelper.isLoggedIn()) {
    								// Show the profile image and name
    								String channelLogoUrl = FacebookApiHelper.getPictureUrl();
    								if (channelLogoUrl != null) {
    									loginLogo.setVisibility(View.VISIBLE);
    									// Glide loads the profile picture into loginLogo with a
    									// circle crop; a null URL hides the logo instead.
    									Glide.with(getContext())
                                                .load(channelLogoUrl)
												.apply(RequestOptions.circleCropTransform())
                                                .into(loginLogo);
    								} else {
    									loginLogo.setVisibility(View.GONE);
    								}
    								
    								String displayName = FacebookApiHelper.getDisplayName();
    								if (displayName != null) {
    									loginDisplayName.setVisibility(View.VISIBLE);
    									loginDisplayName.setText(displayName);
    								} else {
    									loginDisplayName.setVisibility(View.GONE);
    								}
    								
    								if (screenStreamService.isTimeEnded() == false) {
	        							// Without the pipeline, or when it is paused, play is
	        							// shown; while it plays, pause is shown. Stop is shown in
	        							// both cases.
	        							if (!screenStreamService.isPipelineUsed() || screenStreamService.getStreamingState().equals("PAUSED")) {
		    								if (playButton != null) {
			        							playButton.setVisibility(View.VISIBLE);
			        						}
		    							} else if (screenStreamService.getStreamingState().equals("PLAYING")) {
		    								if (pauseButton != null) {
			        							pauseButton.setVisibility(View.VISIBLE);
			        						}
		    							}
	        							
	        							if (stopButton != null) {
		        							stopButton.setVisibility(View.VISIBLE);
		        						}
    								}
    							} else {
    								loginLogo.setVisibility(View.GONE);
    								loginDisplayName.setVisibility(View.GONE);

    								// Without a login and with no pipeline in use, the controls
    								// are hidden and the service is given an "ERROR//" message
    								// that names the missing login.
    								if (!screenStreamService.isPipelineUsed()) {
										// Not logged in - hide the streaming controls
										if (playButton != null) {
			        						playButton.setVisibility(View.GONE);
			        					}
			        					if (pauseButton != null) {
			        						pauseButton.setVisibility(View.GONE);
			        					}
			        					if (stopButton != null) {
			        						stopButton.setVisibility(View.GONE);
			        					}
										
										screenStreamService.setMessage("ERROR//live_stream_facebook_login_error");
    								}
    							}
    						} else if (screenStreamService.getCurrentNetworkMode() == 3 && screenStreamService.getCurrentRtmpStream().equals("twitch")) {
    							facebookLoginButton.setVisibility(View.GONE);
    							twitchLoginButton.setVisibility(View.VISIBLE);
    							youtubeLoginButton.setVisibility(View.GONE);
    							
    							if (TwitchApiHelper.isLoggedIn(getActivity())) {
    								// Show the channel logo and name
    								String channelLogoUrl = TwitchApiHelper.getChannelLogo();
    								if (channelLogoUrl != null) {
    									loginLogo.setVisibility(View.VISIBLE);
    									Glide.with(getContext())
                                                .load(channelLogoUrl)
												.apply(RequestOptions.circleCropTransform())
                                                .into(loginLogo);
    								} else {
    									loginLogo.setVisibility(View.GONE);
    								}
    								
    								String displayName = TwitchApiHelper.getChannelDisplayName();
    								if (displayName != null) {
    									loginDisplayName.setVisibility(View.VISIBLE);
    									loginDisplayName.setText(displayName);
    								} else {
    									loginDisplayName.setVisibility(View.GONE);
    								}
    								
    								// The same button logs out once logged in, so its label
    								// follows the login state on each pass.
    								twitchLoginButton.setText(R.string.live_stream_logout_label);
    								
    								if (screenStreamService.isTimeEnded() == false) {
	        							if (!screenStreamService.isPipelineUsed() || screenStreamService.getStreamingState().equals("PAUSED")) {
		    								if (playButton != null) {
			        							playButton.setVisibility(View.VISIBLE);
			        						}
		    							} else if (screenStreamService.getStreamingState().equals("PLAYING")) {
		    								if (pauseButton != null) {
			        							pauseButton.setVisibility(View.VISIBLE);
			        						}
		    							}
	        							
	        							if (stopButton != null) {
		        							stopButton.setVisibility(View.VISIBLE);
		        						}
    								}
    							} else {
    								loginLogo.setVisibility(View.GONE);
    								loginDisplayName.setVisibility(View.GONE);
    								
    								twitchLoginButton.setText(R.string.twitch_login_label);
    								
    								if (!screenStreamService.isPipelineUsed()) {
										// Not logged in - hide the streaming controls
										if (playButton != null) {
			        						playButton.setVisibility(View.GONE);
			        					}
			        					if (pauseButton != null) {
			        						pauseButton.setVisibility(View.GONE);
			        					}
			        					if (stopButton != null) {
			        						stopButton.setVisibility(View.GONE);
			        					}
										
										screenStreamService.setMessage("ERROR//live_stream_twitch_login_error");
    								}
    							}
    						} else if (screenStreamService.getCurrentNetworkMode() == 3 && 
    								screenStreamService.getCurrentRtmpStream().equals("youtube") && UIHelper.useYouTubeSignIn(getActivity())) {
    							facebookLoginButton.setVisibility(View.GONE);
    							twitchLoginButton.setVisibility(View.GONE);
    							youtubeLoginButton.setVisibility(View.VISIBLE);
    							
    							if (YoutubeApiHelper.isLoggedIn(getActivity())) {
    								// Show the channel logo and name
    								String channelLogoUrl = YoutubeApiHelper.getChannelLogo();
    								if (channelLogoUrl != null) {
    									loginLogo.setVisibility(View.VISIBLE);
    									Glide.with(getContext())
                                                .load(channelLogoUrl)
												.apply(RequestOptions.circleCropTransform())
                                                .into(loginLogo);
    								} else {
    									loginLogo.setVisibility(View.GONE);
    								}
    								
    								String displayName = YoutubeApiHelper.getChannelDisplayName();
    								if (displayName != null) {
    									loginDisplayName.setVisibility(View.VISIBLE);
    									loginDisplayName.setText(displayName);
    								} else {
    									loginDisplayName.setVisibility(View.GONE);
    								}
    								
    								youtubeLoginButton.setText(R.string.live_stream_logout_label);
    								
    								if (screenStreamService.isTimeEnded() == false) {
	        							if (!screenStreamService.isPipelineUsed() || screenStreamService.getStreamingState().equals("PAUSED")) {
		    								if (playButton != null) {
			        							playButton.setVisibility(View.VISIBLE);
			        						}
		    							} else if (screenStreamService.getStreamingState().equals("PLAYING")) {
		    								if (pauseButton != null) {
			        							pauseButton.setVisibility(View.VISIBLE);
			        						}
		    							}
	        							
	        							if (stopButton != null) {
		        							stopButton.setVisibility(View.VISIBLE);
		        						}
    								}
    							} else {
    								loginLogo.setVisibility(View.GONE);
    								loginDisplayName.setVisibility(View.GONE);
    								
    								youtubeLoginButton.setText(R.string.youtube_login_label);
    								
    								if (!screenStreamService.isPipelineUsed()) {
										// Not logged in - hide the streaming controls
										if (playButton != null) {
			        						playButton.setVisibility(View.GONE);
			        					}
			        					if (pauseButton != null) {
			        						pauseButton.setVisibility(View.GONE);
			        					}
			        					if (stopButton != null) {
			        						stopButton.setVisibility(View.GONE);
			        					}
										
										screenStreamService.setMessage("ERROR//live_stream_youtube_login_error");
    								}
    							}
    						} else {
    							// Any other mode or RTMP service hides all three login buttons.
    							facebookLoginButton.setVisibility(View.GONE);
    							twitchLoginButton.setVisibility(View.GONE);
    							youtubeLoginButton.setVisibility(View.GONE);
    						}
    					}
    				}
				}
			});
		}
	}
	
	/**
	 * Applies a "TYPE//VALUE" message of the streaming pipeline to the controls on the UI thread.
	 */
	private void handleGstreamerMessage(final String newGstreamerMessage) {
		// Messages have the form "TYPE//VALUE". A null message, a detached fragment or a missing
		// activity is ignored.
		if (newGstreamerMessage != null && isAdded() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// For example "STATE//PAUSED" splits into "STATE" and "PAUSED"; the first part
					// picks the branch and the second the state.
					String gst_messages[] = newGstreamerMessage.split("//");
					
					final String mPipelineStatus = gst_messages[0];
					if (mPipelineStatus.equals("STATE")) {
						
						// READY is ignored, so the controls keep their state until the pipeline
						// reports PLAYING, PAUSED or STOPPED.
						if (isAdded() && gst_messages[1] != null && !gst_messages[1].equals("READY")) {
							
							if (gst_messages[1].equals("PLAYING")) {
								if (getActivity() != null) {
    								getActivity().runOnUiThread(new Runnable() {
    									public void run() {
    										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
						        			
    										// Controls are only changed while time remains and the
    										// pipeline is in use.
    										if (screenStreamService.isTimeEnded() == false && screenStreamService.isPipelineUsed()) {
    											if (playButton != null) {
						        					playButton.setEnabled(true);
						        				}
						        				if (pauseButton != null) {
						        					pauseButton.setEnabled(true);
						        				}
						        				if (stopButton != null) {
						        					stopButton.setEnabled(true);
						        				}
					        					// Playing selects play and hides it, and shows pause
					        					// in the same place, so the visible button always
					        					// offers the opposite action.
					        					playButton.setSelected(true);
					        					playButton.setVisibility(View.INVISIBLE);
					        					pauseButton.setSelected(false);
					        					pauseButton.setVisibility(View.VISIBLE);
					        					stopButton.setSelected(false);
					        					stopButton.setVisibility(View.VISIBLE);
    										}
    									}
    								});
								}
							} else if (gst_messages[1].equals("PAUSED")) {
								if (getActivity() != null) {
    								getActivity().runOnUiThread(new Runnable() {
    									public void run() {
    										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
						        			
    										if (screenStreamService.isTimeEnded() == false && screenStreamService.isPipelineUsed()) {
    											if (playButton != null) {
						        					playButton.setEnabled(true);
						        				}
						        				if (pauseButton != null) {
						        					pauseButton.setEnabled(true);
						        				}
						        				if (stopButton != null) {
						        					stopButton.setEnabled(true);
						        				}
					        					// The mirror of the PLAYING case: pause is selected
					        					// and hidden, and play is shown in its place.
					        					playButton.setSelected(false);
					        					playButton.setVisibility(View.VISIBLE);
					        					pauseButton.setSelected(true);
					        					pauseButton.setVisibility(View.INVISIBLE);
					        					stopButton.setSelected(false);
					        					stopButton.setVisibility(View.VISIBLE);
    										}
    									}
    								});
								}
							} else if (gst_messages[1].equals("STOPPED")) {
								if (getActivity() != null) {
    								getActivity().runOnUiThread(new Runnable() {
    									public void run() {
    										TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
						        			
    										// STOPPED only moves the selection to stop; enablement
    										// and visibility stay as they were.
    										playButton.setSelected(false);
    										pauseButton.setSelected(false);
    										stopButton.setSelected(true);
    									}
    								});
								}
							}
						}
					} else if (mPipelineStatus.equals("STREAMING_REQUEST_INIT")) {
						// While a streaming request is running the three controls are disabled;
						// the matching END message enables them again.
						if (playButton != null) {
        					playButton.setEnabled(false);
        				}
        				if (pauseButton != null) {
        					pauseButton.setEnabled(false);
        				}
        				if (stopButton != null) {
        					stopButton.setEnabled(false);
        				}
					} else if (mPipelineStatus.equals("STREAMING_REQUEST_END")) {
						if (playButton != null) {
        					playButton.setEnabled(true);
        				}
        				if (pauseButton != null) {
        					pauseButton.setEnabled(true);
        				}
        				if (stopButton != null) {
        					stopButton.setEnabled(true);
        				}
					}
				}
			});
		}
	}
	
	/**
	 * Asks the user for the screen capture permission when it is still missing.
	 */
	private void requestScreenCapture() {
		// The prompt opens only when the service is bound, has no MediaProjection yet and uses the
		// Java encoder, so a granted permission is not asked for again.
		if (screenStreamService != null && 
        		screenStreamService.getMediaProjection() == null && 
        		screenStreamService.isUseJavaEncoder()) {
			try {
				// Request code 4 brings the result back to onActivityResult, which passes it to
				// the service. A device without the capture activity is caught here.
				startActivityForResult(screenStreamService.getProjectionManager().createScreenCaptureIntent(), 4);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshPlusOne() {
		if (plusOneButton != null) {
			// The page URL is built from the package name. Request code 5 comes back to
			// onActivityResult, which calls this method again to refresh the button.
			String url = "https://market.android.com/details?id=" + getContext().getPackageName();
			plusOneButton.initialize(url, 5);
		}
	}
	
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// Called for each new preview frame once CameraHandler registers this fragment on the
		// texture.
		glSurfaceView.requestRender();

	}
	
	private GLSurfaceView glSurfaceView;
	
	/**
    * Handler for asynchronous message handling on the UI thread.
    */
	@SuppressWarnings("rawtypes")
	public static class CameraHandler extends Handler {
        public static final int MSG_SET_SURFACE_TEXTURE = 0;

        /**
         * Weak, so a queued message does not keep a destroyed fragment alive; a cleared or
         * collected reference makes handleMessage return early.
         */
        private WeakReference mWeakFragment;

        public CameraHandler(StreamingFragment fragment) {
            mWeakFragment = new WeakReference(fragment);
        }
        
        /**
         * Clearing the reference makes any message still queued do nothing.
         */
        public void invalidateHandler() {
            mWeakFragment.clear();
        }

        @Override 
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            
            StreamingFragment fragment = (StreamingFragment) mWeakFragment.get();
            if (fragment == null) {
                return;
            }

            switch (what) {
                case MSG_SET_SURFACE_TEXTURE:
                	Camera mCamera = CameraUtils.getCamera();
                    // The message's obj must be the SurfaceTexture to preview into; any other type
                    // fails the cast.
                    SurfaceTexture previewTexture = (SurfaceTexture) inputMessage.obj;
                    
                    // The fragment is registered as frame listener before the preview starts, so
                    // the first frames already trigger a render.
                    previewTexture.setOnFrameAvailableListener(fragment);
                    
                    // Without an open camera the listener is still set, but no preview starts.
                    if (mCamera != null) {
                    	try {
                    		mCamera.setPreviewTexture(previewTexture);
                    	} catch (IOException e) {
                    		e.printStackTrace();
                    	}
                    	mCamera.startPreview();
                    }
                    break;
                default:
                    // Any message code other than the one defined above throws.
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    	
    	// heightPixels changes when the device rotates, so the one-third height limit from
    	// onCreateView is worked out again here.
    	if (streamingImage != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels  * 33 / 100; // Limit the image to a third of the screen height
			streamingImage.setMaxHeight(height);
		}

	}
	
}
