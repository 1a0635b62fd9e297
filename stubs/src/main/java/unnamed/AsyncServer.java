/* Stand-in for AndroidAsync (an AAR, reached here under other names): a listening socket on the reactor. */
package unnamed;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;

public class AsyncServer {
    private final ServerSocketChannel channel;

    AsyncServer(ServerSocketChannel channel) {
        this.channel = channel;
    }

    public int getLocalPort() {
        return channel.socket().getLocalPort();
    }

    public void stop() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
