/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager.event;

import org.schwering.irc.manager.User;

public class UserParticipationEvent {
    private final User user;
    private final String channel;

    public UserParticipationEvent(User user, String channel) {
        this.user = user;
        this.channel = channel;
    }

    public User getUser() {
        return user;
    }

    public String getChannel() {
        return channel;
    }
}
