/*
 * Wraps a ByteArrayNetworkRequest built from a URL and a cache flag, whose bytes reach the
 * callback in a ByteArrayWrapper. Header changes are forwarded to the wrapped request only when it
 * is a SimpleGenericRequest.
 */
package co.valvilio.core.network;

import co.valvilio.core.util.ByteArrayWrapper;
import com.android.volley.Request;

import java.util.Map;

public class GetRequestWithByteArrayResponse extends RequestWrapper<ByteArrayWrapper>{

    /**
     * The cache flag defaults to false.
     */
    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback) {
        this(url, callback, false);
    }

    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback, boolean defaultHttpCachable) {
        super(new ByteArrayNetworkRequest(url, defaultHttpCachable, callback));
    }

    /**
     * Arguments come as value then key, the same order SimpleGenericRequest.addRequestHeader uses.
     * If the wrapped request is not a SimpleGenericRequest, the header is dropped without error.
     */
    public void addRequestHeader(String value, String key) {
        Request<ByteArrayWrapper> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest)request).addRequestHeader(value, key);
        }
    }

    public void setRequestHeaders(Map<String, String> headers){
        Request<ByteArrayWrapper> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest)request).setRequestHeaders(headers);
        }
    }
}
