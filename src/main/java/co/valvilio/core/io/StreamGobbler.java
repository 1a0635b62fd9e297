/*
 * Drains an InputStream line by line on its own thread. Each line is added to a list or passed to
 * a listener, whichever the constructor set. start() creates and starts the thread, and join()
 * waits for it, so join needs a prior start. The list is filled from the worker thread, so it is
 * complete only after join returns.
 */
package co.valvilio.core.io;

import co.valvilio.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class StreamGobbler implements IStreamGobbler
{
  private BufferedReader         reader   = null;
  private List<String>           lines    = null;
  private IOnLineListener        listener = null;

  private Thread                 thread   = null;

  static {
    new Logger();
  }

  public StreamGobbler(InputStream stream, IOnLineListener listener) throws NullPointerException
  {
    // Each constructor sets only one sink; the other stays null and run skips it.
    this.reader = new BufferedReader(new InputStreamReader(stream));
    this.listener = listener;
  }

  public StreamGobbler(InputStream stream, List<String> lines) throws NullPointerException
  {
    this.reader = new BufferedReader(new InputStreamReader(stream));
    this.lines = lines;
  }

  @Override
  public void start()
  {
    // Passing this to Thread requires IStreamGobbler to be a Runnable. Each call starts another
    // thread on the same reader.
    thread = new Thread(this);
    thread.start();
  }

  @Override
  public void join() throws InterruptedException
  {
    this.thread.join();
  }

  @Override
  public void run()
  {
    // read all lines
    String line = null;
    try {
      // Ends at end of stream or silently on an IOException; the reader is closed in both cases.
      while ((line = reader.readLine()) != null) {
        if (lines != null) {
          lines.add(line);
        }
        if (listener != null) {
          listener.onLine(line);
        }
      }
    }
    catch (IOException e) {}

    try {
      reader.close();
    }
    catch (IOException e) {}
  }

}
