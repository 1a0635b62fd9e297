/* Stand-in for the Connect SDK's ConnectableDevice (not served): a cast device; nothing here connects one. */
package com.connectsdk.device;

public class ConnectableDevice {
    private final String friendlyName;
    private boolean connected;

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
