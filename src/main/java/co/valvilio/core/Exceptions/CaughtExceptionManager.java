/*
 * Passes exceptions handed to handleException to a registered ICaughtExceptionHandler on a
 * dedicated background HandlerThread. setCaughtExceptionHandler starts that thread on its first
 * call and stores the handler. The thread's onLooperPrepared then builds the shared Handler on its
 * looper with messageCallback. handleException wraps the throwable in a Message and posts it, and
 * messageCallback unwraps it on the background thread. setCaughtExceptionHandler must run first:
 * until the looper is prepared, handler stays null and handleException drops the exception.
 */
package co.valvilio.core.Exceptions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.decoder.cipher.BlockCipher;

public class CaughtExceptionManager {
    /**
     * Volatile because it is written on the background thread in onLooperPrepared and read by
     * callers of handleException on other threads.
     */
    private static volatile Handler handler;
    private static HandlerThread handlerThread;
    private static ICaughtExceptionHandler exceptionHandler;
    /**
     * Key table used by decodeString; each call passes a clone to BlockCipher.
     */
    private static int[] hashKeys;
    /**
     * Returns true only when the message carries an object. exceptionHandler is read at dispatch
     * time, so a handler set after a message was queued is the one that receives it.
     */
    private static Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            if (message.obj != null) {
                Throwable exception = (Throwable) message.obj;
                CaughtExceptionManager.exceptionHandler.handleException(exception);
                return true;
            }
            return false;
        }
    };
    /**
     * Counters updated by small additions and reduced modulo 128, so each stays within 0 to 127.
     */
    private static int rotationOffset;
    private static int rotationState;

    static {
        rotationState = 1;
        hashKeys = new int[]{-358829669, 1502083712, -1200301295, 1501783401, 809710774, -1534085083, -1932149711, -2112680856, -1046230980, 651885058, -1745922176, -851480443, 805498838, -1992533347, -837413605, -2122024025, -1100020362, 1778641399};
        int rotationState2 = rotationOffset + 77;
        rotationState = rotationState2 % 128;
        if ((rotationState2 % 2 == 0 ? '?' : 6) == '?') {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * The thread is created and started only when handlerThread is still null, so later calls just
     * replace exceptionHandler and reuse the running thread and its Handler.
     */
    public static synchronized void setCaughtExceptionHandler(ICaughtExceptionHandler caughtExceptionHandler) {
        int rotationState2 = rotationState + 125;
        rotationOffset = rotationState2 % 128;
        if ((rotationState2 % 2 != 0 ? (char) 7 : 29) != 29) {
            HandlerThread handlerThread2 = handlerThread;
            Object obj = null;
            obj.hashCode();
            if (handlerThread2 != null) {
                exceptionHandler = caughtExceptionHandler;
                return;
            }
        } else if (handlerThread != null) {
            exceptionHandler = caughtExceptionHandler;
            return;
        }
        // The thread name comes from decodeString over the int array, keeping the first 42
        // characters.
        handlerThread = new HandlerThread(decodeString(new int[]{-108591658, 2147323386, -1961893723, -2018050288, -1434744902, -1808880600, 2064289928, 290369455, -1461716791, 2491729, -1632486062, -1729685654, 1331463015, 1488020332, 1797675364, 2039968893, 1700371650, 1897791128, 411436197, -1193319546, -1993481731, -857790769}, 42).intern()) {
            @Override
            protected final void onLooperPrepared() {
                super.onLooperPrepared();
                // Runs on the new thread once its Looper exists; handleException sees a null
                // handler until this assignment, so an exception reported right after registration
                // can be lost.
                CaughtExceptionManager.handler = new Handler(CaughtExceptionManager.handlerThread.getLooper(), CaughtExceptionManager.messageCallback);
            }
        };
        // start returns before onLooperPrepared runs, so handler may still be null when this
        // method returns.
        handlerThread.start();
        int rotationState3 = rotationOffset + 117;
        rotationState = rotationState3 % 128;
        if ((rotationState3 % 2 == 0 ? '!' : 'N') != 'N') {
            Object obj2 = null;
            obj2.hashCode();
        }
        exceptionHandler = caughtExceptionHandler;
    }

    /**
     * Delivery is asynchronous: the throwable is only queued, and the registered handler runs
     * later on the background thread. Without a registered handler or a ready Handler the
     * exception is silently ignored.
     */
    public static synchronized void handleException(Throwable error) {
        int rotationState2 = rotationOffset + 33;
        rotationState = rotationState2 % 128;
        label20:
        {
            boolean z = false;
            if (rotationState2 % 2 == 0) {
                ICaughtExceptionHandler currentHandler = exceptionHandler;
                Object obj = null;
                obj.hashCode();
                if ((currentHandler != null) ^ true) {
                    break label20;
                }
            } else if (exceptionHandler == null) {
                break label20;
            }
            if ((handler != null ? 'Z' : '4') == 'Z') {
                int rotationOffset2 = rotationState + 73;
                rotationOffset = rotationOffset2 % 128;
                if ((rotationOffset2 % 2 != 0 ? (char) 31 : 'W') != 'W') {
                    z = true;
                }
                try {
                    // Message.obtain takes a message from Android's pool instead of allocating one
                    // for each report.
                    Message msg = Message.obtain();
                    msg.obj = error;
                    handler.sendMessage(msg);
                    return;
                } catch (Throwable th) {
                    decodeString(new int[]{-108591658, 2147323386, -1142026022, 1532958222, -1154522708, 1478696276}, 9).intern();
                }
            }
        }
        int rotationOffset3 = rotationState + 95;
        rotationOffset = rotationOffset3 % 128;
        if ((rotationOffset3 % 2 != 0 ? (char) 22 : 10) != 10) {
            return;
        }
    }

    /**
     * Rebuilds a string from packed ints: each int yields two 16-bit chars, its high half first,
     * so 0x00410042 gives 0x0041 then 0x0042. Every pair of ints forms a four-char block that
     * BlockCipher.processBlock transforms in place with the cloned keys. source must have an even
     * length, or source[i + 1] goes out of bounds, and length must not exceed twice source.length.
     * For example, six ints give twelve chars and a length of 9 keeps the first nine.
     */
    private static String decodeString(int[] source, int length) {
        char[] block = new char[4];
        char[] chars = new char[(source.length << 1)];
        // Cloning means any change processBlock makes to the key array stays local, and every call
        // starts from the same table.
        int[] keys = hashKeys.clone();
        int rotationOffset2 = rotationState + 49;
        rotationOffset = rotationOffset2 % 128;
        if (rotationOffset2 % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        int i = 0;
        while (i < source.length) {
            block[0] = (char) (source[i] >> 16);
            block[1] = (char) source[i];
            block[2] = (char) (source[i + 1] >> 16);
            block[3] = (char) source[i + 1];
            BlockCipher.processBlock(block, keys, false);
            chars[i << 1] = block[0];
            chars[(i << 1) + 1] = block[1];
            chars[(i << 1) + 2] = block[2];
            chars[(i << 1) + 3] = block[3];
            i += 2;
            int rotationOffset3 = rotationState + 13;
            rotationOffset = rotationOffset3 % 128;
            int i2 = rotationOffset3 % 2;
        }
        String decoded = new String(chars, 0, length);
        int rotationOffset4 = rotationOffset + 69;
        rotationState = rotationOffset4 % 128;
        if (rotationOffset4 % 2 == 0) {
        }
        return decoded;
    }
}
