/*
 * Lets a caller stream a body straight into an OutputStream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface BodyWriter {

  void writeTo(OutputStream os) throws IOException;
}
