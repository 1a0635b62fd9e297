/*
 * Joins an IRC chat channel under a random anonymous nick and forwards joins, messages and notices
 * to a listener as timestamped text. Call actions() first, since it creates the connection that
 * shipInput and quit use. setChannel only affects later joins and sends. The listener may be null,
 * in which case events are ignored.
 */
package com.cyledex.screenstream.client.irc;

import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;

import org.schwering.irc.manager.Connection;
import org.schwering.irc.manager.event.ConnectionAdapter;
import org.schwering.irc.manager.event.MessageEvent;
import org.schwering.irc.manager.event.UserParticipationEvent;

public class TwitchIrcClient {

    private Connection connection;

    /**
     * This is the channel that actions() joins and shipInput addresses; a null channel skips the
     * join.
     */
    private String channel = "#examplechannel";

    private TwitchIrcClientMessageListener messageListener;

    public TwitchIrcClient(TwitchIrcClientMessageListener messageListener) {
    	this.messageListener = messageListener;
    }

    public void quit() {
    	if (connection != null) {
    		// Does nothing if actions() never created a connection.
    		connection.quit(null);
    	}
    }

    /**
     * Connects anonymously to the Twitch IRC server and joins the channel.
     *
     * @throws IOException
     */
    public void actions() throws IOException {
        // Anonymous Twitch nick/pass: "justinfan" followed by 14 random digits
    	SecureRandom rnd = new SecureRandom();
		StringBuilder sb = new StringBuilder(14);
		String chars = "0123456789";
		// nextInt(10) yields 0 to 9, an index into chars, so leading zeros are possible and the
		// suffix is always exactly 14 characters.
		for(int i = 0; i < 14; i++) {
			sb.append( chars.charAt( rnd.nextInt(chars.length())));
		}
		String nick = "justinfan" + sb.toString();

        // The same generated value fills all three identity arguments.
        // The system properties screencast.irc.host and screencast.irc.port point the chat at
        // another IRC server.
        connection = new Connection(System.getProperty("screencast.irc.host", "irc.twitch.tv"),
                new int[] { Integer.getInteger("screencast.irc.port", 6667) }, false, null, nick, nick,
                nick);

        connection.setColors(true);
        // Set before connect(), so it is in place for the first line exchanged.
        connection.setEncoding("UTF-8");

        connection.addConnectionListener(new ConnectionAdapter() {
            @Override
			public final void userJoined(UserParticipationEvent event) {
                super.userJoined(event);

                // Each handler builds one line from the sender's nick, for example "viewer42: hi"
                // for a message or "viewer42 (notice): text" for a notice, and stamps it with the
                // current time.
                String message = event.getUser().getNick() + " is joining";

                if (messageListener != null) {
                	messageListener.addChatMessage(new Date(), message);
                }
            }

            @Override
            public final void messageReceived(MessageEvent event) {
                super.messageReceived(event);

                String message = event.getUser().getNick() + ": " + event.getMessage().getText();

                if (messageListener != null) {
                	messageListener.addChatMessage(new Date(), message);
                }
            }

            @Override
			public final void noticeReceived(MessageEvent event) {
                super.noticeReceived(event);

                String message = event.getUser().getNick() + " (notice): " + event.getMessage().getText();

                if (messageListener != null) {
                	messageListener.addChatMessage(new Date(), message);
                }
            }
        });

        // connect() can throw IOException, which reaches the caller before any channel is joined.
        connection.connect();
        
        if (channel != null) {        
            connection.joinChannel(channel);
        }
    }

    /**
     * Sends a message to the channel.
     *
     * @param input input
     */
    public void shipInput(String input) {
        // Sends to the current channel, which may differ from the joined one if setChannel was
        // called later. It needs actions() to have run, since the connection is created there.
        connection.sendPrivmsg(channel, input);

        Log.d("ScreenStreamIrcClient", channel + "> " + input);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public interface TwitchIrcClientMessageListener {
    	void addChatMessage(Date time, CharSequence message);
    }
}
