/*
 * SDK task that reads advertising-id info from the SDK's data collector and passes it straight to
 * the caller's callback, on whatever thread runs the task.
 */
package unnamed;

public class CollectAdvertisingIdTask extends SdkTask {

    public interface AdvertisingIdCallback {
        void onAdvertisingIdCollected(DataCollector.AdvertisingIdInfo advId);
    }

    public final AdvertisingIdCallback callback;

    public CollectAdvertisingIdTask(JsonContext jsonContext, AdvertisingIdCallback callback) {
        super("TaskCollectAdvertisingId", jsonContext, false);
        this.callback = callback;
    }

    @Override
    public void run() {
        DataCollector.AdvertisingIdInfo info = sdk.dataCollector.collectAdvertisingIdInfo();
        callback.onAdvertisingIdCollected(info);
    }
}
