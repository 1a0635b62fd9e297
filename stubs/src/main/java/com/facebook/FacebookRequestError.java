/* Stand-in for the Facebook SDK (an AAR, not served): sign-in gives a local test account; Graph requests go over HTTP to the Graph host, which the system property screencast.facebook.graph can point at a local server. */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;
    private final String errorUserMessage;

    public FacebookRequestError(int errorCode, String errorMessage, String errorUserMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }
}
