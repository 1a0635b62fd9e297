package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/** The stream key is known: the engine starts with the Twitch address and key. */
public class TwitchStreamCallback {
    public final ScreenStreamService service;

    public TwitchStreamCallback(ScreenStreamService service) {
        this.service = service;
    }

    public void onStreamKey(String streamKey) {
        service.applyStreamSettings();
        service.nativeInit();
    }

    public void onError(String message) {
        service.setMessage("ERROR//live_stream_twitch_login_error");
    }
}
