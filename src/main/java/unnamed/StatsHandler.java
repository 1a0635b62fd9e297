/*
 * Parses STATS reply lines into one StatsData and delivers all its fields to the context-wide
 * listeners as a StatsEvent. Every numeric it accepts can start a result or add to it, since the
 * same array is passed for both. accumulate dispatches on the numeric to fill one group of fields,
 * and later lines of the same kind overwrite earlier ones. deliver copies the fields, in a fixed
 * order, into the event's constructor.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class StatsHandler extends ReplyHandler {
  private final IrcDispatcher dispatcher;

  public StatsHandler(IrcDispatcher dispatcher, int[] arr, int endNumeric) {
    super(arr, arr, endNumeric);
    this.dispatcher = dispatcher;
  }

  @Override
  public void deliver(Object data) {
    StatsData statsdat = (StatsData) data;
    StatsEvent evt = new StatsEvent(dispatcher.context, statsdat.linkServer, statsdat.sentMessages,
        statsdat.sentBytes, statsdat.receivedMessages, statsdat.receivedBytes, statsdat.sendQueue,
        statsdat.linkUptime, statsdat.uptimeLine, statsdat.cLineHost, statsdat.cLineName,
        statsdat.cLineClass, statsdat.cLinePort, statsdat.nLineHost, statsdat.nLineName,
        statsdat.nLineClass, statsdat.nLinePort, statsdat.iLineHost, statsdat.iLineName,
        statsdat.iLineClass, statsdat.iLinePort, statsdat.kLineUserHost, statsdat.kLineUserName,
        statsdat.kLineReason, statsdat.kLinePort, statsdat.lLineHost, statsdat.lLineName,
        statsdat.lLinePort, statsdat.kLineHost, statsdat.kLineFlagA, statsdat.kLineFlagB,
        statsdat.kLineFlagC, statsdat.oLineHost, statsdat.oLineName, statsdat.hLineHost,
        statsdat.hLineName);

    synchronized (dispatcher.context.listeners) {
      Iterator iter = dispatcher.context.listeners.iterator();
      while (iter.hasNext()) {
        IrcListener l = (IrcListener) iter.next();
        try {
          l.onStats(evt);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public Object newData(String arg) {
    return new StatsData();
  }

  @Override
  public void accumulate(Object data, int arg1, String arg2, String arg3) {
    StatsData statsdat = (StatsData) data;
    // The reply's parameters and trailing text are joined and tokenized together, and the first
    // token, the own nick, is skipped.
    StringTokenizer tok = new StringTokenizer(LogHelper.joinWith(arg2, " ", arg3));
    // ignore nickname
    tok.nextToken();
    switch (arg1) {
    // Link info: server name, then five counters parsed with parseIntOrNegative, then the open
    // time in seconds scaled to milliseconds. Example: "3600" gives 3600000, and a missing or
    // non-numeric time gives -1. A line too short for the counters throws NoSuchElementException
    // out of accumulate and keeps the fields already set.
    case 211:
      statsdat.linkServer = tok.nextToken();
      statsdat.sentMessages = parseIntOrNegative(tok.nextToken());
      statsdat.sentBytes = parseIntOrNegative(tok.nextToken());
      statsdat.receivedMessages = parseIntOrNegative(tok.nextToken());
      statsdat.receivedBytes = parseIntOrNegative(tok.nextToken());
      statsdat.sendQueue = parseIntOrNegative(tok.nextToken());
      try {
        statsdat.linkUptime = 1000 * Long.parseLong(tok.nextToken());
      } catch (Exception ex) {
        statsdat.linkUptime = -1;
      }
      break;
    // The uptime line is kept as the raw trailing text.
    case 242:
      statsdat.uptimeLine = arg3;
      break;
    case 212:
      // The command name is used as the key in commandCounts, which is a TreeMap and so sorted by
      // name.
      StatsCommand stco = new StatsCommand();
      stco.commandName = tok.nextToken();
      parseIntOrNegative(tok.nextToken());
      try {
        parseIntOrNegative(tok.nextToken());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      try {
        parseIntOrNegative(tok.nextToken());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      statsdat.commandCounts.put(stco.commandName, stco);
      break;
    case 213:
      tok.nextToken();
      statsdat.cLineHost = tok.nextToken();
      tok.nextToken();
      statsdat.cLineName = tok.nextToken();
      statsdat.cLinePort = parseIntOrNegative(tok.nextToken());
      statsdat.cLineClass = tok.nextToken();
      break;
    case 214:
      tok.nextToken();
      statsdat.nLineHost = tok.nextToken();
      tok.nextToken();
      statsdat.nLineName = tok.nextToken();
      statsdat.nLinePort = parseIntOrNegative(tok.nextToken());
      statsdat.nLineClass = tok.nextToken();
      break;
    case 215:
      tok.nextToken();
      statsdat.iLineHost = tok.nextToken();
      tok.nextToken();
      statsdat.iLineName = tok.nextToken();
      statsdat.iLinePort = parseIntOrNegative(tok.nextToken());
      statsdat.iLineClass = tok.nextToken();
      break;
    // Reads host, user name, port and reason tokens for this numeric; the reason is only the next
    // single token, not the rest of the line.
    case 216:
      tok.nextToken();
      statsdat.kLineUserHost = tok.nextToken();
      tok.nextElement();
      statsdat.kLineUserName = tok.nextToken();
      statsdat.kLinePort = parseIntOrNegative(tok.nextToken());
      statsdat.kLineReason = tok.nextToken();
      break;
    // Reads a host and three numbers, each -1 if it does not parse.
    case 218:
    {
      tok.nextToken();
      statsdat.kLineHost = tok.nextToken();
      statsdat.kLineFlagA = parseIntOrNegative(tok.nextToken());
      statsdat.kLineFlagB = parseIntOrNegative(tok.nextToken());
      statsdat.kLineFlagC = parseIntOrNegative(tok.nextToken());
    }
      break;
    case 241:
      tok.nextToken();
      statsdat.lLineHost = tok.nextToken();
      tok.nextToken();
      statsdat.lLineName = tok.nextToken();
      statsdat.lLinePort = parseIntOrNegative(tok.nextToken());
      break;
    // O and H lines keep only host and name, skipping the letter and the token between them.
    case 243:
      tok.nextToken();
      statsdat.oLineHost = tok.nextToken();
      tok.nextToken();
      statsdat.oLineName = tok.nextToken();
      break;
    case 244:
      tok.nextToken();
      statsdat.hLineHost = tok.nextToken();
      tok.nextToken();
      statsdat.hLineName = tok.nextToken();
      break;
    }
  }

  /**
   * Returns -1 for any text that does not parse as an int, null included, so callers can treat -1
   * as unknown.
   */
  public final int parseIntOrNegative(String str) {
    try {
      return Integer.parseInt(str);
    } catch (Exception ex) {
      return -1;
    }
  }

  @Override
  public String toString() {
    return "STATShandler";
  }

  /**
   * One STATS result; int fields stay 0 and strings null for any line kind that never arrived.
   */
  public class StatsData {
    public String linkServer;
    public int sentMessages;
    public int sentBytes;
    public int receivedMessages;
    public int receivedBytes;
    public int sendQueue;
    public long linkUptime;
    public String uptimeLine;
    public String cLineHost;
    public String cLineName;
    public String cLineClass;
    public int cLinePort;
    public String nLineHost;
    public String nLineName;
    public String nLineClass;
    public int nLinePort;
    public String iLineHost;
    public String iLineName;
    public String iLineClass;
    public int iLinePort;
    public String kLineUserHost;
    public String kLineUserName;
    public String kLineReason;
    public int kLinePort;
    public String lLineHost;
    public String lLineName;
    public int lLinePort;
    public String kLineHost;
    public int kLineFlagA;
    public int kLineFlagB;
    public int kLineFlagC;
    public String oLineHost;
    public String oLineName;
    public String hLineHost;
    public String hLineName;
    public Map commandCounts = new TreeMap();
  }

  public class StatsCommand {
    public String commandName;
  }
}
