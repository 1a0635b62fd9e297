/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager.event;

public interface ConnectionListener {
    void userJoined(UserParticipationEvent event);

    void messageReceived(MessageEvent event);

    void noticeReceived(MessageEvent event);
}
