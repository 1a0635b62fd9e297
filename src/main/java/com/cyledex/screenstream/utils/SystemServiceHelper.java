package com.cyledex.screenstream.utils;

import android.os.IBinder;
import android.util.Log;

/**
 * The system's service manager (android.os.ServiceManager, hidden from apps), reached by
 * reflection from a process started with root, such as AudioRecordService's main.
 */
public class SystemServiceHelper {
    public static IBinder getService(String name) {
        try {
            return (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, name);
        } catch (Exception e) {
            Log.e("SystemServiceHelper", "getService " + name, e);
            return null;
        }
    }

    public static void addService(String name, IBinder service) {
        try {
            Class.forName("android.os.ServiceManager").getMethod("addService", String.class, IBinder.class).invoke(null, name, service);
        } catch (Exception e) {
            Log.e("SystemServiceHelper", "addService " + name, e);
        }
    }
}
