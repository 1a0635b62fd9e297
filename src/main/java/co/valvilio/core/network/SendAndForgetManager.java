/*
 * Keeps one manager per key. Each manager stores JSON POST requests in a size-capped folder under
 * internal storage and sends them one at a time on a single-thread scheduler. postJsonStringToUrl
 * stores an item and calls processQueue, which schedules sendNextRequest. That method proceeds
 * only when the manager is running, connected and not already sending; it then claims the sending
 * flag and hands the oldest readable item to the network manager. ResponseCallback removes the
 * item, releases the flag and loops again. Network events registered in start flip the connected
 * flag.
 */
package co.valvilio.core.network;

import android.content.Context;
import android.content.Intent;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.async.SuccessCallback;
import co.valvilio.core.io.BaseRestrictedFolder;
import co.valvilio.core.io.IRestrictedFolder;
import co.valvilio.core.io.JsonRequestItem;
import co.valvilio.core.log.ILogger;
import co.valvilio.core.log.Logger;
import co.valvilio.core.security.SecureUtility;
import co.valvilio.core.util.GenericEventType;
import co.valvilio.core.util.NetworkEventsReceiver;
import co.valvilio.core.util.SerializeException;

import com.decoding.cipher.BlockCipher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Use to send information to the server fire and forget.
 * If the client has no connectivity the information will be stored in a queue folder.
 * The information will always be sent in a FIFO order.
 */
public class SendAndForgetManager {
    /**
     * Mixed into every char in decodeString, multiplied by the char's index.
     */
    private static long stringKey = -2913618624023221796L;
    private static char[] encodedStrings = new char[]{};
    static final ILogger logger = new Logger();
    /**
     * Maps each unique key to its manager; it is only touched inside the synchronized static
     * factory methods.
     */
    private static final Map<String, SendAndForgetManager> instances = new HashMap<String, SendAndForgetManager>();

    // A single-thread queue for executing network traffic in order
    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    final INetworkManager networkManager;
    final AtomicBoolean running;
    /**
     * Acts as a one-request-in-flight lock. sendNextRequest claims it with compareAndSet, and it
     * is released by ResponseCallback, by RetryTask, on a disconnected error, or when the queue
     * turns out to be empty.
     */
    final AtomicBoolean sending;
    /**
     * Starts false, so nothing is sent until a connected event sets it.
     */
    final AtomicBoolean connected;

    private SuccessCallback<Intent> connectedCallback = new ConnectedCallback(this);
    /**
     * Clears the connected flag when the receiver reports no connectivity. Sends already in flight
     * still end through ResponseCallback.
     */
    private SuccessCallback<Intent> disconnectedCallback = new SuccessCallback<Intent>() {
        private final int[] key = {};

        @Override
        public void onFinished(Intent result) {
            decode(new int[]{}, 29).intern();
            connected.set(false);
        }

        // Decodes an obfuscated string stored as pairs of ints, four chars per pair
        private String decode(int[] data, int length) {
            // Each pair of ints becomes four chars: the high 16 bits and then the low 16 bits of
            // each int. For example, 0x00410042 yields 0x0041 and 0x0042. Every block goes through
            // the cipher, and the output is cut to length.
            char[] block = new char[4];
            char[] decoded = new char[data.length << 1];
            // The cipher is given a fresh copy, so the field itself is never passed to it.
            int[] blockKey = key.clone();
            for (int i = 0; i < data.length; i += 2) {
                block[0] = (char) (data[i] >> 16);
                block[1] = (char) data[i];
                int next = i + 1;
                block[2] = (char) (data[next] >> 16);
                block[3] = (char) data[next];
                BlockCipher.transform(block, blockKey, false);
                int position = i << 1;
                decoded[position] = block[0];
                decoded[position + 1] = block[1];
                decoded[position + 2] = block[2];
                decoded[position + 3] = block[3];
            }
            return new String(decoded, 0, length);
        }
    };
    private final Context context;
    final IRestrictedFolder<JsonRequestItem> queueFolder;
    private final String uniqueKey;
    private final NetworkEventsReceiver eventsReceiver;

    private SendAndForgetManager(String uniqueKey, Context context, INetworkManager networkManager) throws IOException {
        decodeString(10, 22, '\u6a85').intern();
        // All three flags start false, so a new manager sends nothing until start runs and a
        // connected event arrives.
        connected = new AtomicBoolean(false);
        running = new AtomicBoolean(false);
        sending = new AtomicBoolean(false);
        this.context = context;
        this.uniqueKey = uniqueKey;

        // Construct a folder in internal storage specific for this instance of the queue
        // which will keep it's size to a maximum of 10 MB
        String[] packageParts = SendAndForgetManager.class.getPackage().getName()
                .split(decodeString(0, 2, '\uf97e').intern());
        // The folder lives under the app's files directory, in a subfolder named after a part of
        // this package's name. Beneath that is a directory named by the MD5 of uniqueKey, so each
        // key gets its own queue. The cap is 1024 * 1024 * 10 = 10,485,760 bytes.
        queueFolder = new BaseRestrictedFolder<JsonRequestItem>(
                new File(context.getFilesDir() + decodeString(9, 1, '\0').intern()
                        + (packageParts.length > 0 ? packageParts[1] : decodeString(2, 7, '\0').intern()),
                        SecureUtility.md5(uniqueKey)),
                1024L * 1024 * 10);

        this.networkManager = networkManager;
        eventsReceiver = new NetworkEventsReceiver(context);
    }

    /**
     * Start sending the queued requests (will restart it if stopped)
     */
    public void start() {
        decodeString(32, 7, '\0').intern();
        // start the the HTTP request queue
        networkManager.start(this.context);

        // register the broadcast receiver for all network events
        eventsReceiver.registerReceiver(context);
        // Wi-Fi and mobile connection events share one callback that sets connected. All three
        // registrations use the same tag, which stop uses to unregister them.
        eventsReceiver.registerCallback(GenericEventType.ConnectedByWiFi,
                decodeString(39, 20, '\0').intern(), connectedCallback);
        eventsReceiver.registerCallback(GenericEventType.ConnectedByMobile,
                decodeString(39, 20, '\0').intern(), connectedCallback);
        eventsReceiver.registerCallback(GenericEventType.NotConnected,
                decodeString(39, 20, '\0').intern(), disconnectedCallback);

        // start the runner
        running.set(true);
        // Processing starts only after running is set. If connected is still false, the scheduled
        // task returns early and the first real send waits for a connected event.
        processQueue();
    }

    /**
     * Stop sending the queued requests
     */
    public void stop() {
        decodeString(59, 6, '\u490b').intern();
        // stop the the HTTP request queue
        networkManager.stop();

        // Clearing running makes any already scheduled sendNextRequest return without sending.
        // Stored items stay in the folder for the next start.
        running.set(false);

        eventsReceiver.unregisterCallback(GenericEventType.ConnectedByWiFi,
                decodeString(39, 20, '\0').intern());
        eventsReceiver.unregisterCallback(GenericEventType.ConnectedByMobile,
                decodeString(39, 20, '\0').intern());
        eventsReceiver.unregisterCallback(GenericEventType.NotConnected,
                decodeString(39, 20, '\0').intern());
        eventsReceiver.unregisterReceiver(context);
    }

    /**
     * A null key is replaced by a shared default key. If the key already exists, the existing
     * manager is returned and the new context and network manager are ignored.
     */
    public static synchronized SendAndForgetManager createInstance(String uniqueKey, Context context, INetworkManager networkManager) throws IOException {
        decodeString(65, 16, '\ub6f0').intern();
        if (uniqueKey == null) uniqueKey = decodeString(81, 7, '\0').intern();
        decodeString(88, 23, '\0').intern();
        if (!instances.containsKey(uniqueKey)) {
            SendAndForgetManager instance = new SendAndForgetManager(uniqueKey, context, networkManager);
            instances.put(uniqueKey, instance);
            return instance;
        }
        return getInstance(uniqueKey);
    }

    /**
     * Returns null when no manager was created for the key.
     */
    public static synchronized SendAndForgetManager getInstance(String uniqueKey) {
        decodeString(111, 13, '\ud657').intern();
        if (uniqueKey == null) uniqueKey = decodeString(81, 7, '\0').intern();
        return instances.get(uniqueKey);
    }

    public void postJsonStringToUrl(String url, String json) {
        decodeString(124, 29, '\0').intern();
        // 1000*3600*24*7 = 604,800,000 ms, which fits in an int before it is added to the long
        // time.
        long oneWeekFromNow = System.currentTimeMillis() + 1000*3600*24*7;
        JsonRequestItem item = new JsonRequestItem(json, url, oneWeekFromNow);
        // The item is written to disk before any send is attempted, so it survives being offline
        // or stopped.
        queueFolder.put(item);

        // start processing the queue (for the case where we are connected)
        processQueue();
    }

    /**
     * Reads from the queue and sends
     */
    final void processQueue() {
        decodeString(153, 32, '\0').intern();
        // Every call goes through the single scheduler thread, so sends triggered by posts,
        // callbacks and network events run one after another, never at the same time.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                sendNextRequest();
            }
        });
    }

    /**
     * Sends the oldest readable request of the queue, if running, connected and not already sending
     */
    void sendNextRequest() {
        // verify running
        if (!running.get()) {
            decodeString(291, 38, '\0').intern();
            return;
        }
        if (!connected.get()) {
            decodeString(254, 37, '\ud4e0').intern();
            return;
        }
        // Only one caller can move sending from false to true; any other returns at once, which
        // keeps requests strictly in order.
        if (!sending.compareAndSet(false, true)) {
            decodeString(219, 35, '\0').intern();
            return;
        }
        decodeString(185, 34, '\u91a3').intern();
        decodeString(329, 26, '\u2aa4').intern();

        // skip unreadable requests until one is read or the queue is empty
        JsonRequestItem item = null;
        boolean queueEmpty = false;
        // A head item that fails to deserialize is removed and the next one is peeked. This
        // repeats until one reads or peek returns null for an empty queue.
        while (item == null && !queueEmpty) {
            try {
                item = queueFolder.peek();
                if (item == null) queueEmpty = true;
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(355, 73, '\0').intern();
                queueFolder.remove();
            }
        }

        if (item != null) {
            decodeString(428, 34, '\u1d97').intern();
            // start sending this request
            String tmpTimestamp = String.valueOf(item.getItemTimestamp());
            decodeString(516, 19, '\0').intern();
            byte[] postBody = null;
            String jsonData = item.getJsonData();
            // A null JSON payload is sent as a null body.
            if (jsonData != null) postBody = jsonData.getBytes();
            String url = item.getUrl();
            decodeString(567, 43, '\u19e6').intern();

            NetworkCallback callback =
                    new ResponseCallback(this, tmpTimestamp, item);

            PostRequestWithJsonResponse request =
                    new PostRequestWithJsonResponse(url, postBody,
                            true, false, callback);
            networkManager.addToRequestQueue(request,
                    decodeString(535, 32, '\0').intern());
            // Returns with sending still true; the flag is held until the response or error
            // callback releases it.
            return;
        }
        decodeString(462, 54, '\u48fb').intern();
        // Nothing readable is left, so the flag is released for the next post.
        sending.set(false);
    }

    // Decodes an obfuscated string; several messages are decoded without being used
    static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output char is table[offset + i] XOR (i * stringKey) XOR key, truncated to 16
            // bits. At i = 0 the stringKey term is 0, so only key applies.
            chars[i] = (char) (int) (encodedStrings[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
