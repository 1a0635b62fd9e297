/*
 * Gathers the channel lines of a LIST reply and delivers them as one ListEvent to the context-wide
 * listeners. newData starts an empty ListData, and accumulate turns each line into a TextMessage
 * for the channel plus a user count. deliver passes the two lists together, where index i of one
 * matches index i of the other.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class ListHandler extends ReplyHandler {
  private final IrcDispatcher dispatcher;

  public ListHandler(IrcDispatcher dispatcher, int[] arr, int singleNumeric, int endNumeric) {
    super(arr, singleNumeric, endNumeric);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object data) {
    ListData listdat = (ListData) data;
    ListEvent evt = new ListEvent(dispatcher.context, listdat.channels, listdat.userCounts);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onList(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String arg) {
    return new ListData();
  }

  /**
   * Each line adds exactly one entry to channels and one to userCounts, keeping them aligned.
   */
  @Override
  public void accumulate(Object data, int arg1, String arg2, String arg3) {
    ListData listdat = (ListData) data;
    StringTokenizer tok = new StringTokenizer(LogHelper.joinWith(arg2, " ", arg3));
    // strip nickname
    tok.nextToken();

    String channelname = tok.nextToken();
    // The token read into topic is parsed as the user count, and the rest of the line
    // becomes the text. Example: arg2 "me #java 42" and arg3 "hello world" give #java, count 42
    // and text "hello world".
    String topic = tok.nextToken();
    String realname = null;
    if (tok.hasMoreTokens()) {
      // Passing an empty delimiter set returns the rest of the string as a single token, leading
      // space included, hence the trim.
      realname = tok.nextToken("").trim();
    }

    Channel channel = dispatcher.context.channelByName(channelname);
    // A count that does not parse stays -1, so a line is still recorded when the number is
    // malformed.
    int count = -1;
    try {
      count = Integer.parseInt(topic);
    } catch (Exception ignored) {
    }

    // A missing or empty text leaves the message's Text as null.
    Text text = null;
    if (realname != null && realname.length() > 0) {
      text = new Text(dispatcher.context, realname);
    }
    TextMessage message = new TextMessage(channel, text);
    listdat.channels.add(message);
    listdat.userCounts.add(new Integer(count));
  }

  /**
   * Every line gets the same empty target, whatever channel it names.
   */
  @Override
  public String parseTarget(int num, String arg, String arg2) {
    return "";
  }

  @Override
  public String toString() {
    return "LISThandler";
  }

  public class ListData {
    public List channels = new LinkedList();
    public List userCounts = new LinkedList();
  }
}
