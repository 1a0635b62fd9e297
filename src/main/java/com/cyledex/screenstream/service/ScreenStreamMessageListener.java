/*
 * Callback through which a component receives a text message.
 */
package com.cyledex.screenstream.service;

public interface ScreenStreamMessageListener {
    public void setMessage(final String message);
}
