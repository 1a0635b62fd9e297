/* Stand-in for AndroidAsync (an AAR, reached here under other names): writes a whole byte array to a connection and reports when it is out. */
package unnamed;

import java.nio.ByteBuffer;

public class SocketWriter {
    public static void write(AsyncSocket socket, byte[] data, CompletionHandler completed) {
        socket.write(ByteBuffer.wrap(data), completed);
    }
}
