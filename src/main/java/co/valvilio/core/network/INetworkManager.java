package co.valvilio.core.network;

import android.content.Context;

/** Runs the requests that the library hands it. */
public interface INetworkManager {
    void start(Context context);

    void stop();

    void addToRequestQueue(RequestWrapper<?> request, String tag);
}
