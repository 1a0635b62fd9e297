/*
 * Wraps a JsonNetworkRequest with Volley method code 0 (GET) and no body, delivering a JSONObject
 * to the callback. Header setters forward to the request only when it is a SimpleGenericRequest.
 */
package co.valvilio.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback){
        // The cache flag defaults to false.
        this(url, callback, false);
    }

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback, boolean defaultHttpCachable){
        super(new JsonNetworkRequest(0, url, null, defaultHttpCachable, false, callback));
    }

    /**
     * Value comes before key. Nothing happens if the request is not a SimpleGenericRequest.
     */
    public void addRequestHeader(String value, String key) {
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest)request).addRequestHeader(value, key);
        }
    }

    public void setRequestHeaders(Map<String, String> headers){
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest)request).setRequestHeaders(headers);
        }
    }
}
