/*
 * Installs itself as the process-wide default uncaught-exception handler, keeping the one it
 * replaced. For each uncaught throwable it looks for any packageFilters string inside the text of
 * the stack frames. On a match the listener receives the thread and throwable. Otherwise, or when
 * filters or listener are missing, the previous default handler gets them, and with no previous
 * handler nothing further happens.
 */
package co.valvilio.core.Exceptions;

import co.valvilio.core.log.Logger;

import com.decoder.cipher.BlockCipher;

import java.util.Iterator;
import java.util.Set;

public class SelectiveExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static int[] hashKeys;
    private static int rotationOffset;
    private static int rotationState;
    private Set<String> packageFilters;
    private SelectiveExceptionHandler.Listener listener;
    private Thread.UncaughtExceptionHandler previousHandler;

    static {
        rotationState = 1;
        hashKeys = new int[]{946166789, -2088868005, 766269220, -1637297253, -735412811, -1699903238, 942384292, -115200312, 1134936423, 523413428, 2104102100, -578133612, -687152405, 580767636, -773107405, -142803000, -218712175, -676292473};
        // The Logger instance is created and discarded at once.
        new Logger();
        int rotationState2 = rotationOffset + 63;
        rotationState = rotationState2 % 128;
        if ((rotationState2 % 2 == 0 ? 0 : 1) != 1) {
        }
    }

    /**
     * Construction has a global side effect: each new instance replaces the default handler and
     * chains to whatever was installed before it. The filter set is kept by reference, so later
     * changes to it affect matching.
     */
    public SelectiveExceptionHandler(SelectiveExceptionHandler.Listener listener, Set<String> packageFilters) {
        this.packageFilters = packageFilters;
        this.listener = listener;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Splits each int into high and low 16-bit chars and transforms four-char blocks with
     * BlockCipher using a clone of hashKeys. source must have an even length, and the result keeps
     * the first length chars.
     */
    private static String decodeString(int[] source, int length) {
        int rotationState2 = rotationState + 77;
        rotationOffset = rotationState2 % 128;
        boolean z = false;
        if (rotationState2 % 2 == 0) {
        }
        char[] block = new char[4];
        char[] chars = new char[(source.length << 1)];
        int[] keys = hashKeys.clone();
        int i = 0;
        while ((i < source.length ? 'D' : 'b') == 'D') {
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
        }
        String decoded = new String(chars, 0, length);
        int rotationOffset2 = rotationState + 91;
        rotationOffset = rotationOffset2 % 128;
        if ((rotationOffset2 % 2 != 0 ? 16 : 1) != 1) {
            z = true;
        }
        return decoded;
    }

    /**
     * Receives uncaught exceptions whose stack trace mentions one of the filter strings.
     */
    public interface Listener {
        void traceUncaughtException(Thread thread, Throwable th);
    }

    /**
     * A single matching frame anywhere in the trace is enough. With filter "a.b", the frame
     * "a.b.C.run(C.java:12)" matches because contains does a plain substring test, so the filter
     * also matches inside longer names.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Set<String> filters = this.packageFilters;
        if (filters != null && this.listener != null) {
            boolean matched = false;
            scan:
            {
                // reached only when reading the stack trace or matching a frame fails
                scanFailed:
                {
                    StackTraceElement[] stackTrace;
                    int length;
                    int index;
                    try {
                        // If reading the trace fails, control leaves the scanFailed block and
                        // matched stays false, so the throwable goes to the previous handler.
                        stackTrace = throwable.getStackTrace();
                        length = stackTrace.length;
                        index = 0;
                    } catch (Throwable th) {
                        break scanFailed;
                    }
                    while (true) {
                        if (index < length) {
                            int rotationState3 = rotationState + 73;
                            rotationOffset = rotationState3 % 128;
                            try {
                                String frame = stackTrace[index].toString();
                                Iterator<String> packageIterator = this.packageFilters.iterator();
                                while (packageIterator.hasNext()) {
                                    String filter = packageIterator.next();
                                    // A null frame text never matches; on a match the inner loop
                                    // stops and control skips the index increment.
                                    if (frame != null && frame.contains(filter)) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (!matched) {
                                    index++;
                                    continue;
                                }
                            } catch (Throwable th) {
                                // An exception while matching ends the scan with matched still
                                // false.
                                break;
                            }
                        }
                        // Reached when a frame matched or when every frame was checked without a
                        // match; both skip the failure path.
                        int rotationState4 = rotationState + 41;
                        rotationOffset = rotationState4 % 128;
                        break scan;
                    }
                }
                // Runs only after a failed scan; the decoded string is discarded.
                decodeString(new int[]{919852855, 878265956, 1885147333, -1921105865, 1906937570, -800547428, 142552358, -1696498497, 2099345606, -50807348, 358301501, -537390257, 765852870, 1398535783, 1263380224, 781732674, 1605628277, 1870513400, -1953641767, 685284639, -172557035, -2086734523, 1487158442, 1354269745, -1494126895, -22283919, -1423078489, 800543594, -1289847917, 717738797, 1596854689, 1654896721, 142552358, -1696498497, -625227817, -1423676797}, 69).intern();
            }
            // A matched throwable goes only to the listener and is not passed on to the previous
            // handler.
            if (matched) {
                this.listener.traceUncaughtException(thread, throwable);
                return;
            }
            // Without a previous handler an unmatched throwable is dropped here.
            if (this.previousHandler != null) {
                int rotationState4 = rotationOffset + 89;
                rotationState = rotationState4 % 128;
                if ((rotationState4 % 2 == 0 ? 23 : 'W') == 23) {
                    this.previousHandler.uncaughtException(thread, throwable);
                    Object obj = null;
                    obj.hashCode();
                    return;
                }
                this.previousHandler.uncaughtException(thread, throwable);
                return;
            }
            return;
        }
        // Missing filters or listener disable matching, and every throwable is simply forwarded.
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, throwable);
            return;
        }
        // With no handler to forward to, only a string is decoded and discarded, so the throwable
        // goes nowhere.
        decodeString(new int[]{919852855, 878265956, 1885147333, -1921105865, 1906937570, -800547428, 142552358, -1696498497, 2099345606, -50807348, 1590482537, -1715363720, 815341311, 1489002729, 1527999776, 851941928, 1255068798, 197969516, -1302034820, 89032260}, 40).intern();
    }
}
