/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager.event;

import org.schwering.irc.manager.Message;
import org.schwering.irc.manager.User;

public class MessageEvent {
    private final User user;
    private final String destination;
    private final Message message;

    public MessageEvent(User user, String destination, Message message) {
        this.user = user;
        this.destination = destination;
        this.message = message;
    }

    public User getUser() {
        return user;
    }

    public String getDestination() {
        return destination;
    }

    public Message getMessage() {
        return message;
    }
}
