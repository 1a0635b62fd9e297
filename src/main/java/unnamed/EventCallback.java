/*
 * Callback that receives result parameters plus separate error and closed notifications.
 */
package unnamed;

import java.util.Map;

public interface EventCallback extends BaseCallback {

    @Override
    void onResult(Map<String, String> params);

    void notifyError(String msg);

    void notifyClosed(String msg);
}
