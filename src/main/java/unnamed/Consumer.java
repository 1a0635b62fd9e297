package unnamed;

/** Hands the outcome of the sign-in check on to the callback the screen set on YoutubeLiveHelper. */
public class Consumer extends YoutubeLiveHelper.LiveCallback {
    @Override
    public void onSuccess() {
        if (YoutubeLiveHelper.callback != null) {
            YoutubeLiveHelper.callback.onSuccess();
        }
    }

    @Override
    public void onError(String message) {
        if (YoutubeLiveHelper.callback != null) {
            YoutubeLiveHelper.callback.onError(message);
        }
    }
}
