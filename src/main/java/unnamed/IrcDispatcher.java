/*
 * Turns parsed IRC traffic into events and keeps the channel and membership state in the shared
 * IrcContext up to date. Messages and notices are split into plain-text and CTCP parts and routed
 * to context-wide, per-user or per-channel listeners. Joins, parts, kicks, quits and nick changes
 * edit channel.members and context.channelMap before or after they notify. Numeric replies go
 * through onReply2, which offers each reply to every ReplyHandler field and to two inline
 * handlers, and fires a plain ReplyEvent only when none claims it. Every listener call is wrapped
 * so that one exception is printed and the loop goes on.
 */
package unnamed;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles all the IRC dispatch details.
 *
 * @see IrcContext
 */
public class IrcDispatcher implements MessageSink {
  /**
   * Shared state that every method reads: listener lists, the channel map, the connection and the
   * settings that decide splitting and auto-ban.
   */
  public IrcContext context;
  /**
   * Set true by onConnected and false by onDisconnect. handleNickError uses it to choose between
   * retrying the nickname and reporting the error.
   */
  public boolean connected = false;
  /**
   * Each handler is built with the reply numerics it takes part in. Here they are the topic
   * replies 332 and 331 and the topic setter reply 333.
   */
  public ReplyHandler topicHandler = new TopicHandler(this, new int[] { 332, 331, 333 }, 333);
  /**
   * Channel list replies: 321 starts the list, 322 is one channel, 323 ends it.
   */
  public ReplyHandler listHandler = new ListHandler(this, new int[] { 321, 322, 323 }, 322, 323);
  /**
   * Ban list replies: 367 is one ban entry and 368 ends the list.
   */
  public ReplyHandler banListHandler = new BanListHandler(this, new int[] { 367, 368 }, 367, 368);
  /**
   * WHOIS parts: user, server, channels, operator, idle, account and away lines, ended by 318.
   */
  public ReplyHandler whoisHandler = new WhoisHandler(this, new int[] { 311, 312, 319, 313, 317,
      330, 301 }, 318);
  /**
   * WHOWAS replies: 314 is one entry and 369 ends them.
   */
  public ReplyHandler whowasHandler = new WhowasHandler(this, new int[] { 314, 369 }, 314, 369);
  /**
   * NAMES replies: 353 lists members and 366 ends the list.
   */
  public ReplyHandler namesHandler = new NamesHandler(this, new int[] { 353, 366 }, 353, 366);
  /**
   * WHO replies: 352 is one member line and 315 ends the list.
   */
  public ReplyHandler whoHandler = new WhoHandler(this, 352, 315);
  /**
   * Message of the day: 375 starts it, 372 carries each line, 376 ends it.
   */
  public ReplyHandler motdHandler = new MotdHandler(this, 375, new int[] { 375, 372 }, 376);
  /**
   * INFO replies: 373 starts them, 371 is a line, 374 ends them.
   */
  public ReplyHandler infoHandler = new InfoHandler(this, new int[] { 373, 371, 374 }, 371, 374);
  /**
   * LINKS replies: 364 is one link and 365 ends the list.
   */
  public ReplyHandler linksHandler = new LinksHandler(this, new int[] { 364, 365 }, 364, 365);
  /**
   * STATS replies of several kinds, all ended by 219.
   */
  public ReplyHandler statsHandler = new StatsHandler(this, new int[] { 211, 212, 242, 213, 215,
      216, 241, 214, 218, 244, 243 }, 219);

  public IrcDispatcher(IrcContext context) {
    this.context = context;
  }

  /**
   * Return a copy of the passed-in string, with the first word removed.
   * @param msg the input string
   * @return a copy of the passed-in string with the first word removed
   */
  public static String stripFirstWord(String msg) {
    // Trimming first means leading blanks do not end the first word and the result never starts
    // with whitespace. Example: " ACTION waves hi " is trimmed to "ACTION waves hi". The loop
    // passes "ACTION", sees the space, switches to state 1 and returns "waves hi" from the 'w'.
    // One word, an empty string or a blank string never reach a non-blank character in state 1, so
    // each gives "".
    msg = msg.trim();
    int state = 0; // 0 = inside first word, 1 = whitespace after it
    for (int i = 0; i < msg.length(); i++) {
      if (state == 0 && Character.isWhitespace(msg.charAt(i))) {
        state = 1;
      } else if (state == 1 && !Character.isWhitespace(msg.charAt(i))) {
        return msg.substring(i);
      }
    }
    return "";
  }

  /**
   * Return the first word of a string. Words are separated by whitespace.
   * @param msg the input string
   * @return the first word of the passed-in string.
   */
  public static String firstWord(String msg) {
    // For non-null input the result is never null. A blank or empty string gives "" and a string
    // with no inner whitespace is returned whole. Example: "DCC SEND f" gives "DCC" and "PING"
    // gives "PING".
    msg = msg.trim();
    for (int i = 0; i < msg.length(); i++) {
      if (Character.isWhitespace(msg.charAt(i))) {
        return msg.substring(0, i);
      }
    }
    return msg;
  }

  // fires the mode event and applies op/voice changes to the members
  public void applyChannelModes(String channelName, Source by, ModeString modestring) {
    // Listeners get the whole ModeString before any membership is touched. After that only the
    // letters 'o' and 'v' change memberships; 'o' maps to flag 2, 'v' to flag 1, and every other
    // letter is skipped with continue.
    Channel channel = context.channelByName(channelName);
    User changer = context.userOf(by);
    ModeEvent mevent = new ModeEvent(context, channel, modestring);
    context.fireModeEvent(mevent);
    channel.fireModes(mevent);
    // The i-th sign, letter and argument are read together, so modestring.args must line up index
    // by index with letters. Example: signs "+-", letters "ov" and args alice, bob first apply
    // flag 2 to alice, then clear flag 1 on bob.
    for (int i = 1; i <= modestring.signs.length; i++) {
      char sign = modestring.signs[i - 1];
      char letter = modestring.letters[i - 1];
      int modeflag = 0;
      if (letter == 'o') {
        modeflag = 2;
      } else if (letter == 'v') {
        modeflag = 1;
      } else {
        continue;
      }
      String targetNick = modestring.args[i - 1];
      Membership membership = channel.memberByNick(targetNick);
      // The old value is kept so that a ModeChangeEvent fires only when the bits really change.
      // Example: "-o" on mode 3 leaves 3 & ~2 = 1 and fires, while "-v" on mode 0 leaves 0 and
      // fires nothing.
      int oldValue = membership.mode;
      if (sign == '+') {
        membership.addMode(modeflag);
      } else if (sign == '-') {
        membership.mode = oldValue & (~modeflag);
      }
      if (membership.mode != oldValue) {
        channel.fireModeChange(new ModeChangeEvent(context, channel, membership));
      }
    }
  }

  public void dispatchMessage(Source source, String target, String text) {
    // Looks up the sender from its source and the receiver from the target nick, then notifies
    // only context-wide IrcListeners through onMessage; no channel listener sees this event.
    User sender = context.userOf(source);
    User receiver = context.userByNick(target);
    MessageEvent mevent = new MessageEvent(context, sender, receiver, text);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onMessage(mevent);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void onNickChange(Source target, String newName) {
    // The nick is overwritten on the shared User object, so the old name must be read first; the
    // event carries it for listeners.
    User sender = context.userOf(target);
    String oldName = sender.getNick();

    sender.nick = newName;
    NickChangeEvent evt = new NickChangeEvent(context, sender, oldName);

    // cull old nicknames from channels
    Iterator chanIter = context.channels().iterator();
    while (chanIter.hasNext()) {
      Channel channel = (Channel) chanIter.next();
      // Members are keyed by nick, so an entry still under the old nick is removed and passed to
      // channel.rekey instead of being left under a stale key.
      if (channel.members.containsKey(oldName)) {
        Membership membership = (Membership) channel.members.remove(oldName);
        channel.rekey(membership);
      }
    }

    // Context-wide listeners hear of the change before any channel listener does.
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onNickChange(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    // dispatch event to all channels
    Iterator it = context.channels().iterator();
    while (it.hasNext()) {
      Channel channel = (Channel) it.next();
      // Channels are matched with the nick as it is after the change, so only channels whose
      // member map holds the new name are notified.
      if (channel.members.containsKey(sender.getNick())) {
        synchronized (channel) {
          Iterator iter = channel.listeners.iterator();
          while (iter.hasNext()) {
            ChannelListener l = (ChannelListener) iter.next();
            try {
              l.onNickChange(evt);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }
  }

  public void handleMessages(String areg1, Source areg2, String areg3) {
    // With splitting off, the whole text goes out as a single TextEvent. With splitting on,
    // MessageSplitter.split breaks it into parts and each part is routed by its position.
    if (context.splitMessages) {
      User user = context.userOf(areg2);
      List msgs = MessageSplitter.split(areg3);
      Iterator iter = msgs.iterator();
      // i counts every part, null ones included. Even positions are treated as plain text and odd
      // positions as CTCP payloads. Example: parts "hi ", "ACTION waves", " bye" give a TextEvent,
      // an ActionEvent with rest "waves", then a TextEvent.
      int i = 0;
      String target = areg1;
      // Channel targets fire both the context method and the channel's own method; the else branch
      // fires the context method and its per-user counterpart.
      if (ChannelRules.isChannel(target)) {
        Channel channel = context.channelByName(target);
        while (iter.hasNext()) {
          String msg = (String) iter.next();
          if (msg != null) {
            if (i % 2 == 0) {
              TextEvent event = new TextEvent(context, user, channel, new Text(context, msg));
              context.firePrivmsg(event);
              channel.firePrivmsg(event);
            } else {
              try {
                // The first word picks the CTCP type and the rest is passed through unchanged.
                // Example: "DCC SEND f 1 2" gives type "DCC", and firstWord(rest) "SEND" picks the
                // DCC send branch. A DCC that is neither SEND nor CHAT falls through to the
                // generic event.
                String type = firstWord(msg);
                String rest = stripFirstWord(msg);
                if (type == null) {
                  GenericEvent event = new GenericEvent(context, user, channel, type, rest);
                  context.fireGeneric(event);
                  channel.fireGeneric(event);
                } else if (type.equals("ACTION")) {
                  ActionEvent event = new ActionEvent(context, user, channel, type, rest);
                  context.fireAction(event);
                  channel.fireAction(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("SEND")) {
                  DccSendEvent event = new DccSendEvent(context, user, channel, type, rest);
                  context.fireDccSend(event);
                  channel.fireDccSend(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("CHAT")) {
                  DccChatEvent event = new DccChatEvent(context, user, channel, type, rest);
                  context.fireDccChat(event);
                  channel.fireDccChat(event);
                } else if (type.equals("SED")) {
                  SedEvent event = new SedEvent(context, user, channel, type, rest);
                  context.fireSed(event);
                  channel.fireSed(event);
                } else if (type.equals("FINGER")) {
                  FingerEvent event = new FingerEvent(context, user, channel, type, rest);
                  // From FINGER on, the channel branch calls the context fire method and then
                  // walks channel.ctcpListeners itself, under a lock on the channel and with a try
                  // block per listener.
                  context.fireFinger(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onFinger(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("VERSION")) {
                  VersionEvent event = new VersionEvent(context, user, channel, type, rest);
                  context.fireVersion(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onVersion(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("SOURCE")) {
                  SourceEvent event = new SourceEvent(context, user, channel, type, rest);
                  context.fireSource(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onSource(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("USERINFO")) {
                  UserInfoEvent event = new UserInfoEvent(context, user, channel, type, rest);
                  context.fireUserInfo(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onUserInfo(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("CLIENTINFO")) {
                  ClientInfoEvent event = new ClientInfoEvent(context, user, channel, type, rest);
                  context.fireClientInfo(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onClientInfo(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("ERRMSG")) {
                  ErrorEvent event = new ErrorEvent(context, user, channel, type, rest);
                  context.fireErrorMessage(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onError(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("PING")) {
                  PingEvent event = new PingEvent(context, user, channel, type, rest);
                  context.firePing(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onPing(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("TIME")) {
                  TimeEvent event = new TimeEvent(context, user, channel, type, rest);
                  context.fireTime(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onTime(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else {
                  GenericEvent event = new GenericEvent(context, user, channel, type, rest);
                  context.fireGeneric(event);
                  channel.fireGeneric(event);
                }
              } catch (Exception ex) {
                System.err.println("Error with msg='" + msg + "':");
                ex.printStackTrace();
              }
            }
          }
          // Runs for null parts too, so a skipped part still shifts the parity of the parts after
          // it.
          i++;
        }
      } else {
        // Private target: the receiver is the User named by the target, and events go to
        // context-wide and per-user listeners.
        User usr2 = context.userByNick(target);
        while (iter.hasNext()) {
          String msg = (String) iter.next();
          if (msg != null) {
            if (i % 2 == 0) {
              TextEvent event = new TextEvent(context, user, usr2, new Text(context, msg));
              context.firePrivmsg(event);
              context.firePrivmsgUser(event);
            } else {
              try {
                String type = firstWord(msg);
                String rest = stripFirstWord(msg);
                if (type == null) {
                  GenericEvent event = new GenericEvent(context, user, usr2, type, rest);
                  context.fireGeneric(event);
                  context.fireUserGeneric(event);
                } else if (type.equals("ACTION")) {
                  ActionEvent event = new ActionEvent(context, user, usr2, type, rest);
                  context.fireAction(event);
                  context.fireUserAction(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("SEND")) {
                  DccSendEvent event = new DccSendEvent(context, user, usr2, type, rest);
                  context.fireDccSend(event);
                  context.fireUserDccSend(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("CHAT")) {
                  DccChatEvent event = new DccChatEvent(context, user, usr2, type, rest);
                  context.fireDccChat(event);
                  context.fireUserDccChat(event);
                } else if (type.equals("SED")) {
                  SedEvent event = new SedEvent(context, user, usr2, type, rest);
                  context.fireSed(event);
                  context.fireUserSed(event);
                } else if (type.equals("FINGER")) {
                  FingerEvent event = new FingerEvent(context, user, usr2, type, rest);
                  context.fireFinger(event);

                  // FINGER, VERSION and SOURCE in private messages walk context.ctcpListeners
                  // directly. USERINFO and the types after it use the context's fireUser methods
                  // instead.
                  synchronized (context.ctcpListeners) {
                    Iterator iter2 = context.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onFinger(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("VERSION")) {
                  VersionEvent event = new VersionEvent(context, user, usr2, type, rest);
                  context.fireVersion(event);

                  synchronized (context.ctcpListeners) {
                    Iterator iter2 = context.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onVersion(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("SOURCE")) {
                  SourceEvent event = new SourceEvent(context, user, usr2, type, rest);
                  context.fireSource(event);

                  synchronized (context.ctcpListeners) {
                    Iterator iter2 = context.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onSource(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("USERINFO")) {
                  UserInfoEvent event = new UserInfoEvent(context, user, usr2, type, rest);
                  context.fireUserInfo(event);
                  context.fireUserUserInfo(event);
                } else if (type.equals("CLIENTINFO")) {
                  ClientInfoEvent event = new ClientInfoEvent(context, user, usr2, type, rest);
                  context.fireClientInfo(event);
                  context.fireUserClientInfo(event);
                } else if (type.equals("ERRMSG")) {
                  ErrorEvent event = new ErrorEvent(context, user, usr2, type, rest);
                  context.fireErrorMessage(event);
                  context.fireUserError(event);
                } else if (type.equals("PING")) {
                  PingEvent event = new PingEvent(context, user, usr2, type, rest);
                  context.firePing(event);
                  context.fireUserPing(event);
                } else if (type.equals("TIME")) {
                  TimeEvent event = new TimeEvent(context, user, usr2, type, rest);
                  context.fireTime(event);
                  context.fireUserTime(event);
                } else {
                  GenericEvent event = new GenericEvent(context, user, usr2, type, rest);
                  context.fireGeneric(event);
                  context.fireUserGeneric(event);
                }
              } catch (Exception ex) {
                System.err.println("Error with msg='" + msg + "':");
                ex.printStackTrace();
              }
            }
          }
          i++;
        }
      }
    } else {
      // Unsplit path: the text is wrapped once and routed by whether the target names a channel.
      User user = context.userOf(areg2);
      Text text = new Text(context, areg3);
      if (ChannelRules.isChannel(areg1)) {
        Channel channel = context.channelByName(areg1);
        TextEvent event = new TextEvent(context, user, channel, text);
        context.firePrivmsg(event);
        channel.firePrivmsg(event);
      } else {
        User usr2 = context.userByNick(areg1);
        TextEvent event = new TextEvent(context, user, usr2, text);
        context.firePrivmsg(event);
        context.firePrivmsgUser(event);
      }
    }
  }

  public void onPart(String areg1, Source areg2, String areg3) {
    // Builds a ChannelEvent of kind 2 with the part reason. If the local user left, only the
    // self-channel event fires, and the channel is dropped from channelMap so it is no longer
    // listed. For anyone else, context and channel listeners are told first and the membership is
    // removed afterwards, so listeners can still find the member.
    Channel channel = context.channelByName(areg1);
    User user = context.userOf(areg2);
    ChannelEvent evt = new ChannelEvent(context, channel, user, 2, new Text(
        context, areg3));
    if (user.matchesNick(context.connection.nickname)) {
      context.fireSelfChannelEvent(evt);
      Membership memoir = (Membership) channel.members.remove(user.getNick());
      context.channelMap.remove(channel.name);
    } else {
      context.fireChannelEvent(evt);
      channel.fireChannelEvent(evt);
      Membership memoir = (Membership) channel.members.remove(user.getNick());
    }
  }

  public void onServerMessage(String areg1) {
    // A server message becomes a ServerMessageEvent delivered to onStatus of each context-wide
    // listener.
    ServerMessageEvent evt = new ServerMessageEvent(context, areg1);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onStatus(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void handleNotices(String arg1, Source arg2, String arg3) {
    // Routes notices the same way handleMessages routes messages, with notice variants. Plain
    // parts fire notice events, unknown CTCP types fire GenericNoticeEvent, and FINGER through
    // TIME become reply events such as FingerReplyEvent. ACTION, DCC and SED parts fire the same
    // event types as in messages.
    if (context.splitMessages) {
      User user = context.userOf(arg2);
      List msgs = MessageSplitter.split(arg3);
      Iterator iter = msgs.iterator();
      int i = 0;
      if (ChannelRules.isChannel(arg1)) {
        Channel channel = context.channelByName(arg1);
        while (iter.hasNext()) {
          String msg = (String) iter.next();
          if (msg != null) {
            // Even positions are plain notice text, odd positions CTCP replies, the same parity
            // rule as in handleMessages.
            if (i % 2 == 0) {
              TextEvent event = new TextEvent(context, user, channel, new Text(context, msg));
              context.fireNotice(event);
              channel.fireNotice(event);
            } else {
              try {
                String type = firstWord(msg);
                String rest = stripFirstWord(msg);
                if (type == null) {
                  GenericNoticeEvent event = new GenericNoticeEvent(context, user, channel, type,
                      rest);
                  context.fireGenericNotice(event);
                  channel.fireGenericNotice(event);
                } else if (type.equals("ACTION")) {
                  ActionEvent event = new ActionEvent(context, user, channel, type, rest);
                  context.fireAction(event);
                  channel.fireAction(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("SEND")) {
                  DccSendEvent event = new DccSendEvent(context, user, channel, type, rest);
                  context.fireDccSend(event);
                  channel.fireDccSend(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("CHAT")) {
                  DccChatEvent event = new DccChatEvent(context, user, channel, type, rest);
                  context.fireDccChat(event);
                  channel.fireDccChat(event);
                } else if (type.equals("SED")) {
                  SedEvent event = new SedEvent(context, user, channel, type, rest);
                  context.fireSed(event);
                  channel.fireSed(event);
                } else if (type.equals("FINGER")) {
                  FingerReplyEvent event = new FingerReplyEvent(context, user, channel, type, rest);
                  context.fireFingerReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onFingerReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("VERSION")) {
                  VersionReplyEvent event = new VersionReplyEvent(context, user, channel, type,
                      rest);
                  context.fireVersionReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onVersionReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("SOURCE")) {
                  SourceReplyEvent event = new SourceReplyEvent(context, user, channel, type, rest);
                  context.fireSourceReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onSourceReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("USERINFO")) {
                  UserInfoReplyEvent event = new UserInfoReplyEvent(context, user, channel, type,
                      rest);
                  context.fireUserInfoReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onUserInfoReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("CLIENTINFO")) {
                  ClientInfoReplyEvent event = new ClientInfoReplyEvent(context, user, channel,
                      type, rest);
                  context.fireClientInfoReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onClientInfoReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("ERRMSG")) {
                  ErrorReplyEvent event = new ErrorReplyEvent(context, user, channel, type, rest);
                  context.fireErrorReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onErrorReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("PING")) {
                  PingReplyEvent event = new PingReplyEvent(context, user, channel, type, rest);
                  context.firePingReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onPingReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("TIME")) {
                  TimeReplyEvent event = new TimeReplyEvent(context, user, channel, type, rest);
                  context.fireTimeReply(event);

                  synchronized (channel) {
                    Iterator iter2 = channel.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onTimeReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else {
                  GenericNoticeEvent event = new GenericNoticeEvent(context, user, channel, type,
                      rest);
                  context.fireGenericNotice(event);
                  channel.fireGenericNotice(event);
                }
              } catch (Exception ex) {
                // A malformed part is printed and skipped; the remaining parts are still
                // processed.
                System.err.println("Error with msg='" + msg + "':");
                ex.printStackTrace();
              }
            }
          }
          // Counted for null parts too, keeping parity tied to position in the split list.
          i++;
        }
      } else {
        // Private notice: the receiver is looked up by nick and the user-level fire methods are
        // used.
        User usr2 = context.userByNick(arg1);
        while (iter.hasNext()) {
          String msg = (String) iter.next();
          if (msg != null) {
            if (i % 2 == 0) {
              TextEvent event = new TextEvent(context, user, usr2, new Text(context, msg));
              context.fireNotice(event);
              context.fireNoticeUser(event);
            } else {
              try {
                String type = firstWord(msg);
                String rest = stripFirstWord(msg);
                if (type == null) {
                  GenericNoticeEvent event = new GenericNoticeEvent(context, user, usr2, type, rest);
                  context.fireGenericNotice(event);
                  context.fireUserGenericNotice(event);
                } else if (type.equals("ACTION")) {
                  ActionEvent event = new ActionEvent(context, user, usr2, type, rest);
                  context.fireAction(event);
                  context.fireUserAction(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("SEND")) {
                  DccSendEvent event = new DccSendEvent(context, user, usr2, type, rest);
                  context.fireDccSend(event);
                  context.fireUserDccSend(event);
                } else if (type.equals("DCC") && firstWord(rest).equals("CHAT")) {
                  DccChatEvent event = new DccChatEvent(context, user, usr2, type, rest);
                  context.fireDccChat(event);
                  context.fireUserDccChat(event);
                } else if (type.equals("SED")) {
                  SedEvent event = new SedEvent(context, user, usr2, type, rest);
                  context.fireSed(event);
                  context.fireUserSed(event);
                } else if (type.equals("FINGER")) {
                  FingerReplyEvent event = new FingerReplyEvent(context, user, usr2, type, rest);
                  context.fireFingerReply(event);

                  // FINGER, VERSION and SOURCE replies walk context.ctcpListeners under a lock on
                  // that list, while the later types go through the context's fireUser methods.
                  synchronized (context.ctcpListeners) {
                    Iterator iter2 = context.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onFingerReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("VERSION")) {
                  VersionReplyEvent event = new VersionReplyEvent(context, user, usr2, type, rest);
                  context.fireVersionReply(event);

                  synchronized (context.ctcpListeners) {
                    Iterator iter2 = context.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onVersionReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("SOURCE")) {
                  SourceReplyEvent event = new SourceReplyEvent(context, user, usr2, type, rest);
                  context.fireSourceReply(event);

                  synchronized (context.ctcpListeners) {
                    Iterator iter2 = context.ctcpListeners.iterator();
                    while (iter2.hasNext()) {
                      CtcpListener l = (CtcpListener) iter2.next();
                      try {
                        l.onSourceReply(event);
                      } catch (Exception ex) {
                        ex.printStackTrace();
                      }
                    }
                  }
                } else if (type.equals("USERINFO")) {
                  UserInfoReplyEvent event = new UserInfoReplyEvent(context, user, usr2, type, rest);
                  context.fireUserInfoReply(event);
                  context.fireUserUserInfoReply(event);
                } else if (type.equals("CLIENTINFO")) {
                  ClientInfoReplyEvent event = new ClientInfoReplyEvent(context, user, usr2, type,
                      rest);
                  context.fireClientInfoReply(event);
                  context.fireUserClientInfoReply(event);
                } else if (type.equals("ERRMSG")) {
                  ErrorReplyEvent event = new ErrorReplyEvent(context, user, usr2, type, rest);
                  context.fireErrorReply(event);
                  context.fireUserErrorReply(event);
                } else if (type.equals("PING")) {
                  PingReplyEvent event = new PingReplyEvent(context, user, usr2, type, rest);
                  context.firePingReply(event);
                  context.fireUserPingReply(event);
                } else if (type.equals("TIME")) {
                  TimeReplyEvent event = new TimeReplyEvent(context, user, usr2, type, rest);
                  context.fireTimeReply(event);
                  context.fireUserTimeReply(event);
                } else {
                  GenericNoticeEvent event = new GenericNoticeEvent(context, user, usr2, type, rest);
                  context.fireGenericNotice(event);
                  context.fireUserGenericNotice(event);
                }
              } catch (Exception ex) {
                System.err.println("Error with msg='" + msg + "':");
                ex.printStackTrace();
              }
            }
          }
          i++;
        }
      }
    } else {
      // Without splitting, the notice text is fired once, to the channel or to the user it names.
      User user = context.userOf(arg2);
      Text text = new Text(context, arg3);
      if (ChannelRules.isChannel(arg1)) {
        Channel channel = context.channelByName(arg1);
        TextEvent event = new TextEvent(context, user, channel, text);
        context.fireNotice(event);
        channel.fireNotice(event);
      } else {
        User usr2 = context.userByNick(arg1);
        TextEvent event = new TextEvent(context, user, usr2, text);
        context.fireNotice(event);
        context.fireNoticeUser(event);
      }
    }
  }

  public void onQuit(Source areg1, String areg2) {
    // Both branches build ChannelEvents of kind 8 with the quit text. When the local user quits,
    // matched case-insensitively against the connection nickname, each channel gets a self-channel
    // event and is removed from the context. For another user, one context-wide event with a null
    // channel fires first.
    User user = (User) context.userOf(areg1);
    Iterator it;

    if (user.getNick().equalsIgnoreCase(context.connection.nickname)) {
      it = context.channels().iterator();
      while (it.hasNext()) {
        Channel channel = (Channel) it.next();
        Text text = new Text(context, areg2);
        ChannelEvent evt = new ChannelEvent(context, channel, user, 8, text);
        context.fireSelfChannelEvent(evt);
        context.removeChannel(channel);
      }
    } else {
      Text text = new Text(context, areg2);
      ChannelEvent evt = new ChannelEvent(context, null, user, 8, text);
      context.fireChannelEvent(evt);

      // cull this user
      it = context.channels().iterator();
      while (it.hasNext()) {
        Channel channel = (Channel) it.next();

        // A fresh event is built per channel so each carries its own channel. Only channels that
        // list the user are notified, and the member is removed after notification.
        text = new Text(context, areg2);
        evt = new ChannelEvent(context, channel, user, 8, text);
        if (channel.members.containsKey(user.getNick())) {
          channel.fireChannelEvent(evt);
          Membership memoir = (Membership) channel.members.remove(user.getNick());
        }
      }
    }

  }

  public void onConnected() {
    // The flag is set before listeners run, so a listener already sees the dispatcher as connected
    // and later nick errors go to listeners instead of being retried.
    connected = true;
    ConnectEvent evt = new ConnectEvent(context);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onConnect(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void onReply2(int num, String aStr, String aArg3) {
    // Every reply is printed to standard output before any handler sees it.
    System.out.println("onReply(" + num + "," + aStr + "," + aArg3 + ")");
    boolean done = false;
    // The non-short-circuit | makes sure every handler is offered each reply, even after one has
    // claimed it. Each call sits in its own try block, so one handler that throws does not keep
    // the others from running.
    try {
      done = done | whoisHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | whowasHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | namesHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | whoHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | topicHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | listHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | banListHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      // Two replies are handled inline instead of by handler objects: 324 channel modes and 341
      // invites.
      done = done | handleChannelModeIs(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | motdHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | infoHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | linksHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | handleInviting(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    try {
      done = done | statsHandler.handle(num, aStr, aArg3);
    } catch (Exception aE) {
      aE.printStackTrace();
    }
    // Only when no handler returned true is the raw reply passed to listeners as a ReplyEvent.
    if (!done) {
      // dispatch actual reply
      ReplyEvent evt = new ReplyEvent(context, num, aStr, aArg3);
      synchronized (context.listeners) {
        Iterator iter = context.listeners.iterator();
        while (iter.hasNext()) {
          IrcListener l = (IrcListener) iter.next();
          try {
            l.onReply(evt);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  public void onPrivmsg(String arg1, Source arg2, String arg3) {
    // A blank but non-null text gives a null Text, while null itself is still wrapped. The message
    // is stamped with the current time. Context listeners hear first, then the channel's.
    Channel channel = context.channelByName(arg1);
    Text text = (arg3 == null || arg3.trim().length() > 0) ? new Text(context, arg3) : null;
    User user = context.userOf(arg2);
    Date date = new Date();
    TextMessage message = new TextMessage(channel, text, user, date);
    TopicEvent textev = new TopicEvent(context, message);
    // dispatch to context listeners
    context.fireText(textev);
    // dispatch to channel listeners
    channel.fireText(textev);
  }

  public void fireEvent(String attr1, String attr2, String attr3, String attr4) {
    // Packs the four strings in order into an Object array and passes one FireEvent to every
    // handler in context.handlers, locked on that list.
    Object[] params = new Object[] { attr1, attr2, attr3, attr4 };
    FireEvent evt = new FireEvent(context, params);

    synchronized (context.handlers) {
      Iterator iter = context.handlers.iterator();
      while (iter.hasNext()) {
        EventHandler handler = (EventHandler) iter.next();
        try {
          handler.handle(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public final boolean handleChannelModeIs(int num, String aStr, String aArg3) {
    // Only reply 324 is claimed; any other numeric returns false so onReply2 keeps looking.
    if (num != 324) {
      return false;
    }

    // Example: aStr "me #java" and aArg3 "+nt" join to "me #java +nt". The first strip gives
    // "#java +nt", so the channel is "#java", and the second strip leaves "+nt" for the
    // ModeString.
    String str = aStr + " " + aArg3;
    str = stripFirstWord(str);
    String channelName = firstWord(str);
    Channel channel = context.channelByName(channelName);
    str = stripFirstWord(str);
    ModeString modestr = new ModeString(str);
    ModeEvent mevt = new ModeEvent(context, channel, modestr);
    context.fireModeEvent(mevt);
    channel.fireModes(mevt);

    return true;
  }

  public final boolean handleInviting(int num, String aStr, String aArg3) {
    // Only reply 341 is claimed. The first token is taken as the inviting user, and of the next
    // two, whichever passes ChannelRules.isChannel is the channel and the other is the invited
    // user. Example: "me bob #java" gives inviter me, user bob and channel #java; "me #java bob"
    // gives the same. Fewer than three tokens throws NoSuchElementException, which onReply2
    // catches and prints.
    if (num != 341) {
      return false;
    }
    StringTokenizer tok = new StringTokenizer(LogHelper.joinWith(aStr, " ", aArg3));
    User chnil = context.userByNick(tok.nextToken());
    String arg1 = tok.nextToken();
    String arg2 = tok.nextToken();
    
    Channel channel;
    User user;
    if (ChannelRules.isChannel(arg1)) {
      channel = context.channelByName(arg1);
      user = context.userByNick(arg2);
    } else {
      user = context.userByNick(arg1);
      channel = context.channelByName(arg2);
    }
    
    InviteEvent evt = new InviteEvent(context, channel, chnil, user);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onInviting(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return true;
  }

  public void onDisconnect() {
    // Listeners are told before channelMap is cleared, so they can still see the joined channels
    // while handling the disconnect.
    connected = false;
    ConnectEvent evt = new ConnectEvent(context);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onDisconnect(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    synchronized (context.channelMap) {
      context.channelMap.clear();
    }
  }

  public void handleNickError(int num, String arg) {
    // Before registration, 431, 432 and 433 trigger a nickname retry and any other numeric is
    // ignored; after registration every nick error is passed to listeners. The attempt counter
    // lives on context.nickRetry, so it persists between calls.
    if (!connected) {
      switch (num) {
      case 431:
      case 432:
      case 433: {
        String newNick = null;
        IrcContext.NickRetry obj = (IrcContext.NickRetry) context.nickRetry;
        // The first failure sends a nick built from the nickname and "_", the second one built
        // from "_" followed by the nickname, and any later failure sends QUIT because newNick
        // stays null.
        if (++obj.attempts == 1) {
          newNick = LogHelper.buildString(new StringBuilder(), obj.context.connection.nickname, "_");
        } else if (obj.attempts == 2) {
          StringBuilder b = LogHelper.newBuilder("_");
          b.append(obj.context.connection.nickname);
          newNick = b.toString();
        }
        if (newNick != null) {
          context.connection.send("NICK " + newNick);
        } else {
          context.connection.send("QUIT");
        }
        break;
      }
      }
    } else {
      ReplyEvent evt = new ReplyEvent(context, num, null, arg);
      synchronized (context.listeners) {
        Iterator iter = context.listeners.iterator();
        while (iter.hasNext()) {
          IrcListener l = (IrcListener) iter.next();
          try {
            l.onNickError(evt);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  public void onStatusLine(String areg1) {
    // Each status line is wrapped in a StatusLineEvent and given to every context-wide listener.
    StatusLineEvent sevt = new StatusLineEvent(context, areg1);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onStatusLine(sevt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void onInvite(String channelName, Source areg2, String areg3) {
    // The inviter comes from the message source and the invited user from the nick in areg3; only
    // context-wide listeners are notified.
    User sender = context.userOf(areg2);
    User target = context.userByNick(areg3);
    Channel channel = context.channelByName(channelName);
    InviteEvent ievt = new InviteEvent(context, channel, sender, target);
    synchronized (context.listeners) {
      Iterator iter = context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onInvite(ievt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public void onJoin(String channelName, Source source) {
    // Builds a ChannelEvent of kind 1. A join by the local user registers the channel in
    // channelMap, adds the user as a member with mode 0 and fires onSelfJoin to context listeners
    // only. Any other join adds the member before context and channel listeners run, so listeners
    // already see them in the member map.
    Channel channel = context.channelByName(channelName);
    User user = context.userOf(source);
    ChannelEvent jevt = new ChannelEvent(context, channel, user, 1);

    // if it's the connection's user, add
    // channel to my internal list of channels
    if (user.matchesNick(context.connection.nickname)) {
      synchronized (context.channelMap) {
        context.channelMap.put(channel.name, channel);
      }
      channel.members.put(user.getNick(), new Membership(channel, user, 0));
      synchronized (context.listeners) {
        Iterator iter = context.listeners.iterator();
        while (iter.hasNext()) {
          IrcListener l = (IrcListener) iter.next();
          try {
            l.onSelfJoin(jevt);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

      // With autoBan on, the channel modes and ban list are requested right after joining. The
      // replies come back as numerics 324 and 367/368, which handleChannelModeIs and
      // banListHandler handle.
      if (context.autoBan) {
        context.connection.send("MODE " + channelName);
        context.connection.send("MODE " + channelName + " +b");
      }
    } else {
      // otherwise add the member and notify context and channel listeners
      channel.members.put(user.getNick(), new Membership(channel, user, 0));
      synchronized (context.listeners) {
        Iterator iter2 = context.listeners.iterator();
        while (iter2.hasNext()) {
          IrcListener l = (IrcListener) iter2.next();
          try {
            l.onJoin(jevt);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      synchronized (channel) {
        Iterator iter2 = channel.listeners.iterator();
        while (iter2.hasNext()) {
          ChannelListener l = (ChannelListener) iter2.next();
          try {
            l.onJoin(jevt);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  public void onKick(String channelName, Source aArg2, String victim, String aArg4) {
    // Builds a ChannelEvent of kind 4 with the kicker as user, the victim as affected user and the
    // kick reason as text. A kick of the local user fires only the self-channel event and drops
    // the channel from channelMap. Any other kick notifies context and channel listeners before
    // the victim is removed.
    Channel channel = context.channelByName(channelName);
    User user = context.userOf(aArg2);
    User affected = context.userByNick(victim);
    User who = context.userByNick(victim);
    ChannelEvent cev = new ChannelEvent(context, channel, user, 4, new Text(
        context, aArg4), affected);
    if (affected.matchesNick(context.connection.nickname)) {
      context.fireSelfChannelEvent(cev);
      channel.removeMember(who);
      context.channelMap.remove(channel.name);
    } else {      
      context.fireChannelEvent(cev);
      channel.fireChannelEvent(cev);
      channel.removeMember(who);
    }
  }
}
