package co.valvilio.core.async;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.log.ILogger;
import co.valvilio.core.log.Logger;
import co.valvilio.core.util.IContext;
import co.valvilio.core.util.Status;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lightweight async queue.
 *
 * to start queue simply call {@link #start(ICallback)}
 */
public class AsyncTaskQueue<T extends Task> {

    /**
     * priority meant for when immediate response is needed usually the result of a user interacted UI
     */
    public static final int PRIORITY_FOREGROUND = -2;
    /**
     * priority for task which priority is not essential such as background works
     */
    public static final int PRIORITY_BACKGROUND = 10;
    /**
     * default thread priority
     */
    public static final int PRIORITY_DEFAULT = 0;

    private static long stringKey = 5305249652064832621L;
    private static char[] encodedChars = {};
    private static long callbackStringKey = 1360786853393114665L;

    private final static ILogger logger = new Logger();

    private final Object taskLock = new Object();
    /** tasks posted while the queue is starting, each with the uptime at which it is due */
    private final Map<T, Long> pendingTasks = new LinkedHashMap<>();
    private final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.obj != null) {
                T task = (T) message.obj;
                try {
                    task.updateStatus(Status.Running);
                    Object result = task.execute();
                    task.updateStatus(Status.FinishedSuccessfully);
                    task.onFinished(result);
                    decodeCallbackString("").intern();
                    // the formatted text is built but not used
                    String.format(decodeCallbackString("").intern(),
                            task.getToken(), task.getTotalDuration(), task.getRunDuration());
                    return true;
                } catch (Throwable throwable) {
                    CaughtExceptionManager.handleException(new Exception(String
                            .format(decodeCallbackString("").intern(),
                                    task.getToken(), task.getTotalDuration(), task.getRunDuration()), throwable));
                    decodeCallbackString("").intern();
                    task.onError(throwable);
                    task.updateStatus(Status.FinishedWithError);
                }
            } else {
                decodeCallbackString("").intern();
            }
            return false;
        }
    };

    private synchronized void dispatchPendingTasks() {
        this.handler = new Handler(handlerThread.getLooper(), messageCallback);
        synchronized (taskLock) {
            for (Map.Entry<T, Long> pending : pendingTasks.entrySet()) {
                try {
                    decodeString(155, 44, '\uf8f0').intern();
                    T pendingTask = pending.getKey();
                    pendingTask.setContext(context);
                    handler.sendMessageAtTime(Message.obtain(null, pendingTask.getToken(), pendingTask), pending.getValue());
                } catch (Throwable e) {
                    CaughtExceptionManager.handleException(e);
                }
            }
            pendingTasks.clear();
            this.state = QueueState.RUNNING;
        }
        if (startCallback != null) {
            startCallback.onFinished(Boolean.TRUE);
        }
    }

    private volatile QueueState state;
    private Handler handler;
    private final HandlerThread handlerThread;

    private IContext context;
    private ICallback<Boolean> startCallback;


    /**
     * @param queueName name of the queue thread
     * @param context Optional generic context
     */
    public AsyncTaskQueue(String queueName, IContext context) {
        this(queueName, context, PRIORITY_DEFAULT);
    }

    /**
     * @param queueName name of the queue thread
     * @param context Optional generic context
     * @param priority {@link #PRIORITY_BACKGROUND} or {@link #PRIORITY_FOREGROUND}
     * @throws NullPointerException
     */
    public AsyncTaskQueue(String queueName, IContext context, int priority) throws NullPointerException {
        if (queueName == null) {
            throw new NullPointerException(decodeString(0, 51, '\0').intern());
        }
        this.context = context;
        this.handlerThread = new HandlerThread(queueName, priority) {
            @Override
            protected void onLooperPrepared() {
                try {
                    super.onLooperPrepared();
                    dispatchPendingTasks();
                } catch (Throwable throwable) {
                    CaughtExceptionManager.handleException(throwable);
                }
            }
        };
        this.state = QueueState.CREATED;
    }

    /**
     * @param queueName name of the queue thread
     */
    public AsyncTaskQueue(String queueName) {
        this(queueName, null);
    }

    /**
     * starts queue.
     * Tasks posted while the queue is starting are kept in an internal pending task list and dispatched once
     * its looper is ready.
     *
     * @param startCallback task which will be executed after queue is opened and pending tasks dispatched.
     */
    public synchronized void start(ICallback<Boolean> startCallback) {
        if (state == QueueState.CREATED) {
            this.startCallback = startCallback;
            handlerThread.start();
            state = QueueState.STARTING;
        } else {
            decodeString(51, 42, '\0').intern();
        }
    }

    /**
     * removes all queued tasks
     */
    public void removeAllTasks() {
        synchronized (taskLock) {
            pendingTasks.clear();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * stops current queue
     *
     * @throws IllegalStateException
     */
    public void quit() throws IllegalStateException {
        if (state == QueueState.STOPPED) return;
        this.state = QueueState.STOPPED;
        if (handler == null) {
            throw new IllegalStateException(decodeString(93, 41, '\u93f7').intern());
        }
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
        handler = null;
        //use quitSafely on api 18 and above.
        if (Build.VERSION.SDK_INT >= 18) {
            decodeString(134, 21, '\u6220').intern();
            handlerThread.quitSafely();
        } else {
            decodeString(134, 21, '\u6220').intern();
            handlerThread.quit();
        }

    }

    /**
     * insert a new task to queue. This method is thread safe, So don't worry about this
     *
     * @param task task to run
     */
    public synchronized void postTask(T task) throws NullPointerException, IllegalStateException {
        postDelayedTask(task, 0L);
    }

    /**
     * insert a new delayed task to queue. This method is thread safe, So don't worry about this
     *
     * @param task task to run
     * @param delay delay in milliseconds
     */
    public synchronized void postDelayedTask(T task, long delay) throws NullPointerException, IllegalStateException {
        if (state == QueueState.STOPPED) {
            decodeString(199, 48, '\0').intern();
            return;
        }

        if (state == QueueState.CREATED) {
            throw new IllegalStateException(decodeString(247, 54, '\u9e7e').intern());
        }

        if (task == null) {
            throw new NullPointerException(decodeString(456, 18, '\0').intern());
        }

        Status taskStatus = task.getTaskStatus();
        switch (taskStatus) {
            case Initialize:
            case FinishedSuccessfully:
                decodeString(474, 44, '\uc694').intern();
                task.updateStatus(Status.Pending);
                synchronized (taskLock) {
                    if (state == QueueState.RUNNING) {
                        decodeString(301, 40, '\0').intern();
                        task.setContext(context);
                        handler.sendMessageDelayed(Message.obtain(null, task.getToken(), task), delay);
                    } else {
                        decodeString(341, 73, '\ub40d').intern();
                        pendingTasks.put(task, SystemClock.uptimeMillis() + delay);
                    }
                }
                break;
            default:
                throw new IllegalStateException(decodeString(518, 34, '\ube58').intern() + task.getTaskStatus());
        }
    }

    /**
     * removes/stops a task using it's given token
     *
     * @param token token of the tasks to remove
     */
    public void stopTasks(int token) {
        if (this.state == QueueState.STOPPED) {
            decodeString(414, 42, '\uefd9').intern();
            return;
        } else {
            synchronized (taskLock) {
                Iterator<T> pending = pendingTasks.keySet().iterator();
                while (pending.hasNext()) {
                    if (pending.next().getToken() == token) {
                        pending.remove();
                    }
                }
                if (handler != null) {
                    handler.removeMessages(token);
                }
            }
        }
    }

    /**
     * Decodes a string stored in {@link #encodedChars}.
     */
    private static String decodeString(int offset, int length, char key) {
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            decoded[index] = (char) (int) (encodedChars[offset + index] ^ index * stringKey ^ key);
        }
        return new String(decoded);
    }

    /**
     * Decodes a string whose first character is its key.
     */
    private static String decodeCallbackString(String encoded) {
        char[] chars = encoded.toCharArray();
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int index = 1; index < chars.length; index++) {
            decoded[index - 1] = (char) (int) (chars[index] ^ index * key ^ callbackStringKey);
        }
        return new String(decoded);
    }
}
