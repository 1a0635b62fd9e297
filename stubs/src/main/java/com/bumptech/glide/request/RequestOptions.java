/* Stand-in for Glide's RequestOptions (an AAR): the placeholder and error images of a request. */
package com.bumptech.glide.request;

import unnamed.ImageOptions;

public class RequestOptions extends ImageOptions {
    public static RequestOptions placeholderOf(int resourceId) {
        RequestOptions options = new RequestOptions();
        options.placeholder(resourceId);
        return options;
    }

    public static RequestOptions errorOf(int resourceId) {
        RequestOptions options = new RequestOptions();
        options.error(resourceId);
        return options;
    }
}
