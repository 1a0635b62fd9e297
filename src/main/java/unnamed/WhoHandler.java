/*
 * Turns WHO replies for a channel into per-member data and keeps channel memberships and away
 * flags current. The same numeric is passed as both start and body. parseTarget finds the channel,
 * and accumulate records one membership plus user name, real name and server name per line in four
 * parallel lists. deliver fires a WhoEvent to context listeners and then to the channel's
 * listeners.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WhoHandler extends ReplyHandler {
  public final IrcDispatcher dispatcher;

  public WhoHandler(IrcDispatcher dispatcher, int num, int end) {
    super(new int[] { num }, new int[] { num }, end);
    this.dispatcher = dispatcher;
  }

  /**
   * The four lists are passed side by side; index i in each describes the same member.
   */
  @Override
  public void deliver(Object aData) {
    WhoData wh = (WhoData) aData;
    WhoEvent evt = new WhoEvent(dispatcher.context, wh.channel, wh.changed, wh.users, wh.realNames,
        wh.userNames, wh.serverNames);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onWho(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    synchronized (wh.channel) {
      Iterator iter = wh.channel.listeners.iterator();
      while (iter.hasNext()) {
        ChannelListener l = (ChannelListener) iter.next();
        try {
          l.onWho(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String aChannelName) {
    return new WhoData(aChannelName);
  }

  @Override
  public String parseTarget(int aNum, String aStr1, String aArg3) {
    String channelName;
    // For 352 only the parameter part aStr1 is read: skip the own nick and an optional "@", "*" or
    // "=" marker. Example: "me #java u h s nick H" gives "#java".
    if (aNum == 352) {
      StringTokenizer tok = new StringTokenizer(aStr1);
      // skip nickname
      tok.nextToken();

      channelName = tok.nextToken();
      if (channelName.equals("@") || channelName.equals("*") || channelName.equals("=")) {
        channelName = tok.nextToken();
      }
    } else {
      channelName = super.parseTarget(aNum, aStr1, aArg3);
    }

    return channelName;
  }

  /**
   * Tokens come from parameters and trailing text joined, so the seven leading fields must all be
   * present or NoSuchElementException is thrown.
   */
  @Override
  public void accumulate(Object aData, int aNum, String aStr1, String aArg3) {
    WhoData dat = (WhoData) aData;
    StringTokenizer tok = new StringTokenizer(LogHelper.joinWith(aStr1, " ", aArg3));
    // skip params 1-2, the own nick and the channel
    tok.nextToken();
    tok.nextToken();

    // read params 3-7, skipping the host (4)
    String username = tok.nextToken();
    tok.nextToken();
    String serverName = tok.nextToken();
    String nickname = tok.nextToken();
    String flags = tok.nextToken();
    // real name is the trailing part without its first word
    String realName = IrcDispatcher.stripFirstWord(aArg3);

    int mode = 0;
    // The first flag character 'G' marks the user away. The last character gives the channel rank:
    // '@' is mode 2, '+' mode 1, anything else 0. Example: "G@" gives away and mode 2; "H" gives
    // present and mode 0.
    boolean away = (flags.charAt(0) == 'G');
    char sign = flags.charAt(flags.length() - 1);
    if (sign == '@') {
      mode = 2;
    } else if (sign == '+') {
      mode = 1;
    }

    User user = dispatcher.context.userByNick(nickname);
    user.getClass();
    Membership membership = (Membership) dat.channel.members.get(user.getNick());
    // A new member is stored only while the channel is in channelMap, which also sets changed. An
    // existing member with a different mode is updated and a ModeChangeEvent fires.
    if (membership == null) {
      membership = new Membership(dat.channel, user, mode);
      if (dispatcher.context.channelMap.containsKey(dat.channel.name)) {
        dat.channel.members.put(membership.getKey(), membership);
        dat.changed |= true;
      }
    } else {
      if (membership.mode != mode) {
        membership.addMode(mode);
        dat.channel.fireModeChange(new ModeChangeEvent(dispatcher.context, dat.channel, membership));
      }
    }
    // The away flag is set from every WHO line, so a returning user is marked present again.
    membership.user.setAway(away);

    dat.users.add(membership);
    dat.realNames.add(realName);
    dat.userNames.add(username);
    dat.serverNames.add(serverName);
  }

  @Override
  public String toString() {
    return "WHOhandler";
  }

  /**
   * One WHO result; the channel is resolved once from the name given to newData.
   */
  public class WhoData {
    public Channel channel;
    public boolean changed = false;
    public List users = new Vector();
    public List userNames = new Vector();
    public List realNames = new Vector();
    public List serverNames = new Vector();

    public WhoData(String aChannelName) {
      channel = dispatcher.context.channelByName(aChannelName);
    }
  }
}
