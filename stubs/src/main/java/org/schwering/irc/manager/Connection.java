/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager;

import org.schwering.irc.lib.IRCConnection;
import org.schwering.irc.lib.IRCEventAdapter;
import org.schwering.irc.lib.IRCUser;
import org.schwering.irc.manager.event.ConnectionListener;
import org.schwering.irc.manager.event.MessageEvent;
import org.schwering.irc.manager.event.UserParticipationEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Connection {
    private final IRCConnection connection;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public Connection(String host, int[] ports, boolean ssl, String pass, String nick, String username, String realname) {
        if (ssl) {
            throw new UnsupportedOperationException("SSL connections are not supported here");
        }
        connection = new IRCConnection(host, ports, pass, nick, username, realname);
        connection.setPong(true);
        connection.addIRCEventListener(new IRCEventAdapter() {
            @Override
            public void onJoin(String channel, IRCUser user) {
                for (ConnectionListener listener : listeners) {
                    listener.userJoined(new UserParticipationEvent(new User(user.getNick()), channel));
                }
            }

            @Override
            public void onPrivmsg(String target, IRCUser user, String message) {
                for (ConnectionListener listener : listeners) {
                    listener.messageReceived(new MessageEvent(new User(user.getNick()), target, new Message(message)));
                }
            }

            @Override
            public void onNotice(String target, IRCUser user, String message) {
                for (ConnectionListener listener : listeners) {
                    listener.noticeReceived(new MessageEvent(new User(user.getNick()), target, new Message(message)));
                }
            }
        });
    }

    public void setColors(boolean colors) {
        connection.setColors(colors);
    }

    public void setEncoding(String encoding) {
        connection.setEncoding(encoding);
    }

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void connect() throws IOException {
        connection.connect();
    }

    public void joinChannel(String channel) {
        connection.doJoin(channel);
    }

    public void sendPrivmsg(String target, String message) {
        connection.doPrivmsg(target, message);
    }

    /** Sends QUIT with the message, then closes the connection. */
    public void quit(String message) {
        if (connection.isConnected()) {
            connection.doQuit(message);
        }
        connection.close();
    }

    public boolean isConnected() {
        return connection.isConnected();
    }
}
