package co.valvilio.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface IFile
{
  String filePath();

  String read();

  byte[] readBytes() throws FileNotFoundException;

  void save(String text);

  void save(byte[] chunk, int offset, int length) throws IOException;

  void deleteFile() throws IOException;

  boolean exists();

  long lastModified();
}
