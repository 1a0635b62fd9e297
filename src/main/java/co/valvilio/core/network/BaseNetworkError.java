/*
 * Wraps a Volley failure behind INetworkError so callers can read the status code, response body,
 * headers and underlying exception without using Volley types. Each accessor reads through the
 * stored error's networkResponse and falls back to -1 or null when there is no response.
 */
package co.valvilio.core.network;

import co.valvilio.core.log.Logger;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {
    private static final Logger log = new Logger();
    private final VolleyError volleyError;

    /**
     * A bare ParseError carries no networkResponse, so the result reports -1 for the status code
     * and null for the body and headers.
     */
    public static INetworkError createParseError() {
        return new BaseNetworkError(new ParseError());
    }

    public BaseNetworkError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public long getNetworkTimeMs(){ return this.volleyError.getNetworkTimeMs(); }

    public int getStatusCode(){
        return this.volleyError != null && this.volleyError.networkResponse != null ?
                this.volleyError.networkResponse.statusCode : -1;
    }

    public byte[] getResponseBody(){
        return this.volleyError == null || this.volleyError.networkResponse == null ? null : this.volleyError.networkResponse.data;
    }

    public Map<String, String> getResponseHeaders(){
        return this.volleyError == null || this.volleyError.networkResponse == null ? null : this.volleyError.networkResponse.headers;
    }

    public Exception getException() {
        return this.volleyError;
    }

}
