/* Stand-in for AndroidAsync (an AAR, reached here under other names): the reactor. One thread runs queued tasks and an NIO selector for its listening and connected sockets; stopping it closes them all. */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

public class AsyncReactor {
    public static final AsyncReactor defaultInstance = new AsyncReactor();
    /** The reactor that runs on each reactor thread. */
    public static final WeakHashMap<Thread, AsyncReactor> serversByThread = new WeakHashMap<>();

    public Thread affinityThread;
    public SelectorHolder selector;
    public PriorityQueue<ScheduledTask> queue = new PriorityQueue<>(1, TaskScheduler.INSTANCE);

    public static class ScheduledTask {
        final Runnable runnable;
        final long time;

        public ScheduledTask(Runnable runnable, long time) {
            this.runnable = runnable;
            this.time = time;
        }
    }

    /** Earlier tasks first. */
    public static class TaskScheduler implements Comparator<ScheduledTask> {
        public static final TaskScheduler INSTANCE = new TaskScheduler();

        @Override
        public int compare(ScheduledTask first, ScheduledTask second) {
            return Long.compare(first.time, second.time);
        }
    }

    /** Closes every channel registered with the selector. */
    public static void shutdownKeys(SelectorHolder selector) {
        try {
            for (SelectionKey key : selector.selector.keys()) {
                key.cancel();
                try {
                    key.channel().close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** Runs the task on the reactor thread, starting the reactor when it is not running. */
    public void post(Runnable runnable) {
        SelectorHolder current;
        synchronized (this) {
            if (selector == null) {
                start();
            }
            queue.add(new ScheduledTask(runnable, 0L));
            current = selector;
        }
        if (Thread.currentThread() != affinityThread) {
            current.wakeupOnce();
        }
    }

    private void start() {
        final SelectorHolder holder;
        try {
            holder = new SelectorHolder(Selector.open());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        selector = holder;
        final PriorityQueue<ScheduledTask> tasks = queue;
        affinityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(holder, tasks);
            }
        }, "AsyncReactor");
        synchronized (serversByThread) {
            serversByThread.put(affinityThread, this);
        }
        affinityThread.start();
    }

    private void loop(SelectorHolder holder, PriorityQueue<ScheduledTask> tasks) {
        while (holder.isOpen()) {
            while (true) {
                ScheduledTask task;
                synchronized (this) {
                    task = tasks.poll();
                }
                if (task == null) {
                    break;
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (!holder.isOpen()) {
                break;
            }
            try {
                holder.select(0);
                for (SelectionKey key : holder.selector.selectedKeys()) {
                    handle(key);
                }
                holder.selector.selectedKeys().clear();
            } catch (Exception e) {
                if (holder.isOpen()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(SelectionKey key) {
        if (!key.isValid()) {
            return;
        }
        Object attachment = key.attachment();
        if (key.isAcceptable()) {
            ServerHandler handler = (ServerHandler) attachment;
            try {
                SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
                if (channel != null) {
                    handler.onSocket(register(channel));
                }
            } catch (IOException e) {
                handler.onError(e);
            }
        } else if (key.isConnectable()) {
            PendingConnect pending = (PendingConnect) attachment;
            try {
                ((SocketChannel) key.channel()).finishConnect();
                key.interestOps(0);
                AsyncSocket socket = new AsyncSocket(this, (SocketChannel) key.channel(), key);
                key.attach(socket);
                pending.callback.onConnectCompleted(null, socket);
            } catch (IOException e) {
                key.cancel();
                pending.callback.onConnectCompleted(e, null);
            }
        } else {
            AsyncSocket socket = (AsyncSocket) attachment;
            if (key.isReadable()) {
                socket.onReadable();
            }
            if (key.isValid() && key.isWritable()) {
                socket.onWritable();
            }
        }
    }

    private AsyncSocket register(SocketChannel channel) throws IOException {
        channel.configureBlocking(false);
        SelectionKey key = channel.register(selector.selector, 0);
        AsyncSocket socket = new AsyncSocket(this, channel, key);
        key.attach(socket);
        return socket;
    }

    /** Listens on the port (all interfaces when host is null) and returns once it listens or failed. */
    public void listen(final InetAddress host, final int port, final ServerHandler handler) {
        final CountDownLatch done = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerSocketChannel channel = ServerSocketChannel.open();
                    channel.socket().setReuseAddress(true);
                    channel.bind(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
                    channel.configureBlocking(false);
                    channel.register(selector.selector, SelectionKey.OP_ACCEPT, handler);
                    handler.onServer(new AsyncServer(channel));
                } catch (IOException e) {
                    handler.onError(e);
                } finally {
                    done.countDown();
                }
            }
        });
        if (Thread.currentThread() != affinityThread) {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class PendingConnect {
        final ConnectCallback callback;

        PendingConnect(ConnectCallback callback) {
            this.callback = callback;
        }
    }

    public void connectSocket(final String host, final int port, final ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    SocketChannel channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    SelectionKey key = channel.register(selector.selector, SelectionKey.OP_CONNECT, new PendingConnect(callback));
                    if (channel.connect(new InetSocketAddress(host, port))) {
                        key.interestOps(0);
                        AsyncSocket socket = new AsyncSocket(AsyncReactor.this, channel, key);
                        key.attach(socket);
                        callback.onConnectCompleted(null, socket);
                    }
                } catch (IOException e) {
                    callback.onConnectCompleted(e, null);
                }
            }
        });
    }

    boolean isReactorThread() {
        return Thread.currentThread() == affinityThread;
    }
}
