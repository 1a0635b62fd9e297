/*
 * Turns NAMES replies into a channel member list and keeps the channel's Membership objects in
 * step with it. parseTarget picks the channel from each 353 line. accumulate creates or updates
 * one Membership per listed nick and records it, and deliver sends a NamesEvent to context
 * listeners and then to the channel's listeners. The changed flag tells listeners whether any new
 * member was stored.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class NamesHandler extends ReplyHandler {
  public final IrcDispatcher dispatcher;

  public NamesHandler(IrcDispatcher dispatcher, int[] arr, int body, int end) {
    super(arr, body, end);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object aData) {
    NamesData dat = (NamesData) aData;
    NamesEvent evt = new NamesEvent(dispatcher.context, dat.channel, dat.changed, dat.users);

    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onNames(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    // dispatch to the channel
    synchronized (dat.channel) {
      Iterator iter = dat.channel.listeners.iterator();
      while (iter.hasNext()) {
        ChannelListener l = (ChannelListener) iter.next();
        try {
          l.onNames(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String aChannelName) {
    return new NamesData(aChannelName);
  }

  // override to handle RPL_NAMREPLY replies
  @Override
  public String parseTarget(int aNum, String aStr1, String aArg3) {
    String channelName;

    // For 353 the first token is the own nick, and an optional "@", "*" or "=" marker comes before
    // the channel name. Example: "me = #java" gives "#java". Other numerics use the base class
    // rule.
    if (aNum == 353) {
      StringTokenizer tok = new StringTokenizer(LogHelper.joinWith(aStr1, " ", aArg3));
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

  @Override
  public void accumulate(Object aData, int aNum, String aStr1, String aArg3) {
    NamesData dat = (NamesData) aData;
    StringTokenizer tok = new StringTokenizer(LogHelper.joinWith(aStr1, " ", aArg3));
    // skip nickname
    tok.nextToken();
    // skip target
    String channelName = tok.nextToken();
    if (channelName.equals("@") || channelName.equals("*") || channelName.equals("=")) {
      channelName = tok.nextToken();
    }

    while (tok.hasMoreTokens()) {
      String token = tok.nextToken();
      int mode = 0;
      if (token.charAt(0) == '@') {
        mode = 2;
        token = token.substring(1);
      } else if (token.charAt(0) == '+') {
        token = token.substring(1);
        mode = 1;
      }

      User user = dispatcher.context.userByNick(token);
      Membership membership = (Membership) dat.channel.members.get(user.getNick());
      // A new Membership is stored only while the channel is in channelMap, and only then is
      // changed set. Either way it is added to users, so the event lists every nick seen.
      if (membership == null) {
        // create new membership
        membership = new Membership(dat.channel, user, mode);
        if (dispatcher.context.channelMap.containsKey(dat.channel.name)) {
          dat.channel.members.put(membership.getKey(), membership);
          dat.changed |= true;
        }
      } else {
        // alter membership flags according to this info
        if (membership.mode != mode) {
          membership.addMode(mode);
          dat.channel.fireModeChange(new ModeChangeEvent(dispatcher.context, dat.channel,
              membership));
        }
      }

      // add membership to data list
      dat.users.add(membership);
    }
  }

  @Override
  public String toString() {
    return "NAMEShandler";
  }

  /**
   * Holds one NAMES result. The channel is resolved once from the name given to newData, and users
   * keeps memberships in the order they were listed.
   */
  public class NamesData {
    public Channel channel;
    public boolean changed = false;
    public List users = new LinkedList();

    public NamesData(String chname) {
      this.channel = dispatcher.context.channelByName(chname);
    }

  }
}
