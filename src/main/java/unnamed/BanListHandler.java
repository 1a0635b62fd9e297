/*
 * Collects the lines of a channel ban list and hands the finished list to listeners as one
 * BanListEvent. newData makes a BanListData for the named channel. accumulate appends a mask, a
 * setter and a set time to its three parallel vectors. deliver wraps the vectors in an event and
 * sends it to the context-wide IrcListeners and then to the channel's ChannelListeners. accumulate
 * and deliver cast their argument to BanListData, so they expect the object newData returned.
 */
package unnamed;

import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class BanListHandler extends ReplyHandler {
  public final IrcDispatcher dispatcher;

  public BanListHandler(IrcDispatcher dispatcher, int[] arr, int arg1, int arg2) {
    super(arr, arg1, arg2);
    this.dispatcher = dispatcher;
  }

  /**
   * Context listeners are called under a lock on their list and channel listeners under a lock on
   * the channel. Each call has its own try block, so a listener that throws is logged and the rest
   * still run.
   */
  @Override
  public void deliver(Object data) {
    BanListData bandata = (BanListData) data;

    BanListEvent evt = new BanListEvent(dispatcher.context, bandata.channel, bandata.masks,
        bandata.setters, bandata.setTimes);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onBanList(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    synchronized (bandata.channel) {
      Iterator iter = bandata.channel.listeners.iterator();
      while (iter.hasNext()) {
        ChannelListener l = (ChannelListener) iter.next();
        try {
          l.onBanList(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String arg) {
    return new BanListData(arg);
  }

  /**
   * Reads the mask and setter from arg and the set time from arg2, given in seconds. Example: arg
   * "me #java m bob" and arg2 "1000" add mask "m", the User for bob and a Date at 1000000 ms. If a
   * token is missing or arg2 is not a number, the catch sets the date to null. The mask then stays
   * as arg2 and the setter as null, because both are assigned only after the time parses. One
   * entry is still added to each vector, so the three always have the same length.
   */
  @Override
  public void accumulate(Object data, int num, String arg, String arg2) {
    BanListData bandata = (BanListData) data;
    String bannedHost = arg2;
    User setter = null;
    Date date;

    try {
      StringTokenizer tok = new StringTokenizer(arg);
      // ignore nickname and channel name
      tok.nextToken();
      tok.nextToken();

      String mask = tok.nextToken();
      String setterNick = tok.nextToken();
      User setterUser;
      // A setter of "*" is stored as a null User, not looked up.
      if (!setterNick.equals("*")) {
        setterUser = dispatcher.context.userByNick(setterNick);
      } else {
        // no user for a setter of "*"
        setterUser = null;
      }
      long millis = 1000 * Long.parseLong(arg2);
      date = new Date(millis);
      bannedHost = mask;
      setter = setterUser;
    } catch (Exception ex) {
      date = null;
    }
    bandata.masks.add(bannedHost);
    bandata.setters.add(setter);
    bandata.setTimes.add(date);
  }

  @Override
  public String toString() {
    return "BANLISThandler";
  }

  /**
   * Holds the results of one ban list; masks, setters and setTimes are read together by index.
   */
  public class BanListData {
    public Channel channel;
    public Vector masks = new Vector();
    public Vector setters = new Vector();
    public Vector setTimes = new Vector();

    public BanListData(String arg) {
      channel = dispatcher.context.channelByName(arg);
    }
  }
}
