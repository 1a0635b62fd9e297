package co.valvilio.core.network;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.io.JsonRequestItem;
import co.valvilio.core.util.SerializeException;

import com.decoding.cipher.PairCipher;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Callback after data has been sent to the queue, which continues processing the queue for FIFO
 */
final class ResponseCallback implements NetworkCallback {
    private static char firstKey = '\u1b5d';
    private static char thirdKey = '\u74c0';
    private static char secondKey = '\u4f67';
    private static char fourthKey = '\u3077';
    private SendAndForgetManager manager;
    private String timestamp;
    private JsonRequestItem item;

    ResponseCallback(SendAndForgetManager manager, String timestamp, JsonRequestItem item) {
        this.manager = manager;
        this.timestamp = timestamp;
        this.item = item;
    }

    @Override
    public void onFinished(Object networkReply) {
        decode("").intern();

        // delete the request item at that timestamp
        manager.queueFolder.remove(timestamp);

        // allow the next request to be sent
        manager.sending.set(false);

        // process more of the queue
        manager.processQueue();
    }

    @Override
    public void onHeaders(Map headers) {
        // headers are not used
    }

    @Override
    public void onError(Object networkReply) {
        final BaseNetworkError volleyError = (BaseNetworkError)networkReply;
        decode("").intern();
        volleyError.toString();

        try {
            // check if we are still connected
            if (manager.connected.get()) {
                // increase tries of the request item at that timestamp, or delete it if it can't be written
                if (manager.queueFolder.contains(timestamp)) {
                    item.increaseNumberOfRetries();
                    try {
                        manager.queueFolder.replace(item, timestamp);
                    } catch (FileNotFoundException e) {
                        CaughtExceptionManager.handleException(e);
                        SendAndForgetManager.decodeString(610, 22, '\uaa1d').intern();
                    } catch (SerializeException e) {
                        CaughtExceptionManager.handleException(e);
                        SendAndForgetManager.decodeString(632, 48, '\0').intern();
                        manager.queueFolder.remove(timestamp);
                    }
                }

                // retry in 1 second
                manager.scheduler.schedule(new RetryTask(manager),
                        1, TimeUnit.SECONDS);
            } else {
                // cancel retrying and fire when we are connected again
                manager.sending.set(false);
            }
        } catch (Throwable e) {
            decode("").intern();
        }
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length
    private static String decode(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = new char[chars.length];
        char[] pair = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            pair[0] = chars[i];
            int next = i + 1;
            pair[1] = chars[next];
            PairCipher.transform(pair, firstKey, secondKey, thirdKey, fourthKey);
            decoded[i] = pair[0];
            decoded[next] = pair[1];
        }
        char length = decoded[0];
        return new String(decoded, 1, length);
    }
}
