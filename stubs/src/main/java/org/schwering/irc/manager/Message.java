/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager;

public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
