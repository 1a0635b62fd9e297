package co.valvilio.core.network;

import co.valvilio.core.util.ByteArrayWrapper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/** A GET whose answer is the raw body. */
class ByteArrayNetworkRequest extends SimpleGenericRequest<ByteArrayWrapper> {
    private final NetworkCallback<ByteArrayWrapper> callback;

    ByteArrayNetworkRequest(String url, boolean cachable, NetworkCallback<ByteArrayWrapper> callback) {
        super(0, url, null, callback);
        this.callback = callback;
        setShouldCache(cachable);
    }

    @Override
    protected Response<ByteArrayWrapper> parseNetworkResponse(NetworkResponse response) {
        if (callback != null) {
            callback.onHeaders(response.headers);
        }
        return Response.success(new ByteArrayWrapper(response.data), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    void onResponse(ByteArrayWrapper response) {
        if (callback != null) {
            callback.onFinished(response);
        }
    }
}
