/*
 * Gathers the server lines of a LINKS reply and delivers them as one LinksEvent to the
 * context-wide listeners. newData names the entry after its target, accumulate appends a server
 * name, a description and a hop count to three parallel lists, and deliver wraps them in the
 * event. Each listener call is in its own try block.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class LinksHandler extends ReplyHandler {
  public final IrcDispatcher dispatcher;

  public LinksHandler(IrcDispatcher dispatcher, int[] start, int body, int end) {
    super(start, body, end);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object data) {
    LinkEntry linkent = (LinkEntry) data;
    LinksEvent evt = new LinksEvent(dispatcher.context, linkent.linkName, linkent.serverNames,
        linkent.descriptions, linkent.hopCounts);

    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onLinks(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

  }

  /**
   * Holds one links result; the entries of serverNames, descriptions and hopCounts belong together
   * by index.
   */
  public class LinkEntry {
    public String linkName;
    public List serverNames = new Vector();
    public List descriptions = new Vector();
    public List hopCounts = new Vector();

    public LinkEntry(String linkname) {
      this.linkName = linkname;
    }
  }

  @Override
  public Object newData(String arg) {
    return new LinkEntry(arg);
  }

  /**
   * Example: srvname "me mask" and arg3 "s1 1 Info text" join to tokens me, mask, s1 and 1. The
   * first two are skipped, the server name is "s1" and the hops are "1", kept as a string. The
   * description strips the first word of arg3, leaving "1 Info text". A line with fewer than four
   * tokens throws NoSuchElementException before anything is added, so the lists stay aligned.
   */
  @Override
  public void accumulate(Object data, int num, String srvname, String arg3) {
    LinkEntry linkent = (LinkEntry) data;
    StringTokenizer tok;
    tok = new StringTokenizer(LogHelper.joinWith(srvname, " ", arg3));
    String ignore = tok.nextToken();
    ignore = tok.nextToken();
    String serverName = tok.nextToken();
    String hops = tok.nextToken();
    String descr = IrcDispatcher.stripFirstWord(arg3);
    linkent.serverNames.add(serverName);
    linkent.descriptions.add(descr);
    linkent.hopCounts.add(hops);
  }

  @Override
  public String toString() {
    return "LINKShandler";
  }

}
