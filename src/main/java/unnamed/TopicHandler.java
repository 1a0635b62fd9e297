/*
 * Builds a channel topic message from the topic replies and announces it as a TopicEvent. newData
 * resolves the channel named by the reply and wraps it in an empty TextMessage, accumulate
 * receives 332, 331 and 333 lines for it, and deliver sends the event to context listeners and
 * then to that channel's listeners.
 */
package unnamed;

import java.util.Date;
import java.util.StringTokenizer;

public class TopicHandler extends ReplyHandler {
  public final IrcDispatcher dispatcher;

  public TopicHandler(IrcDispatcher dispatcher, int[] arr0, int num) {
    super(arr0, arr0, num);
    this.dispatcher = dispatcher;
  }

  /**
   * Relies on newData having set message.channel; deliver goes to the context first, then the
   * channel.
   */
  @Override
  public void deliver(Object data) {
    TextMessage message = (TextMessage) data;
    // deliver to all listeners
    TopicEvent evt = new TopicEvent(dispatcher.context, message);
    dispatcher.context.fireText(evt);
    // dispatch event to channel
    message.channel.fireText(evt);
  }

  @Override
  public Object newData(String channame) {
    Channel channel = dispatcher.context.channelByName(channame);
    TextMessage message = new TextMessage(channel);
    return message;
  }
  
  /**
   * A 333 line needs at least three tokens in arg, or NoSuchElementException is thrown; a
   * timestamp in arg2 that does not parse is swallowed by the catch.
   */
  @Override
  public void accumulate(Object data, int num, String arg, String arg2) {
    TextMessage message = (TextMessage)data;
    if (num==332) {
      message.getClass();
    }
    else if (num==331) {
      message.getClass();
    }
    else if (num==333) {
      StringTokenizer tok = new StringTokenizer(arg);
      String channame = tok.nextToken();
      String username = tok.nextToken();
      User user = dispatcher.context.userByNick(tok.nextToken());
      
      message.getClass();
      try {
        long millis = 1000*Long.parseLong(arg2);
        Date date = new Date(millis);
      } catch (Exception ex) {
        // ignore a malformed timestamp
      }
    }
  }
  
  @Override
  public String toString() {
    return "TOPIChandler";
  }
}
