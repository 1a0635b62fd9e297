/* Stand-in for Glide's RequestOptions (an AAR): the placeholder and error images of a request. */
package com.bumptech.glide.request;

public class RequestOptions {
    public int placeholderId;
    public int errorId;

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

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    protected void copyFrom(RequestOptions other) {
        if (other.placeholderId != 0) {
            placeholderId = other.placeholderId;
        }
        if (other.errorId != 0) {
            errorId = other.errorId;
        }
    }
}
