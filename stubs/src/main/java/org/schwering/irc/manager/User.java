/* Stand-in for the IRClib 2 "manager" layer (no version of it is served): a connection with listeners, handing the protocol on to the served org.schwering:irclib IRCConnection. */
package org.schwering.irc.manager;

public class User {
    private final String nick;

    public User(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }
}
