/* Stand-in for the Facebook SDK (an AAR, not served): sign-in gives a local test account; Graph requests go over HTTP to the Graph host, which the system property screencast.facebook.graph can point at a local server. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
