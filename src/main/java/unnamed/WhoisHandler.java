/*
 * Assembles the parts of a WHOIS reply for one user into a WhoisData and fires one WhoisEvent to
 * the context-wide listeners. newData looks up the user from its target. accumulate reads each
 * reply kind into its own fields, so the parts may arrive in any order. deliver marks the user
 * away when an away message was seen, turns the sign-on time into a Date and builds the event.
 */
package unnamed;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class WhoisHandler extends ReplyHandler {
  public final IrcDispatcher dispatcher;

  public WhoisHandler(IrcDispatcher dispatcher, int[] arr, int endNumeric) {
    super(arr, arr, endNumeric);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object data) {
    WhoisData whoisdat = (WhoisData) data;
    if (whoisdat.username != null && whoisdat.hostname != null) {
      whoisdat.user.getClass();
      whoisdat.user.getClass();
    }
    if (whoisdat.awayMessage != null) {
      whoisdat.user.setAway(true);
    }

    // A sign-on time of -1, set when parsing failed, gives a null Date.
    Date date = (whoisdat.signOnMillis != -1) ? new Date(whoisdat.signOnMillis) : null;

    Channel[] channelarr = null;

    // fire WhoisEvent
    WhoisEvent evt = new WhoisEvent(dispatcher.context, whoisdat.user, whoisdat.realName,
        whoisdat.awayMessage, whoisdat.serverName, whoisdat.serverInfo, whoisdat.isOperator, date,
        whoisdat.hasIdleInfo, whoisdat.idleMillis, channelarr, whoisdat.channels);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onWhois(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String arg) {
    return new WhoisData(arg);
  }

  /**
   * Every line starts with the own nick, which is stripped; the next word is the queried nick. It
   * resolves the user only when none was set yet and is stripped too, so str holds the parameters
   * after the nick.
   */
  @Override
  public void accumulate(Object data, int num, String arg, String arg2) {
    WhoisData whoisdat = (WhoisData) data;

    // skip own nickname
    String str = IrcDispatcher.stripFirstWord(arg);

    if (whoisdat.user == null) {
      String nickname = ReplyHandler.firstToken(str);
      whoisdat.user = dispatcher.context.userByNick(nickname);
    }
    str = IrcDispatcher.stripFirstWord(str);

    // RPL_WHOISUSER: user name and host are the next two words, and the real name is the trailing
    // text.
    if (num == 311) {
      StringTokenizer tok = new StringTokenizer(str);
      whoisdat.username = tok.nextToken();
      whoisdat.hostname = tok.nextToken();
      // arg2 in RPL_WHOISUSER is realname
      whoisdat.realName = arg2;

    } else if (num == 312) {
      // arg in RPL_WHOISSERVER is server name
      whoisdat.serverName = str;
      // arg2 in RPL_WHOISSERVER is server info
      whoisdat.serverInfo = arg2;

    } else if (num == 313) {
      // Presence of the line alone marks the user as an operator.
      whoisdat.isOperator = true;

    } else if (num == 317) {
      // Idle and sign-on times arrive in seconds and are stored in milliseconds. Each falls back
      // to -1 on its own, so a bad sign-on time keeps a good idle time. Example: "120 5000" gives
      // 120000 and 5000000. hasIdleInfo is set before parsing, so it is true even when both fail.
      whoisdat.hasIdleInfo = true;
      StringTokenizer tok = new StringTokenizer(str);
      try {
        String tmp = tok.nextToken();
        whoisdat.idleMillis = 1000 * Long.parseLong(tmp);
      } catch (Exception ex) {
        whoisdat.idleMillis = -1;
        ex.printStackTrace();
      }

      try {
        String tmp = tok.nextToken();
        whoisdat.signOnMillis = 1000 * Long.parseLong(tmp);
      } catch (Exception ex) {
        whoisdat.signOnMillis = -1;
        ex.printStackTrace();
      }

    } else if (num == 319) {
      // Channel names are taken whitespace-separated from the trailing text and kept as sent, rank
      // prefixes included. Several 319 lines append to the same list.
      StringTokenizer tok = new StringTokenizer(arg2);
      while (tok.hasMoreTokens()) {
        String chan = tok.nextToken();
        whoisdat.channels.add(chan);
      }

    } else if (num == 301) {
      // arg2 in RPL_AWAY is the away message
      whoisdat.awayMessage = arg2;
    }
  }

  @Override
  public String toString() {
    return "WHOIShandler";
  }

  /**
   * One WHOIS result. Fields stay null or false until their reply line arrives, and channels
   * collects every 319 entry.
   */
  public class WhoisData {
    public User user;
    public String username;
    public String hostname;
    public String realName;
    public String serverName;
    public String serverInfo;
    public String awayMessage;
    public boolean isOperator = false;
    public boolean hasIdleInfo = false;
    public long idleMillis;
    public long signOnMillis;
    public List channels = new LinkedList();

    public WhoisData(String username) {
      user = dispatcher.context.userByNick(username);
    }
  }
}
