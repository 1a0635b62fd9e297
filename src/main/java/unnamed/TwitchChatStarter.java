package unnamed;

import android.util.Log;

import com.cyledex.screenstream.client.irc.TwitchIrcClient;
import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;

/** Connects the service's chat reader to the channel's IRC chat. */
public class TwitchChatStarter implements Runnable {
    public final ScreenStreamService service;
    public final String channel;

    public TwitchChatStarter(ScreenStreamService service, String channel) {
        this.service = service;
        this.channel = channel;
    }

    @Override
    public void run() {
        TwitchIrcClient client = new TwitchIrcClient(service);
        client.setChannel("#" + channel);
        service.chatConnector = client;
        try {
            client.actions();
        } catch (IOException e) {
            Log.e("TwitchChatStarter", "cannot connect to the chat", e);
        }
    }
}
