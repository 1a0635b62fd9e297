package co.valvilio.core.network;

import java.util.Map;

/** The answer to a request: its headers, then the parsed result, or an error. */
public interface NetworkCallback<T> {
    void onFinished(T result);

    void onHeaders(Map<String, String> headers);

    /** Gets a BaseNetworkError. */
    void onError(Object error);
}
