/*
 * Gathers the text lines of a server info reply into a list and fires one InfoEvent to the
 * context-wide IrcListeners. newData starts an empty LinkedList, accumulate appends each line's
 * trailing text arg2 in arrival order, and deliver hands that list to onInfo.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InfoHandler extends ReplyHandler {
  private final IrcDispatcher dispatcher;

  public InfoHandler(IrcDispatcher dispatcher, int[] arr, int arg1, int arg2) {
    super(arr, arg1, arg2);
    this.dispatcher = dispatcher;
  }

  /**
   * Only context-wide listeners are notified, because an info reply has no channel. Each call is
   * in its own try block, so one failing listener does not stop the others.
   */
  @Override
  public void deliver(Object data) {
    InfoEvent evt = new InfoEvent(dispatcher.context, (List) data);
    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onInfo(evt);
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

  @Override
  public void accumulate(Object data, int num, String arg, String arg2) {
    List list = (List) data;
    list.add(arg2);
  }

  /**
   * Returns the same empty target for every line, so lines are not keyed by any name in the reply.
   */
  @Override
  public String parseTarget(int num, String str, String str2) {
    return "";
  }

  @Override
  public String toString() {
    return "INFOhandler";
  }
}
