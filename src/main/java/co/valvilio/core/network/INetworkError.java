package co.valvilio.core.network;

import java.util.Map;

public interface INetworkError<E extends Exception> {
    long getNetworkTimeMs();

    int getStatusCode();

    byte[] getResponseBody();

    Map<String, String> getResponseHeaders();

    Exception getException();
}
