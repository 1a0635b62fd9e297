package com.cyledex.screenstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cyledex.screencast.R;
import com.facebook.CallbackManager;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import unnamed.Consumer;
import unnamed.HelpDialogs;
import unnamed.StreamingFragment;
import unnamed.TwitchHelper;
import unnamed.YoutubeApiCallback;
import unnamed.YoutubeLiveHelper;

/**
 * The main screen: the Streaming and Logs tabs. Its statics are what the service and the helpers
 * read: the one instance, whether it is in front, the pro flag and the Facebook callback manager.
 * It also takes the answers of the YouTube and Twitch sign-in pages.
 */
public class ScreenStreamActivity extends FragmentActivity {
    public static final String ACTION_AUTH_GOOGLE = "com.cyledex.screencast.HANDLE_AUTHORIZATION_RESPONSE_GOOGLE";
    public static final String ACTION_AUTH_TWITCH = "com.cyledex.screencast.HANDLE_AUTHORIZATION_RESPONSE_TWITCH";
    private static final int REQUEST_SETUP = 7;

    public static Activity instance;
    public static boolean isRunning;
    /** The pro version; read from isScreenCastPro_value, so the free version stays false. */
    public static boolean premium;
    public static CallbackManager facebookCallbackManager;
    private static boolean inForeground;

    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isRunning = true;
        premium = getPreferences(MODE_PRIVATE).getBoolean("isScreenCastPro_value", false);
        facebookCallbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new ViewPagerFragment()).commit();
        }
        handleAuthorization(getIntent());
        // The first start asks for this device's name and a stream password; a new password
        // restarts the session, so the stream asks for it at once.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("skip_setup", false)) {
            startActivityForResult(new Intent(this, SetupActivity.class), REQUEST_SETUP);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleAuthorization(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        inForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETUP) {
            if (resultCode == RESULT_OK && StreamingFragment.streamService != null) {
                StreamingFragment.streamService.stopStream();
            }
            return;
        }
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** An intent is taken once, so a recreated screen does not sign in again. */
    private void handleAuthorization(Intent intent) {
        if (intent == null || intent.getBooleanExtra("USED_AUTH_INTENT", false)) {
            return;
        }
        if (ACTION_AUTH_GOOGLE.equals(intent.getAction())) {
            intent.putExtra("USED_AUTH_INTENT", true);
            handleGoogleAuthorization(intent);
        } else if (ACTION_AUTH_TWITCH.equals(intent.getAction())) {
            intent.putExtra("USED_AUTH_INTENT", true);
            TwitchHelper.handleAuthorizationResponse(this, intent);
        }
    }

    /**
     * The code is exchanged for tokens and the state saved (AuthStatePreference,
     * AUTH_STATE_GOOGLE); the channel's chat id and title are then read, and YoutubeLiveHelper's
     * callback hears how it ended.
     */
    private void handleGoogleAuthorization(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        if (response == null) {
            AuthorizationException ex = AuthorizationException.fromIntent(intent);
            if (YoutubeLiveHelper.callback != null) {
                YoutubeLiveHelper.callback.onError(ex != null ? ex.getMessage() : null);
            }
            return;
        }
        final AuthState state = new AuthState();
        state.update(response, null);
        final AuthorizationService service = new AuthorizationService(this);
        service.performTokenRequest(response.createTokenExchangeRequest(), (tokens, ex) -> {
            state.update(tokens, ex);
            if (ex != null) {
                if (YoutubeLiveHelper.callback != null) {
                    YoutubeLiveHelper.callback.onError(ex.getMessage());
                }
                return;
            }
            YoutubeLiveHelper.authState = state;
            getSharedPreferences("AuthStatePreference", MODE_PRIVATE).edit()
                    .putString("AUTH_STATE_GOOGLE", state.jsonSerializeString()).apply();
            state.performActionWithFreshTokens(service, new YoutubeApiCallback(this, new Consumer()));
        });
        service.dispose();
    }

    /** Settings, from the settings button. */
    public void showSettings(View view) {
        startActivity(new Intent(this, PreferenceActivity.class));
    }

    /** The pro version's store page. */
    public void showBuyProApp(View view) {
        HelpDialogs.openStore("google", this, getPackageName() + ".pro");
    }

    public void showInstructions(View view) {
        HelpDialogs.showInstructions(this);
    }

    /** How another device reaches the stream. */
    public void showConnectDeviceDialog() {
        String address = StreamingFragment.streamService != null ? StreamingFragment.streamService.streamUrl : null;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.connect_device_title)
                .setMessage(getString(R.string.connect_device_message, address))
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
        HelpDialogs.tintDialogTitle(dialog);
    }
}
