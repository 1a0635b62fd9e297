/* Stand-in for Glide (an AAR): only the bitmap loading the app calls, decoded with the platform. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
