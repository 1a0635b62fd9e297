package co.valvilio.core.io;

public interface IStreamGobbler extends Runnable
{
  void start();

  void join() throws InterruptedException;
}
