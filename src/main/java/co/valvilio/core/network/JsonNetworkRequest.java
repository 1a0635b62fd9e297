package co.valvilio.core.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** A request whose answer is a JSON object; with isJSON the body is sent as JSON. */
class JsonNetworkRequest extends SimpleGenericRequest<JSONObject> {
    private final boolean isJSON;
    private final NetworkCallback<JSONObject> callback;

    JsonNetworkRequest(int method, String url, byte[] body, boolean isJSON, boolean isGroupResponse,
                       NetworkCallback<JSONObject> callback) {
        super(method, url, body, callback);
        this.isJSON = isJSON;
        this.callback = callback;
    }

    @Override
    public String getBodyContentType() {
        return isJSON ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject json = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (callback != null) {
                callback.onHeaders(response.headers);
            }
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    void onResponse(JSONObject response) {
        if (callback != null) {
            callback.onFinished(response);
        }
    }
}
