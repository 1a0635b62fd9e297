/*
 * Reads and writes one file path through an ISecureUtility built from the constructor's key. The
 * read paths load the whole file as text or as bytes and return it decrypted. The save paths
 * encrypt the data and overwrite the file. Every method builds a new File from the stored path, so
 * no handle stays open between calls. Most I/O failures go to CaughtExceptionManager; the read
 * methods then return null.
 */
package co.valvilio.core.io;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.Exceptions.SecureUtilityException;
import co.valvilio.core.log.Logger;
import co.valvilio.core.security.ISecureUtility;
import co.valvilio.core.security.SecureUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;

public class SecuredFile implements IFile
{
  /**
   * Both tables feed decodeString: each output char is a table char XORed with index * decodeKey
   * and with the mask, then narrowed to its low 16 bits.
   */
  private static long           decodeKey    = -7118417128270607307L;
  private static char[]         encodedChars = {};

  private final String          path;
  private ISecureUtility        secureUtility;

  static {
    // Runs once when the class loads; the Logger instance itself is discarded.
    new Logger();
  }

  /**
   * Constructor for a secure file
   *
   * @param path
   *          path to resource
   * @param key
   *          encryption key
   * @throws NullPointerException
   *           thrown in case path is null
   */
  public SecuredFile(final String path, final String key) throws NullPointerException
  {
    // Only path is checked; key goes unchecked into the SecureUtility constructor.
    if (path == null) {
      throw new NullPointerException(decodeString(0, 43, '\0').intern());
    }

    this.path = path;
    secureUtility = new SecureUtility(key);
  }

  /**
   * @see IFile#filePath()
   */
  @Override
  public String filePath()
  {
    return path;
  }

  /**
   * @see IFile#read()
   */
  @SuppressWarnings("resource")
  @Override
  public String read() throws SecureUtilityException
  {
    // The results of these decodeString calls are discarded; only the decoding and interning run.
    decodeString(43, 17, '\0').intern();

    File file = new File(path);
    // The buffer is sized to the file's byte length, so one read usually takes the whole text; the
    // loop collects anything left over.
    char[] chunk = new char[(int) file.length()];
    FileInputStream fis = null;
    BufferedReader bin = null;
    StringWriter textReturned = null;
    int readedChunkSize;

    try {
      fis = new FileInputStream(file);
      bin = new BufferedReader(new InputStreamReader(fis));
      textReturned = new StringWriter();

      while (true) {
        readedChunkSize = bin.read(chunk);
        // Stops at end of stream (-1), and also on a zero-length read, which an empty file's
        // zero-size buffer gives at once.
        if (readedChunkSize <= 0) {
          break;
        }

        textReturned.write(chunk, 0, readedChunkSize);
      }

      // Closed before decrypting; closing these streams again in finally has no further effect.
      bin.close();
      fis.close();

      final String decrypted = secureUtility.decrypt(textReturned.toString());

      decodeString(60, 29, '\0').intern();

      return decrypted;
    }
    catch (IOException ioe) {
      CaughtExceptionManager.handleException(ioe);
      decodeString(89, 37, '\0').intern();
      return null;
    }
    finally {
      if (bin != null) {
        try {
          bin.close();
        }
        catch (IOException ioe) {/* ignore */}
      }
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException ioe) {/* ignore */}
      }
    }
  }

  /**
   * @see IFile#readBytes()
   */
  @Override
  public byte[] readBytes() throws FileNotFoundException
  {
    decodeString(126, 22, '\0').intern();

    File file = new File(path);
    int length = (int) file.length();
    byte[] bytesReturned = new byte[length];
    byte[] content = new byte[length];
    // Opened outside the try, so FileNotFoundException goes straight to the caller.
    FileInputStream fis = new FileInputStream(file);
    try {
      int readedBytes = fis.read(bytesReturned, 0, length);
      length -= readedBytes;

      // Fills the buffer's remainder, e.g. length 10 and a first read of 6 leaves 4; the next 4
      // bytes are copied to index 10 - 4 = 6.
      while (readedBytes > 0 && length > 0) {
        readedBytes = fis.read(content, 0, length);
        System.arraycopy(content, 0, bytesReturned, bytesReturned.length - length, readedBytes);
        length -= readedBytes;
      }

      fis.close();
      // Nulled so that finally does not close it a second time.
      fis = null;

      return secureUtility.decrypt(bytesReturned);
    }
    catch (IOException ioe) {
      CaughtExceptionManager.handleException(ioe);
      decodeString(148, 44, '\0').intern();
      return null;
    }
    finally {
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException ioe) {/* ignore */}
      }
    }
  }

  /**
   * @see IFile#save(String)
   */
  @Override
  public void save(final String text)
  {
    decodeString(192, 18, '\ucdb8').intern();

    PrintStream out = null;
    File file = new File(path);
    try {
      decodeString(210, 35, '\u00cb').intern();

      // FileOutputStream truncates any existing file; PrintStream reports write errors through its
      // error flag rather than by throwing.
      out = new PrintStream(new FileOutputStream(file));
      out.print(secureUtility.encrypt(text));
    }
    catch (FileNotFoundException fnfe) {
      CaughtExceptionManager.handleException(fnfe);
      decodeString(245, 52, '\0').intern();
    }
    finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * @see IFile#save(byte[], int, int)
   */
  @Override
  public void save(final byte[] chunk, final int offset, final int length) throws IOException
  {
    decodeString(297, 22, '\0').intern();

    FileOutputStream fos = null;
    File file = new File(path);

    try {
      decodeString(210, 35, '\u00cb').intern();

      fos = new FileOutputStream(file);
      // Encrypts only indexes offset to offset + length - 1, e.g. offset 2 and length 3 take
      // indexes 2, 3 and 4.
      byte[] encryptedBytes = secureUtility.encrypt(Arrays.copyOfRange(chunk, offset, offset + length));
      fos.write(encryptedBytes, 0, encryptedBytes.length);
    }
    catch (FileNotFoundException fnfe) {
      CaughtExceptionManager.handleException(fnfe);
      decodeString(245, 52, '\0').intern();
      throw fnfe;
    }
    finally {
      if (fos != null) {
        fos.close();
      }
    }
  }

  /**
   * @see IFile#deleteFile()
   */
  @Override
  public void deleteFile() throws IOException
  {
    decodeString(319, 23, '\ufc61').intern();

    File file = new File(path);
    // A missing file is an error here, not a no-op.
    if (!file.exists()) {
      decodeString(377, 52, '\0').intern();
      throw new IOException(decodeString(429, 14, '\u30d9').intern());
    }

    decodeString(342, 35, '\uf9b3').intern();
    // The boolean result is ignored, so a failed delete passes silently.
    file.delete();
  }

  @Override
  public boolean exists()
  {
    decodeString(443, 19, '\0').intern();
    return new File(path).exists();
  }

  @Override
  public long lastModified()
  {
    try {
      // File.lastModified gives 0 for a missing file, and the catch maps any exception to the same
      // 0.
      return new File(path).lastModified();
    }
    catch (Exception e) {
      CaughtExceptionManager.handleException(e);
      return 0;
    }
  }

  // Decodes an obfuscated string stored in the shared character table.
  private static String decodeString(final int offset, final int length, final char mask)
  {
    char[] decoded = new char[length];
    for (int index = 0; index < length; index++) {
      decoded[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
    }
    return new String(decoded);
  }
}
