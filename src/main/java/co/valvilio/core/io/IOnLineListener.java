package co.valvilio.core.io;

public interface IOnLineListener
{
  void onLine(String line);
}
