package unnamed;

import android.graphics.Color;
import android.view.View;

import com.cyledex.screencast.R;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.utils.FacebookApiHelper;
import com.cyledex.screenstream.utils.NetworkHelper;

/**
 * Shows the streaming state: the last message, the banner and text for the mode, the sign-in
 * buttons for RTMP targets, the no-network error, the capture request, and the end of the free
 * time.
 */
public class ViewsUpdater implements Runnable {
    public final StreamingFragment fragment;

    public ViewsUpdater(StreamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenStreamService service = StreamingFragment.streamService;
        if (!fragment.isAdded() || service == null) {
            return;
        }
        if (service.lastStreamingMessage != null) {
            fragment.streamingMessageText.setText(service.lastStreamingMessage);
        }
        fragment.streamingErrorLayout.setVisibility(View.GONE);
        fragment.streamingWarningLayout.setVisibility(View.GONE);
        fragment.usbDebuggingLayout.setVisibility(View.GONE);
        if (service.networkMode != 6 && service.hostAddress == null) {
            fragment.startServiceInformationLayout.setVisibility(View.GONE);
            fragment.endTimeLayout.setVisibility(View.GONE);
            fragment.streamingLayout.setVisibility(View.VISIBLE);
            fragment.streamingErrorLayout.setVisibility(View.VISIBLE);
            fragment.streamingErrorMessage.setText(R.string.no_network_message);
            fragment.playButton.setEnabled(false);
            fragment.pauseButton.setEnabled(false);
            fragment.stopButton.setEnabled(false);
            return;
        }
        if (service.supportsProjection && service.projectionIntent == null) {
            // The capture permission is missing: tapping the panel asks again.
            fragment.streamingLayout.setVisibility(View.GONE);
            fragment.endTimeLayout.setVisibility(View.GONE);
            fragment.startServiceInformationLayout.setVisibility(View.VISIBLE);
            fragment.startServiceInformationLayout.setOnClickListener(view -> {
                service.frameIndex = 0;
                StreamingFragment.startScreenCapture(fragment);
            });
            return;
        }
        fragment.startServiceInformationLayout.setVisibility(View.GONE);
        if (service.needsRestart) {
            fragment.streamingLayout.setVisibility(View.GONE);
            fragment.endTimeLayout.setVisibility(View.VISIBLE);
            return;
        }
        fragment.endTimeLayout.setVisibility(View.GONE);
        fragment.streamingLayout.setVisibility(View.VISIBLE);
        fragment.timeExtendButton.setVisibility(!ScreenStreamActivity.premium && AppSettings.timeExtensionEnabled
                && NetworkHelper.isOnline(fragment.getActivity()) ? View.VISIBLE : View.GONE);
        fragment.buyProButton.setVisibility(ScreenStreamActivity.premium ? View.GONE : View.VISIBLE);
        fragment.streamingAdditionalMessage.setVisibility(View.GONE);

        String target = service.getRtmpService();
        fragment.facebookLoginButton.setVisibility(service.networkMode == 3 && target.equals("facebook") ? View.VISIBLE : View.GONE);
        fragment.twitchLoginButton.setVisibility(service.networkMode == 3 && target.equals("twitch") ? View.VISIBLE : View.GONE);
        fragment.youtubeLoginButton.setVisibility(service.networkMode == 3 && target.equals("youtube")
                && HelpDialogs.isYoutubeSignInEnabled(fragment.getActivity()) ? View.VISIBLE : View.GONE);
        fragment.loginDisplayName.setText(null);

        switch (service.networkMode) {
            case 3:
                boolean withApi = target.equals("facebook") || target.equals("twitch")
                        || (target.equals("youtube") && HelpDialogs.isYoutubeSignInEnabled(fragment.getActivity()));
                fragment.streamingInformationMessage.setText(withApi ? R.string.streaming_message_rtmp_with_api : R.string.streaming_message_rtmp);
                if (target.equals("twitch")) {
                    banner(R.drawable.ban_twitch, "#6441a5");
                    boolean signedIn = TwitchHelper.isSignedIn(fragment.getActivity());
                    fragment.twitchLoginButton.setText(signedIn ? R.string.live_stream_logout_label : R.string.twitch_login_label);
                    fragment.loginDisplayName.setText(signedIn ? TwitchHelper.login : null);
                } else if (target.equals("youtube")) {
                    banner(R.drawable.ban_youtube, "#b90000");
                    boolean signedIn = YoutubeLiveHelper.authState != null && YoutubeLiveHelper.authState.isAuthorized();
                    fragment.youtubeLoginButton.setText(signedIn ? R.string.live_stream_logout_label : R.string.youtube_login_label);
                    fragment.loginDisplayName.setText(signedIn ? YoutubeLiveHelper.broadcastTitle : null);
                } else if (target.equals("facebook")) {
                    banner(R.drawable.ban_facebook, "#4867aa");
                    fragment.loginDisplayName.setText(FacebookApiHelper.getDisplayName());
                } else {
                    banner(R.drawable.ban_rtmp, "#e1d228");
                }
                break;
            case 1:
            case 2:
                fragment.streamingInformationMessage.setText(fragment.getString(R.string.streaming_url_message, service.streamUrl));
                banner(service.networkMode == 1 ? R.drawable.ban_vlc_obs : R.drawable.ban_rtsp, service.networkMode == 1 ? "#ffffff" : "#55cb6b");
                if (!service.nativeIsPipelineUsed()) {
                    fragment.streamingAdditionalMessage.setText(service.networkMode == 1 ? R.string.streaming_message_tcp : R.string.streaming_message_rtsp);
                    fragment.streamingAdditionalMessage.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                fragment.streamingInformationMessage.setText(fragment.getString(R.string.file_recording_streaming_message, service.streamUrl));
                banner(R.drawable.ban_record, "#ec6060");
                break;
            default:
                fragment.streamingInformationMessage.setText(fragment.getString(R.string.streaming_url_message, service.streamUrl));
                banner(R.drawable.ban_http, "#1dc5cf");
                break;
        }
        if (service.isUsbEnabled()) {
            fragment.streamingTipsLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.streamingTipsLayout.setVisibility(View.GONE);
        }
        fragment.streamingInformationLayout.setOnClickListener(view -> {
            if (fragment.getActivity() instanceof ScreenStreamActivity) {
                ((ScreenStreamActivity) fragment.getActivity()).showConnectDeviceDialog();
            }
        });
    }

    private void banner(int drawable, String color) {
        fragment.streamingImage.setImageResource(drawable);
        fragment.streamingImage.setBackgroundColor(Color.parseColor(color));
    }
}
