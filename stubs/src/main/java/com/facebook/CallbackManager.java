/* Stand-in for the Facebook SDK (an AAR, not served): sign-in gives a local test account; Graph requests go over HTTP to the Graph host, which the system property screencast.facebook.graph can point at a local server. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
