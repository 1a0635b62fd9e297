/* Stand-in for Glide's RequestManager (an AAR): starts bitmap requests for one context. */
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder asBitmap() {
        return new RequestBuilder(context);
    }

    public RequestBuilder load(Object model) {
        return asBitmap().load(model);
    }
}
