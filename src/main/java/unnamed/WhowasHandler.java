/*
 * Collects WHOWAS replies for one nick and fires a WhowasEvent with the user and the stored host
 * text to the context-wide listeners. newData looks up the user from the target nick, accumulate
 * reads each reply line, and deliver builds the event from the last values seen.
 */
package unnamed;

import java.util.Iterator;
import java.util.StringTokenizer;

public class WhowasHandler extends ReplyHandler {
  private final IrcDispatcher dispatcher;

  public WhowasHandler(IrcDispatcher dispatcher, int[] arr, int arg1, int arg2) {
    super(arr, arg1, arg2);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object data) {
    WhowasData whowasdat = (WhowasData) data;
    WhowasEvent evt = new WhowasEvent(dispatcher.context, whowasdat.user, whowasdat.host);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onWhowas(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String arg) {
    return new WhowasData(arg);
  }

  /**
   * The parameter part must hold at least four tokens, or NoSuchElementException is thrown before
   * the host is set. The user is never re-read from the line; it is the one newData resolved.
   */
  @Override
  public void accumulate(Object data, int num, String arg, String arg2) {
    WhowasData whowasdat = (WhowasData) data;
    StringTokenizer tok = new StringTokenizer(arg);
    // strip nickname
    String token = tok.nextToken();

    // whowasdat populated by constructor
    User user = whowasdat.user;

    token = tok.nextToken();
    token = tok.nextToken();
    token = tok.nextToken();
    user.getClass();

    user.getClass();

    // The trailing text is stored as host; a later line overwrites it, so only the last one
    // survives to deliver.
    whowasdat.host = arg2;
  }

  @Override
  public String toString() {
    return "WHOWAShandler";
  }

  /**
   * Holds one WHOWAS result; the user is resolved from the nick given to newData.
   */
  public class WhowasData {
    public User user;
    public String host;

    public WhowasData(String nickname) {
      user = dispatcher.context.userByNick(nickname);
    }
  }
}
