/* Stand-in for GStreamer's Android glue (built by the GStreamer NDK, not served): the engine here is the small JNI library in stubs/native, which the service loads itself. */
package org.freedesktop.gstreamer;

import android.content.Context;

public final class GStreamer {
    private GStreamer() {
    }

    public static void init(Context context) throws Exception {
    }
}
