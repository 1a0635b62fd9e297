/*
 * Wraps a JsonNetworkRequest with Volley method code 1 (POST) that sends bodyData and delivers a
 * JSONObject to the callback. Header changes are forwarded only when the wrapped request is a
 * SimpleGenericRequest.
 */
package co.valvilio.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    public PostRequestWithJsonResponse(String url, byte[] bodyData, NetworkCallback<JSONObject> callback) {
        // Both flags default to false.
        this(url, bodyData, false, false, callback);
    }

    public PostRequestWithJsonResponse(String url, byte[] bodyData, boolean isJSON, boolean isGroupResponse, NetworkCallback<JSONObject> callback) {
        super(new JsonNetworkRequest(1, url, bodyData, isJSON, isGroupResponse, callback));
    }

    /**
     * Parameters are ordered value then key. The call has no effect on a request that is not a
     * SimpleGenericRequest.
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
