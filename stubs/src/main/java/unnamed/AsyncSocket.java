/* Stand-in for AndroidAsync (an AAR, reached here under other names): a connected socket on the reactor: incoming data goes to its callback, writes are queued and sent when the socket can take them, and the end callback hears when it closes. */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;

public class AsyncSocket {
    private final AsyncReactor reactor;
    private final SocketChannel channel;
    private final SelectionKey key;
    private final ByteBuffer readBuffer = ByteBuffer.allocate(16 * 1024);
    private final ArrayDeque<Object[]> pendingWrites = new ArrayDeque<>();
    private RequestCallbacks callback;
    private CompletionHandler endCallback;
    private boolean paused = true;
    private boolean closed;
    public final InetSocketAddress remoteAddress;

    AsyncSocket(AsyncReactor reactor, SocketChannel channel, SelectionKey key) {
        this.reactor = reactor;
        this.channel = channel;
        this.key = key;
        InetSocketAddress remote = null;
        try {
            remote = (InetSocketAddress) channel.getRemoteAddress();
        } catch (IOException ignored) {
        }
        remoteAddress = remote;
    }

    public void setCallback(RequestCallbacks callback) {
        this.callback = callback;
    }

    public void setEndCallback(CompletionHandler endCallback) {
        this.endCallback = endCallback;
    }

    public void pause() {
        paused = true;
        updateInterest();
    }

    public void resume() {
        paused = false;
        updateInterest();
    }

    public boolean isOpen() {
        return !closed;
    }

    /** Queues the bytes; completed hears when they are all sent, or the error that stopped them. */
    public void write(final ByteBuffer data, final CompletionHandler completed) {
        if (!reactor.isReactorThread()) {
            reactor.post(new Runnable() {
                @Override
                public void run() {
                    write(data, completed);
                }
            });
            return;
        }
        if (closed) {
            if (completed != null) {
                completed.onCompleted(new IOException("socket closed"));
            }
            return;
        }
        pendingWrites.add(new Object[]{data, completed});
        onWritable();
    }

    public void close() {
        if (!reactor.isReactorThread()) {
            reactor.post(this::close);
            return;
        }
        end(null);
    }

    void onReadable() {
        try {
            readBuffer.clear();
            int read = channel.read(readBuffer);
            if (read < 0) {
                end(null);
                return;
            }
            readBuffer.flip();
            if (read > 0 && callback != null) {
                callback.onData(this, readBuffer);
            }
        } catch (IOException e) {
            end(e);
        }
    }

    void onWritable() {
        try {
            while (!pendingWrites.isEmpty()) {
                Object[] pending = pendingWrites.peek();
                ByteBuffer data = (ByteBuffer) pending[0];
                channel.write(data);
                if (data.hasRemaining()) {
                    break;
                }
                pendingWrites.poll();
                if (pending[1] != null) {
                    ((CompletionHandler) pending[1]).onCompleted(null);
                }
            }
            updateInterest();
        } catch (IOException e) {
            end(e);
        }
    }

    private void updateInterest() {
        if (!key.isValid()) {
            return;
        }
        int ops = (paused ? 0 : SelectionKey.OP_READ) | (pendingWrites.isEmpty() ? 0 : SelectionKey.OP_WRITE);
        if (reactor.isReactorThread()) {
            key.interestOps(ops);
        } else {
            reactor.post(this::updateInterest);
        }
    }

    private void end(Exception error) {
        if (closed) {
            return;
        }
        closed = true;
        key.cancel();
        try {
            channel.close();
        } catch (IOException ignored) {
        }
        for (Object[] pending : pendingWrites) {
            if (pending[1] != null) {
                ((CompletionHandler) pending[1]).onCompleted(new IOException("socket closed"));
            }
        }
        pendingWrites.clear();
        if (endCallback != null) {
            endCallback.onCompleted(error);
        }
    }
}
