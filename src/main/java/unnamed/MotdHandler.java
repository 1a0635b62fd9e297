/*
 * Gathers the message of the day into a list of lines and fires one MotdEvent to the context-wide
 * listeners. The constructor wraps the single start numeric in an array for ReplyHandler.
 * accumulate appends each line's trailing text in arrival order, and deliver hands the list to
 * onMotd.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MotdHandler extends ReplyHandler {
  private final IrcDispatcher dispatcher;

  public MotdHandler(IrcDispatcher dispatcher, int startNumeric, int[] bodyNumerics, int endNumeric) {
    super(new int[] { startNumeric }, bodyNumerics, endNumeric);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object data) {
    MotdEvent evt = new MotdEvent(dispatcher.context, (List) data);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onMotd(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String arg) {
    return new LinkedList();
  }

  /**
   * Only the trailing text of each line is kept; the other parameters are ignored.
   */
  @Override
  public void accumulate(Object data, int num, String arg, String arg2) {
    List list = (List) data;
    list.add(arg2);
  }

  /**
   * Every line gets the same empty target, so the lines are not separated by any name in the
   * reply.
   */
  @Override
  public String parseTarget(int num, String str, String str2) {
    return "";
  }

  @Override
  public String toString() {
    return "MOTDhandler";
  }
}
