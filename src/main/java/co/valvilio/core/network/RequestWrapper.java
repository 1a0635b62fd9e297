package co.valvilio.core.network;

import com.android.volley.Request;

public class RequestWrapper<T> {
    private final Request<T> request;

    public RequestWrapper(Request<T> request) {
        this.request = request;
    }

    public Request<T> getRequest() {
        return request;
    }
}
