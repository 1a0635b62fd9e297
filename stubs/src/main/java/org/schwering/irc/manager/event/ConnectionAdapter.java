/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager.event;

public class ConnectionAdapter implements ConnectionListener {
    @Override
    public void userJoined(UserParticipationEvent event) {
    }

    @Override
    public void messageReceived(MessageEvent event) {
    }

    @Override
    public void noticeReceived(MessageEvent event) {
    }
}
