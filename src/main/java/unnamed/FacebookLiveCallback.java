package unnamed;

import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Answer to the live-video request: its stream_url is the whole RTMP address, kept as the
 * Facebook URL with no separate key, and the engine starts with it.
 */
public class FacebookLiveCallback implements GraphRequest.Callback {
    public final ScreenStreamService service;

    public FacebookLiveCallback(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        String streamUrl = response.getError() == null ? response.getJSONObject().optString("stream_url", null) : null;
        if (streamUrl == null) {
            service.setMessage("ERROR//error_facebook_live");
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("facebook_rtmp_stream_url_value", streamUrl)
                .putString("facebook_rtmp_stream_key_value", "")
                .apply();
        service.applyStreamSettings();
        service.nativeInit();
    }
}
