/* Stand-in for Glide's RequestManager (an AAR): starts bitmap requests for one context. */
package com.bumptech.glide;

import android.content.Context;

import unnamed.BaseRequestBuilder;

public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public BaseRequestBuilder asBitmap() {
        return new BaseRequestBuilder(context);
    }

    public BaseRequestBuilder load(Object model) {
        return asBitmap().load(model);
    }
}
