/* Stand-in for AndroidAsync (an AAR, reached here under other names): the line splitter that sits on a connection while a request head arrives; each line goes to its line callback, "length". */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class WriteState implements RequestCallbacks {
    public interface LineCallback {
        void onLine(String line);
    }

    public LineCallback length;
    private final StringBuilder partial = new StringBuilder();

    @Override
    public void onData(AsyncSocket socket, ByteBuffer data) {
        partial.append(StandardCharsets.ISO_8859_1.decode(data));
        int end;
        while ((end = partial.indexOf("\n")) >= 0) {
            String line = partial.substring(0, end);
            partial.delete(0, end + 1);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (length != null) {
                length.onLine(line);
            }
        }
    }
}
