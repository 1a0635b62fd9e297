package unnamed;

import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;

/** The broadcast exists: its ingestion address and stream key become the YouTube target. */
public class YoutubeStreamCallback extends YoutubeLiveHelper.LiveCallback {
    public final ScreenStreamService service;

    public YoutubeStreamCallback(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("youtube_rtmp_stream_url_value", YoutubeLiveHelper.ingestionAddress)
                .putString("youtube_rtmp_stream_key_value", YoutubeLiveHelper.streamKey)
                .apply();
        service.applyStreamSettings();
        service.nativeInit();
    }

    @Override
    public void onError(String message) {
        service.setMessage("ERROR//live_stream_youtube_login_error");
    }
}
